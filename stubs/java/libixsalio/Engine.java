/*
 * Stand-in for the maker's native hand-tracking engine libixsalio, which is not to be had here.
 * stubs/native/ixsalio.c hands every native method of com.ixsalio.IxsaLio to this class, which
 * works each result out of the frame it is given: the hand is the largest blob on one side of a
 * luminance threshold. It makes no licence decision: the key is passed on and not checked, and
 * no licence flag is ever reported.
 */
package libixsalio;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixsalio.IxsaLio;
import com.ixsalio.handdetails.BoundingBox;
import com.ixsalio.handdetails.GestureInfo;
import com.ixsalio.handdetails.HandInfo;
import com.ixsalio.handdetails.Point3f;
import com.ixsalio.handdetails.TrackingInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class Engine {
    static final int VERSION = 1;
    static final int CALIBRATION_FRAMES = 5;
    static final int MAX_POINTS = 100;
    static final int RESIZED_SIDE = 100;
    // Clockwise in image coordinates (y down): E, SE, S, SW, W, NW, N, NE.
    private static final int[] DX = {1, 1, 0, -1, -1, -1, 0, 1};
    private static final int[] DY = {0, 1, 1, 1, 0, -1, -1, -1};
    private static final Map<IxsaLio, Engine> engines = Collections.synchronizedMap(new WeakHashMap<>());

    private final IxsaLio mano;
    private final Context context;
    private int width, height, format;
    private int background = IxsaLio.BACKGROUND_NORMAL;
    private int selectedHand = IxsaLio.RIGHT_HAND;
    private int level = -1;
    private int calibratedLevel = -1;
    private int calibrationLeft, calibrationHits, calibrationSum;
    private int lastContinuous = IxsaLio.MANOGEST_CONT_NO_GESTURE;
    private int frameNumber;

    private Engine(IxsaLio mano, int width, int height, Context context, int format) {
        this.mano = mano;
        this.width = width;
        this.height = height;
        this.context = context;
        this.format = format;
    }

    static void init(IxsaLio mano, String key, String platform, int w, int h, Context context, int format) {
        engines.put(mano, new Engine(mano, w, h, context, format));
    }

    static void setBackgroundMode(IxsaLio mano, int mode) {
        Engine engine = engines.get(mano);
        synchronized (engine) {
            engine.background = mode;
            set(mano, "current_background", mode);
        }
    }

    static void selectHand(IxsaLio mano, int id) {
        engines.get(mano).selectedHand = id;
    }

    static void calibrate(IxsaLio mano) {
        Engine engine = engines.get(mano);
        synchronized (engine) {
            engine.calibratedLevel = -1;
            engine.calibrationLeft = CALIBRATION_FRAMES;
            engine.calibrationHits = 0;
            engine.calibrationSum = 0;
        }
    }

    static void changeResolution(IxsaLio mano, int w, int h, int format) {
        engines.get(mano).format = format;
        changeResolution(mano, w, h);
    }

    static void changeResolution(IxsaLio mano, int w, int h) {
        Engine engine = engines.get(mano);
        synchronized (engine) {
            engine.width = w;
            engine.height = h;
            set(mano, "frame_width", w);
            set(mano, "frame_height", h);
            mano.getVisualizationInfo().UpdateVisualizationInfo(w, h);
        }
    }

    static void processFrameB(IxsaLio mano, byte[] frame) {
        Engine engine = engines.get(mano);
        engine.process(engine.format == IxsaLio.YUV_FORMAT ? engine.fromNv21(frame) : engine.fromRgb(frame));
    }

    static void processFrameI(IxsaLio mano, int[] frame) {
        engines.get(mano).process(frame);
    }

    static int getVersion(IxsaLio mano) {
        return VERSION;
    }

    /** The mean depth (z) of the first count points, each given as x, y, z, confidence. */
    static float processTangoFrame(IxsaLio mano, float[] points, int count) {
        float sum = 0;
        for (int i = 0; i < count; i++) {
            sum += points[4 * i + 2];
        }
        return count > 0 ? sum / count : 0;
    }

    static void pause(IxsaLio mano) {
        Engine engine = engines.get(mano);
        synchronized (engine) {
            engine.lastContinuous = IxsaLio.MANOGEST_CONT_NO_GESTURE;
            engine.calibrationLeft = 0;
        }
    }

    private int[] fromNv21(byte[] frame) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int uv = width * height + (y / 2) * width + (x & ~1);
                float l = frame[y * width + x] & 0xff, v = (frame[uv] & 0xff) - 128, u = (frame[uv + 1] & 0xff) - 128;
                argb[y * width + x] = argb(l + 1.402f * v, l - 0.344f * u - 0.714f * v, l + 1.772f * u);
            }
        }
        return argb;
    }

    private int[] fromRgb(byte[] frame) {
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            argb[i] = argb(frame[3 * i] & 0xff, frame[3 * i + 1] & 0xff, frame[3 * i + 2] & 0xff);
        }
        return argb;
    }

    private static int argb(float r, float g, float b) {
        return 0xff000000 | channel(r) << 16 | channel(g) << 8 | channel(b);
    }

    private static int channel(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    private synchronized void process(int[] argb) {
        int n = width * height;
        int[] lum = new int[n];
        int[] histogram = new int[256];
        for (int i = 0; i < n; i++) {
            int c = argb[i];
            lum[i] = (299 * (c >> 16 & 0xff) + 587 * (c >> 8 & 0xff) + 114 * (c & 0xff)) / 1000;
            histogram[lum[i]]++;
        }
        level = calibratedLevel >= 0 ? calibratedLevel : otsu(histogram, n);
        boolean dark = background >= IxsaLio.BACKGROUND_NORMAL_REVERT;
        boolean[] fg = new boolean[n];
        int count = 0;
        for (int i = 0; i < n; i++) {
            fg[i] = dark ? lum[i] <= level : lum[i] > level;
            if (fg[i]) count++;
        }
        // The auto modes take the hand to be the smaller side of the threshold.
        if ((background == IxsaLio.BACKGROUND_AUTO || background == IxsaLio.BACKGROUND_BLOB_AUTO) && count > n / 2) {
            for (int i = 0; i < n; i++) fg[i] = !fg[i];
        }
        int[] blob = largestBlob(fg);
        boolean found = blob.length >= Math.max(20, n / 200);
        boolean[] hand = new boolean[n];
        if (found) {
            for (int p : blob) hand[p] = true;
        }
        int flag = found ? IxsaLio.FLAG_NOTHING : IxsaLio.WARNING_HAND_NOT_FOUND;
        mano.getHandsArray()[0] = null;
        mano.getHandsArray()[1] = null;
        if (found) {
            flag = describe(blob, hand);
        } else {
            lastContinuous = IxsaLio.MANOGEST_CONT_NO_GESTURE;
            set(mano, "inner_size", 0);
            set(mano, "contour_size", 0);
            set(mano, "fingertips_size", 0);
            set(mano, "mano_gesture_continuous", IxsaLio.MANOGEST_CONT_NO_GESTURE);
            set(mano, "mano_gesture_trigger", IxsaLio.MANOGEST_TRIG_NO_GESTURE);
        }
        if (calibrationLeft > 0) {
            flag = calibrationStep(found);
        }
        set(mano, "flag", flag);
        set(mano, "number_of_hands_found", found ? 1 : 0);
        images(argb, hand);
        set(mano, "frame_number", ++frameNumber);
        mano.processFrameCallback();
    }

    /** Otsu's level: the one that best splits the histogram into two classes. */
    private static int otsu(int[] histogram, int n) {
        long total = 0;
        for (int i = 0; i < 256; i++) total += (long) i * histogram[i];
        long sumBelow = 0;
        int below = 0, best = 0;
        double bestVariance = -1;
        for (int t = 0; t < 256; t++) {
            below += histogram[t];
            sumBelow += (long) t * histogram[t];
            if (below == 0 || below == n) continue;
            double meanBelow = (double) sumBelow / below, meanAbove = (double) (total - sumBelow) / (n - below);
            double variance = (double) below * (n - below) * (meanBelow - meanAbove) * (meanBelow - meanAbove);
            if (variance > bestVariance) {
                bestVariance = variance;
                best = t;
            }
        }
        return bestVariance < 0 ? histogram.length - 1 : best;
    }

    /** The pixels of the largest 4-connected foreground region. */
    private int[] largestBlob(boolean[] fg) {
        int[] queue = new int[fg.length];
        boolean[] seen = new boolean[fg.length];
        int tail = 0, bestStart = 0, bestLength = 0;
        for (int start = 0; start < fg.length; start++) {
            if (!fg[start] || seen[start]) continue;
            int head = tail;
            seen[start] = true;
            queue[tail++] = start;
            for (int q = head; q < tail; q++) {
                int p = queue[q], x = p % width, y = p / width;
                int[] next = {x > 0 ? p - 1 : -1, x < width - 1 ? p + 1 : -1, y > 0 ? p - width : -1, y < height - 1 ? p + width : -1};
                for (int m : next) {
                    if (m >= 0 && fg[m] && !seen[m]) {
                        seen[m] = true;
                        queue[tail++] = m;
                    }
                }
            }
            if (tail - head > bestLength) {
                bestStart = head;
                bestLength = tail - head;
            }
        }
        int[] blob = new int[bestLength];
        System.arraycopy(queue, bestStart, blob, 0, bestLength);
        return blob;
    }

    /** Fills the hand's results into the engine object and returns the frame's warning. */
    private int describe(int[] blob, boolean[] hand) {
        int minX = width, minY = height, maxX = 0, maxY = 0, start = Integer.MAX_VALUE;
        double sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0;
        for (int p : blob) {
            int x = p % width, y = p / width;
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
            start = Math.min(start, p);
            sx += x;
            sy += y;
            sxx += (double) x * x;
            syy += (double) y * y;
            sxy += (double) x * y;
        }
        int area = blob.length;
        float cx = (float) (sx / area), cy = (float) (sy / area);
        double mu20 = sxx / area - cx * cx, mu02 = syy / area - cy * cy, mu11 = sxy / area - cx * cy;
        int rotation = (int) Math.round(Math.toDegrees(0.5 * Math.atan2(2 * mu11, mu20 - mu02)));
        float depth = 1f - (float) area / (width * height);
        float boxWidth = maxX - minX + 1, boxHeight = maxY - minY + 1;

        List<int[]> contour = trace(hand, start);
        List<int[]> tips = fingertips(contour, cx, cy);
        List<int[]> inner = new ArrayList<>();
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                if (x > 0 && y > 0 && x < width - 1 && y < height - 1 && hand[y * width + x]
                        && hand[y * width + x - 1] && hand[y * width + x + 1] && hand[(y - 1) * width + x] && hand[(y + 1) * width + x]) {
                    inner.add(new int[]{x, y});
                }
            }
        }
        contour = sample(contour);
        inner = sample(inner);

        int fingers = tips.size();
        int continuous = fingers == 0 ? IxsaLio.MANOGEST_CONT_CLOSED_HAND : fingers == 1 ? IxsaLio.MANOGEST_CONT_POINTER
                : fingers < 4 ? IxsaLio.MANOGEST_CONT_OPEN_PINCH : IxsaLio.MANOGEST_CONT_OPEN_HAND;
        int trigger = IxsaLio.MANOGEST_TRIG_NO_GESTURE;
        if (lastContinuous == IxsaLio.MANOGEST_CONT_OPEN_HAND && continuous == IxsaLio.MANOGEST_CONT_CLOSED_HAND) {
            trigger = IxsaLio.MANOGEST_TRIG_GRAB;
        } else if (lastContinuous == IxsaLio.MANOGEST_CONT_CLOSED_HAND && continuous == IxsaLio.MANOGEST_CONT_OPEN_HAND) {
            trigger = IxsaLio.MANOGEST_TRIG_RELEASE;
        }
        lastContinuous = continuous;
        int family = fingers == 0 ? IxsaLio.FAMILY_BACK : fingers == 1 ? IxsaLio.FAMILY_POINTING : fingers < 4 ? IxsaLio.FAMILY_PINCH : IxsaLio.FAMILY_PALM;
        int manoClass = fingers == 1 ? GestureInfo.MANOCLASS_POINTING : fingers == 2 || fingers == 3 ? GestureInfo.MANOCLASS_PINCH : GestureInfo.MANOCLASS_GRAB;
        int warning = maxY == height - 1 ? IxsaLio.WARNING_APPROACHING_LOWER_EDGE : minY == 0 ? IxsaLio.WARNING_APPROACHING_UPPER_EDGE
                : minX == 0 ? IxsaLio.WARNING_APPROACHING_LEFT_EDGE : maxX == width - 1 ? IxsaLio.WARNING_APPROACHING_RIGHT_EDGE : IxsaLio.FLAG_NOTHING;

        // Part one of the results: plain fields and the shared point buffer (inner, contour, tips).
        set(mano, "top_left_x", (float) minX / width);
        set(mano, "top_left_y", (float) minY / height);
        mano.palm_center_x = cx / width;
        mano.palm_center_y = cy / height;
        set(mano, "width", boxWidth);
        set(mano, "height", boxHeight);
        set(mano, "relative_depth", depth);
        set(mano, "rotation", rotation);
        set(mano, "quality", area / (boxWidth * boxHeight));
        set(mano, "hand", selectedHand);
        set(mano, "mano_class", family);
        set(mano, "mano_gesture_continuous", continuous);
        set(mano, "mano_gesture_trigger", trigger);
        float[] floats = (float[]) get(mano, "floats_array");
        int at = 0;
        for (List<int[]> points : List.of(inner, contour, tips)) {
            for (int[] p : points) {
                floats[at++] = (float) p[0] / width;
                floats[at++] = (float) p[1] / height;
            }
        }
        set(mano, "inner_size", 2 * inner.size());
        set(mano, "contour_size", 2 * contour.size());
        set(mano, "fingertips_size", 2 * tips.size());

        // Part two: one HandInfo with its tracking and gesture results.
        TrackingInfo tracking = new TrackingInfo();
        tracking.SetSizes(contour.size(), inner.size(), tips.size(), 0);
        points(contour, tracking.getContourPoints(), depth);
        points(inner, tracking.getInnerPoints(), depth);
        points(tips, tracking.getFingertips(), depth);
        BoundingBox box = new BoundingBox();
        box.UpdateBoundingBox(new Point3f((float) minX / width, (float) minY / height, depth), boxWidth, boxHeight);
        tracking.UpdateTrackingInfo(box, new Point3f(cx / width, cy / height, depth), rotation, depth);
        GestureInfo gesture = new GestureInfo();
        gesture.UpdateGestureInfo(continuous, trigger, manoClass, 0, GestureInfo.HAND_SIDE_FRONT);
        HandInfo info = new HandInfo();
        info.UpdateHandInfo(selectedHand, warning, tracking, gesture);
        mano.getHandsArray()[0] = info;
        return warning;
    }

    private void points(List<int[]> from, Point3f[] to, float depth) {
        for (int i = 0; i < to.length; i++) {
            to[i] = new Point3f((float) from.get(i)[0] / width, (float) from.get(i)[1] / height, depth);
        }
    }

    private static List<int[]> sample(List<int[]> points) {
        int step = (points.size() + MAX_POINTS - 1) / MAX_POINTS;
        List<int[]> sampled = new ArrayList<>();
        for (int i = 0; i < points.size(); i += Math.max(1, step)) sampled.add(points.get(i));
        return sampled;
    }

    /** The outer boundary of the hand in order (Moore neighbour tracing from its first pixel). */
    private List<int[]> trace(boolean[] hand, int start) {
        List<int[]> contour = new ArrayList<>();
        int x = start % width, y = start / width, back = 4, firstBack = -1;
        for (int steps = 0; steps < 4 * hand.length; steps++) {
            if (x == start % width && y == start / width) {
                if (back == firstBack) break;
                if (firstBack < 0) firstBack = back;
            }
            contour.add(new int[]{x, y});
            int k = 1;
            while (k <= 8 && !inside(hand, x + DX[(back + k) % 8], y + DY[(back + k) % 8])) k++;
            if (k > 8) break;
            int d = (back + k) % 8;
            int bx = x + DX[(back + k - 1) % 8], by = y + DY[(back + k - 1) % 8];
            x += DX[d];
            y += DY[d];
            back = direction(bx - x, by - y);
        }
        return contour;
    }

    private boolean inside(boolean[] hand, int x, int y) {
        return x >= 0 && y >= 0 && x < width && y < height && hand[y * width + x];
    }

    private static int direction(int dx, int dy) {
        for (int d = 0; d < 8; d++) {
            if (DX[d] == dx && DY[d] == dy) return d;
        }
        return 4;
    }

    /**
     * Fingertips: contour points farther from the centre than their neighbours k steps away on
     * either side, where the contour turns sharply (under 60 degrees); the farthest 5 at most,
     * each more than k steps from the others.
     */
    private static List<int[]> fingertips(List<int[]> contour, float cx, float cy) {
        int m = contour.size(), k = Math.max(3, m / 30);
        List<int[]> tips = new ArrayList<>();
        if (m < 2 * k + 1) return tips;
        double[] d = new double[m];
        for (int i = 0; i < m; i++) d[i] = Math.hypot(contour.get(i)[0] - cx, contour.get(i)[1] - cy);
        List<Integer> candidates = new ArrayList<>();
        for (int i = 0; i < m; i++) {
            boolean peak = true;
            for (int j = -k; j <= k && peak; j++) peak = d[(i + j + m) % m] <= d[i];
            int[] p = contour.get(i), a = contour.get((i - k + m) % m), b = contour.get((i + k) % m);
            double ax = a[0] - p[0], ay = a[1] - p[1], bx = b[0] - p[0], by = b[1] - p[1];
            double cos = (ax * bx + ay * by) / (Math.hypot(ax, ay) * Math.hypot(bx, by));
            if (peak && d[i] > d[(i - k + m) % m] && d[i] > d[(i + k) % m] && cos > 0.5) candidates.add(i);
        }
        candidates.sort((i, j) -> Double.compare(d[j], d[i]));
        List<Integer> chosen = new ArrayList<>();
        for (int i : candidates) {
            boolean apart = chosen.size() < TrackingInfo.MAX_FINGERTIPS_POINTS;
            for (int t : chosen) apart &= Math.min(Math.abs(t - i), m - Math.abs(t - i)) > k;
            if (apart) {
                chosen.add(i);
                tips.add(contour.get(i));
            }
        }
        return tips;
    }

    private int calibrationStep(boolean found) {
        calibrationLeft--;
        if (found) {
            calibrationHits++;
            calibrationSum += level;
        }
        if (calibrationLeft > 0) return IxsaLio.FLAG_CALIBRATING;
        if (2 * calibrationHits <= CALIBRATION_FRAMES) return IxsaLio.FLAG_CALIBRATION_FAIL;
        calibratedLevel = calibrationSum / calibrationHits;
        set(mano, "calibration_value", calibratedLevel);
        if (context != null) {
            context.getSharedPreferences("CalibrationData", Context.MODE_PRIVATE).edit()
                    .putInt("low_boundary", calibratedLevel)
                    .putInt("background_mode", background)
                    .putLong("timestamp", System.currentTimeMillis())
                    .apply();
        }
        return IxsaLio.FLAG_CALIBRATION_SUCCESS;
    }

    /** The frame and the hand mask into both parts' image buffers (as much as each one holds). */
    private void images(int[] argb, boolean[] hand) {
        int n = width * height;
        int[] binary = new int[n];
        for (int i = 0; i < n; i++) binary[i] = hand[i] ? 0xffffffff : 0xff000000;
        for (int[] to : new int[][]{mano.getFrameRGBRaw(), mano.getVisualizationInfo().getFrame_rgb()}) {
            System.arraycopy(argb, 0, to, 0, Math.min(n, to.length));
        }
        for (int[] to : new int[][]{mano.getFrameBinaryRaw(), mano.getVisualizationInfo().getFrame_binary()}) {
            System.arraycopy(binary, 0, to, 0, Math.min(n, to.length));
        }
        int[] resized = mano.getBinaryImageRaw();
        for (int i = 0; i < resized.length; i++) {
            int x = i % RESIZED_SIDE * width / RESIZED_SIDE, y = i / RESIZED_SIDE * height / RESIZED_SIDE;
            resized[i] = binary[y * width + x];
        }
        Bitmap frame = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        mano.getVisualizationInfo().setHQFrame(frame);
        mano.setHQFrame(frame);
    }

    private static Object get(IxsaLio mano, String name) {
        try {
            return field(name).get(mano);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(IxsaLio mano, String name, Object value) {
        try {
            field(name).set(mano, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field field = IxsaLio.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
