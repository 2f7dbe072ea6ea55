/*
 * The device's part of the examples, and of the tests that drive the SDK as they do, where
 * Robolectric has no device: cameras that are present and capture the pictures they are given, a
 * preview surface that becomes available, the Tango service, and a pmd camera attached on USB;
 * and the JPEG encoding of YuvImage, which Robolectric lacks. The SDK's own code does the rest.
 */
package com.ixsalio.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.Image;
import android.os.Handler;
import android.view.Surface;
import android.view.TextureView;

import com.google.atap.tangoservice.Tango;
import com.google.atap.tangoservice.TangoPointCloudData;
import com.google.atap.tangoservice.experimental.TangoImageBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.function.BooleanSupplier;

public final class Device {
    public static final String USB_PERMISSION = "ACTION_ROYALE_USB_PERMISSION";
    public static final int PMD_VENDOR = 0x1C28;

    /**
     * A camera2 image whose planes hold the picture the camera captured, at the image's size. The
     * image reader is Robolectric's plain one (robolectric.properties), whose surface takes frames.
     */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class ShadowCapturedImage extends ShadowImageReader.ShadowSurfaceImage {
        static volatile Bitmap picture;

        @Implementation
        protected Image.Plane[] getPlanes() {
            return yuv420(Bitmap.createScaledBitmap(picture, getWidth(), getHeight(), true));
        }
    }

    /** Robolectric cannot encode a YuvImage: the NV21 frame goes through a Bitmap to JPEG instead. */
    @Implements(YuvImage.class)
    public static class ShadowJpegYuvImage {
        @RealObject
        private YuvImage image;

        @Implementation
        protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
            int width = image.getWidth(), height = image.getHeight();
            byte[] nv21 = image.getYuvData();
            int[] argb = new int[width * height];
            for (int i = 0; i < argb.length; i++) {
                int uv = width * height + (i / width / 2) * width + (i % width & ~1);
                float l = nv21[i] & 0xff, v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
                argb[i] = Color.rgb(channel(l + 1.402f * v), channel(l - 0.344f * u - 0.714f * v), channel(l + 1.772f * u));
            }
            Bitmap frame = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
            return Bitmap.createBitmap(frame, rectangle.left, rectangle.top, rectangle.width(), rectangle.height())
                    .compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
    }

    private static int channel(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    /**
     * Keeps the session's repeating request: the camera fills its targets while it runs. Only that
     * session's close stops it; an old session also closes when the garbage collector finalizes it.
     */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    public static class ShadowRunningSession extends ShadowCameraCaptureSessionImpl {
        static volatile CaptureRequest repeating;
        static volatile CameraCaptureSession running;
        @RealObject
        private CameraCaptureSession session;

        @Override
        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) throws CameraAccessException {
            repeating = request;
            running = session;
            return super.setRepeatingRequest(request, callback, handler);
        }

        @Override
        @Implementation
        protected void close() {
            if (running == session) {
                reset();
            }
            super.close();
        }

        @Resetter
        public static void reset() {
            repeating = null;
            running = null;
        }
    }

    public static void addCameras(Context context, String... ids) {
        for (String id : ids) {
            shadowOf(context.getSystemService(CameraManager.class)).addCamera(id, ShadowCameraCharacteristics.newCameraCharacteristics());
        }
    }

    /** The view's surface comes up, as the system tells it to the view's listener. */
    public static void surfaceAvailable(TextureView view) {
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
        idle();
    }

    /** The repeating request that runs now, or null while no camera captures. */
    public static CaptureRequest running() {
        idle();
        return ShadowRunningSession.repeating;
    }

    /** The id of the camera that captures now, or null. */
    public static String runningCamera() {
        return running() == null ? null : ShadowRunningSession.running.getDevice().getId();
    }

