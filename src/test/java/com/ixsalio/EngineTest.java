/*
 * Drives the hand engine with synthetic frames from Hands and checks what it reports after each
 * frame. A helper builds an engine for a given input format and registers a listener that appends
 * the flag text of every processed frame to a shared list, so a test can check the sequence of
 * frames across calls. The tests feed the same hand as NV21 bytes, RGB bytes and ARGB ints. They
 * also cover warnings for no hand and for a hand at the frame's edges, trigger gestures that
 * depend on the previous frame, a five-frame calibration saved to shared preferences, revert
 * background modes, hand selection, depth averaging and resolution changes.
 */
package com.ixsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixsalio.handdetails.HandInfo;
import com.ixsalio.handdetails.TrackingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every engine that a test makes through engine() fills this list. JUnit builds a new test
     * instance for each test method, so the list starts empty in each test.
     */
    private final List<String> seen = new ArrayList<>();

    /**
     * Builds an engine at 320 x 240 for the given input format. The listener ignores raw frames
     * and records only the flag text after processing, which the calibration tests compare frame
     * by frame.
     */
    private IxsaLio engine(int format) {
        IxsaLio mano = new IxsaLio("", Hands.W, Hands.H, context, IxsaLio.ANDROID_PLATFORM, format);
        mano.setFrameListener(new IxsaLio.IxsaLioFrameListener() {
            @Override
            public void onFrameAvailable(android.graphics.Bitmap frame) {
            }

            @Override
            public void onFrameProcessed(IxsaLio frame) {
                seen.add(frame.getFlagText());
            }
        });
        return mano;
    }

    @Test
    public void aFrameInEachFormGivesBothPartsResults() {
        // Three engines see the same open hand: as NV21 bytes, as packed RGB bytes and as ARGB
        // ints. Every assertion in the loop must hold for each engine, so the three input paths
        // must agree.
        IxsaLio yuv = engine(IxsaLio.YUV_FORMAT), rgb = engine(IxsaLio.RGB_FORMAT), argb = engine(IxsaLio.RGB_FORMAT);
        yuv.processFrameB(Hands.nv21(Hands.open()));
        rgb.processFrameB(Hands.rgb(Hands.open()));
        argb.processFrameI(Hands.open());
        // Each engine processes one frame, and all three record into the same list.
        assertEquals(3, seen.size());
        for (IxsaLio mano : new IxsaLio[]{yuv, rgb, argb}) {
            // The left edge is a fraction of the frame width: 110 / 320 = 0.34375. The top is the
            // fingertips' row, 120 - 50 = 70, taken over 240.
            assertEquals(110f / Hands.W, mano.getTopLeftX(), 1e-4);
            assertEquals(70f / Hands.H, mano.getTopLeftY(), 1e-4);
            // Width and height are in pixels: the palm is 100 wide, and 80 rows of palm plus 50
            // rows of fingers give 130.
            assertEquals(100f, mano.getWidth(), 0);
            assertEquals(130f, mano.getHeight(), 0);
            // The palm spans x 110..209, whose middle, 159.5 / 320, is about 0.498.
            assertEquals(0.5f, mano.getPalmCenterX(), 0.01);
            // Two coordinates for each of the five fingers.
            assertEquals(5 * 2, mano.getFingerTips().length);
            assertTrue(mano.getContourPoints().length > 0 && mano.getContourPoints().length <= 200);
            assertTrue(mano.getInnerPoints().length > 0 && mano.getInnerPoints().length <= 200);
            assertEquals(IxsaLio.MANOGEST_CONT_OPEN_HAND, mano.getManoGestureContinuous());
            assertEquals("OPEN_HAND", mano.getStringContGesture());
            assertEquals(IxsaLio.FLAG_NOTHING, mano.getFlag());
            assertEquals(IxsaLio.FLAG_TEXT_NOTHING, mano.getFlagText());
            assertEquals(1, mano.getFrameNumber());
            // Index 120 * 320 + 150 is x 150, y 120, which lies inside the palm. The raw frame
            // therefore keeps the hand's white, and the binary frame marks that pixel as set.
            assertEquals(Hands.WHITE, mano.getFrameRGBRaw()[120 * Hands.W + 150]);
            assertEquals(0xffffffff, mano.getFrameBinaryRaw()[120 * Hands.W + 150]);

            assertEquals(1, mano.getNumberHandsFound());
            // Only one hand is in the frame, so the second slot of the hands array stays null.
            HandInfo hand = mano.getHandsArray()[0];
            assertNull(mano.getHandsArray()[1]);
            TrackingInfo tracking = hand.getTrackingInfo();
            assertEquals(110f / Hands.W, tracking.getBounding_box().getTopLeft().x, 1e-4);
            assertEquals(100f, tracking.getBounding_box().getWidth(), 0);
            assertEquals(5, tracking.getFingertips().length);
            // The flat contour array holds x and y in turn, so the per-hand contour has half as
            // many entries.
            assertEquals(mano.getContourPoints().length / 2, tracking.getContourPoints().length);
            assertEquals("CONT_OPEN_HAND", hand.getGestureInfo().getManoGestureContinuousText());
            assertEquals("NOTHING", hand.getWarningText());
            assertEquals(Hands.W, mano.getVisualizationInfo().getWidth());
            assertEquals(Hands.WHITE, mano.getVisualizationInfo().getFrame_rgb()[120 * Hands.W + 150]);
            assertEquals(Hands.WHITE, mano.getHQFrame().getPixel(150, 120));
            assertTrue(mano.toString().contains("Hands found: 1"));
        }
    }

    @Test
    public void noHandAndEdgeWarnings() {
        IxsaLio mano = engine(IxsaLio.RGB_FORMAT);
        // In an all-black frame the hand colour equals the background, giving hand-not-found, zero
        // hands, a null first slot and an empty contour.
        mano.processFrameI(Hands.empty());
        assertEquals(IxsaLio.WARNING_HAND_NOT_FOUND, mano.getFlag());
        assertEquals(IxsaLio.FLAG_WARNING_TEXT_HAND_NOT_FOUND, mano.getFlagText());
        assertEquals(0, mano.getNumberHandsFound());
        assertNull(mano.getHandsArray()[0]);
        assertEquals(0, mano.getContourPoints().length);

        // With its top at 160, the palm spans rows 160..239 and reaches the last row. This gives
        // the lower-edge warning on both the engine and the hand.
        mano.processFrameI(Hands.frame(false, 160, Hands.WHITE, Hands.BLACK));
        assertEquals(IxsaLio.WARNING_APPROACHING_LOWER_EDGE, mano.getFlag());
        assertEquals(IxsaLio.FLAG_WARNING_TEXT_APPROACHING_LOWER_EDGE, mano.getFlagText());
        assertEquals("APPROACHING_LOWER_EDGE_WARNING", mano.getHandsArray()[0].getWarningText());
        // With the palm top at 50, the fingers start at row 50 - 50 = 0 and touch the top row.
        mano.processFrameI(Hands.frame(true, 50, Hands.WHITE, Hands.BLACK));
        assertEquals(IxsaLio.WARNING_APPROACHING_UPPER_EDGE, mano.getFlag());
    }

    @Test
    public void gesturesFollowTheFingers() {
        IxsaLio mano = engine(IxsaLio.RGB_FORMAT);
        // Triggers compare the current frame with the previous one. The first frame has nothing to
        // compare with, so it gives no trigger.
        mano.processFrameI(Hands.open());
        assertEquals(IxsaLio.MANOGEST_TRIG_NO_GESTURE, mano.getManoGestureTrigger());
        // Open to fist is a grab, and a fist shows no fingertips.
        mano.processFrameI(Hands.fist());
        assertEquals(0, mano.getFingerTips().length);
        assertEquals(IxsaLio.MANOGEST_CONT_CLOSED_HAND, mano.getManoGestureContinuous());
        assertEquals(IxsaLio.MANOGEST_TRIG_GRAB, mano.getManoGestureTrigger());
        assertEquals("TRIG_GRAB", mano.getHandsArray()[0].getGestureInfo().getManoGestureTriggerText());
        // Fist to open is a release.
        mano.processFrameI(Hands.open());
        assertEquals(IxsaLio.MANOGEST_TRIG_RELEASE, mano.getManoGestureTrigger());
        // After pause, the same open-to-fist change yields no trigger.
        mano.pause();
        mano.processFrameI(Hands.fist());
        assertEquals(IxsaLio.MANOGEST_TRIG_NO_GESTURE, mano.getManoGestureTrigger());
    }

    @Test
    public void calibrationSucceedsWithAHandAndIsSaved() {
        IxsaLio mano = engine(IxsaLio.RGB_FORMAT);
        // The calibration runs over five frames of a light grey hand on a dark grey background.
        // The listener sees CALIBRATING for the first four frames and success on the fifth.
        mano.setBackgroundMode(IxsaLio.BACKGROUND_RED);
        mano.calibrate();
        for (int i = 0; i < 5; i++) mano.processFrameI(Hands.frame(true, 120, Hands.SKIN, Hands.GREY));
        assertEquals(List.of("CALIBRATING", "CALIBRATING", "CALIBRATING", "CALIBRATING", "CALIBRATION SUCCESS"), seen);
        // 0x28 is the channel level of the GREY background. The same level is saved under
        // low_boundary, together with the chosen background mode.
        assertEquals(0x28, mano.GetCalibrationValue());
        SharedPreferences saved = context.getSharedPreferences("CalibrationData", Context.MODE_PRIVATE);
        assertEquals(0x28, saved.getInt("low_boundary", -1));
        assertEquals(IxsaLio.BACKGROUND_RED, saved.getInt("background_mode", -1));
        // The saved timestamp must fall within the last minute.
        assertTrue(System.currentTimeMillis() - saved.getLong("timestamp", 0) < 60000);
        // The calibrated level stays: a brighter background now counts as hand.
        mano.processFrameI(Hands.frame(true, 120, Hands.SKIN, 0xff505050));
        // With the whole frame counted as hand, the blob reaches the bottom row, so the lower-edge
        // warning appears.
        assertEquals(IxsaLio.WARNING_APPROACHING_LOWER_EDGE, mano.getFlag());
    }

    @Test
    public void calibrationFailsWithoutAHand() {
        IxsaLio mano = engine(IxsaLio.RGB_FORMAT);
        mano.calibrate();
        // No hand shows in any of the five frames. The fifth frame reports failure, and the
        // calibration value stays 0.
        for (int i = 0; i < 5; i++) mano.processFrameI(Hands.empty());
        assertEquals("CALIBRATION FAIL", seen.get(4));
        assertEquals(0, mano.GetCalibrationValue());
        assertNotEquals(IxsaLio.FLAG_LICENSE_OK, mano.getFlag());
    }

    @Test
    public void revertModesFindADarkHandOnALightBackground() {
        IxsaLio mano = engine(IxsaLio.RGB_FORMAT);
        // A dark fist on a white background. In the default mode it is not found as a 100-wide
        // hand.
        int[] dark = Hands.frame(false, 120, Hands.BLACK, Hands.WHITE);
        mano.processFrameI(dark);
        assertNotEquals(100f, mano.getWidth(), 0);
        mano.setBackgroundMode(IxsaLio.BACKGROUND_NORMAL_REVERT);
        assertEquals(IxsaLio.BACKGROUND_NORMAL_REVERT, mano.getBackgroundMode());
        // In revert mode the dark palm is found: 100 x 80 with no fingers, and no warning.
        mano.processFrameI(dark);
        assertEquals(100f, mano.getWidth(), 0);
        assertEquals(80f, mano.getHeight(), 0);
        assertEquals(IxsaLio.FLAG_NOTHING, mano.getFlag());
    }

    @Test
    public void handResolutionVersionAndTangoDepth() {
        IxsaLio mano = engine(IxsaLio.RGB_FORMAT);
        // The chosen hand is reported both by the engine and by the hand info as "Left".
        mano.selectHand(IxsaLio.LEFT_HAND);
        mano.processFrameI(Hands.fist());
        assertEquals(IxsaLio.LEFT_HAND, mano.getHand());
        assertEquals("Left", mano.getHandsArray()[0].getHandText());
        assertTrue(mano.getVersion() > 0);
        // Twelve floats hold three groups of four, and with a count of 2 only the first two groups
        // count. The expected 0.5 is the mean of their third values, (0.25 + 0.75) / 2, so the
        // trailing 9s play no part.
        assertEquals(0.5f, mano.processTangoFrame(new float[]{0, 0, 0.25f, 1, 0, 0, 0.75f, 1, 9, 9, 9, 9}, 2), 1e-6);

        // After changing to 160 x 120, the buffers take the new size. A 50 x 40 rectangle at x 55,
        // y 40 then gives a left edge of 55 / 160 and a width of 50.
        mano.changeResolution(160, 120);
        assertEquals(160, mano.getVisualizationInfo().getWidth());
        int[] small = new int[160 * 120];
        for (int y = 40; y < 80; y++) for (int x = 55; x < 105; x++) small[y * 160 + x] = Hands.WHITE;
        mano.processFrameI(small);
        assertEquals(55f / 160, mano.getTopLeftX(), 1e-4);
        assertEquals(50f, mano.getWidth(), 0);
        // At 640 x 480 the rectangle spans x 400..599 and y 300..459, so pixel (500, 400) lies
        // inside it.
        mano.changeResolution(2 * Hands.W, 2 * Hands.H);
        int[] large = new int[4 * Hands.W * Hands.H];
        for (int y = 300; y < 460; y++) for (int x = 400; x < 600; x++) large[y * 2 * Hands.W + x] = Hands.WHITE;
        mano.processFrameI(large);
        assertEquals(Hands.WHITE, mano.getVisualizationInfo().getFrame_rgb()[400 * 2 * Hands.W + 500]);
        // The three-argument form also switches the input back to NV21 at the original size.
        mano.changeResolution(Hands.W, Hands.H, IxsaLio.YUV_FORMAT);
        mano.processFrameB(Hands.nv21(Hands.fist()));
        assertEquals(100f, mano.getWidth(), 0);
        assertNotNull(mano.getHandsArray()[0]);
    }
}