    /** The running camera captures the picture: its YUV 420 planes go to the camera's image reader. */
    public static boolean capture(Bitmap picture) {
        CaptureRequest request = running();
        if (request == null) {
            return false;
        }
        ShadowCapturedImage.picture = picture;
        for (Surface surface : request.getTargets()) {
            if (surface.getClass().getSimpleName().equals("FakeSurface")) {
                surface.unlockCanvasAndPost(surface.lockCanvas(null));
            }
        }
        idle();
        return true;
    }

    private static Image.Plane[] yuv420(Bitmap picture) {
        int width = picture.getWidth(), height = picture.getHeight();
        ByteBuffer y = ByteBuffer.allocate(width * height), u = ByteBuffer.allocate(width * height / 4), v = ByteBuffer.allocate(width * height / 4);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int c = picture.getPixel(col, row), r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                y.put((byte) Math.round(0.299f * r + 0.587f * g + 0.114f * b));
                if (row % 2 == 0 && col % 2 == 0) {
                    u.put((byte) Math.max(0, Math.min(255, Math.round(128 - 0.169f * r - 0.331f * g + 0.5f * b))));
                    v.put((byte) Math.max(0, Math.min(255, Math.round(128 + 0.5f * r - 0.419f * g - 0.081f * b))));
                }
            }
        }
        return new Image.Plane[]{plane(y, width), plane(u, width / 2), plane(v, width / 2)};
    }

    private static Image.Plane plane(final ByteBuffer data, final int rowStride) {
        return new Image.Plane() {
            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return 1;
            }

            @Override
            public ByteBuffer getBuffer() {
                return data;
            }
        };
    }

    /** The Tango service is installed: the Tango client library can be had. */
    public static void installTango(Context context) {
        PackageInfo tango = new PackageInfo();
        tango.packageName = Tango.SERVICE_PACKAGE;
        shadowOf(context.getPackageManager()).installPackage(tango);
    }

    /** Tango's depth camera sees these points (x, y, z in metres, confidence). */
    public static void tangoPoints(float... points) {
        TangoPointCloudData cloud = new TangoPointCloudData();
        cloud.numPoints = points.length / 4;
        cloud.points = FloatBuffer.wrap(points);
        Tango.deliverPointCloud(cloud);
    }

    /** Tango's colour camera sees the picture, as NV21. */
    public static void tangoColorFrame(Bitmap picture) {
        TangoImageBuffer image = new TangoImageBuffer();
        image.width = picture.getWidth();
        image.height = picture.getHeight();
        image.data = ByteBuffer.wrap(nv21(picture));
        Tango.deliverColorFrame(image);
    }

    /** The picture as NV21 bytes: Y, then V and U interleaved. */
    public static byte[] nv21(Bitmap picture) {
        Image.Plane[] planes = yuv420(picture);
        int pixels = picture.getWidth() * picture.getHeight();
        byte[] nv21 = new byte[pixels * 3 / 2];
        planes[0].getBuffer().rewind().get(nv21, 0, pixels);
        for (int i = 0; i < pixels / 4; i++) {
            nv21[pixels + 2 * i] = planes[2].getBuffer().get(i);
            nv21[pixels + 2 * i + 1] = planes[1].getBuffer().get(i);
        }
        return nv21;
    }

    /** A pmd camera is plugged in, with or without the user's permission for the app. */
    public static UsbDevice attachPicoflexx(Context context, boolean permitted) {
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", PMD_VENDOR, 0xC012, 0, 0, 0, "pmd", "pico flexx", "1.0",
                new UsbConfiguration[0], "0001", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return "0001";
            }
        });
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, permitted);
        return device;
    }

    /** The user answers the app's USB permission request. */
    public static void answerUsbPermission(Context context, UsbDevice device, boolean granted) {
        if (granted) {
            shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        }
        context.sendBroadcast(new Intent(USB_PERMISSION).putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        idle();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main thread's work until the condition holds, for 10 seconds at most. */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle();
            Thread.yield();
        }
        return true;
    }
}
