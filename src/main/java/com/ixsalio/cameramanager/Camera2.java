/*
 * Opens one camera2 device and runs a capture session whose targets are an ImageReader and, when a
 * view gave a SurfaceTexture, the preview. Control flows from the constructor or the surface
 * listener to openCamera and openAction; then mStateCallback.onOpened calls startSession, and the
 * session's onConfigured calls applyModes. The session and request fields are filled in by these
 * callbacks, so mode setters called earlier only store their values, and onConfigured applies them
 * later. Each reader image is copied to NV21 on the handler's thread, closed, and then passed to
 * processFrameB as a CameraThread task. closeCamera undoes this in reverse, ending with the
 * thread.
 */
package com.ixsalio.cameramanager;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.ixsalio.IxsaLio;
import com.ixsalio.interfaces.CameraOpenerListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens a camera through the camera2 API, previews it into the view when one is given, and hands
 * each frame to the engine as NV21 bytes at the engine's frame size, on a CameraThread. The AE,
 * AF and AWB modes are camera2 control values; -1 leaves the camera's own.
 */
public class Camera2 implements CameraOpenerListener {
    private static final String TAG = "Camera2";

    private final Size displaySize;
    private final Activity activity;
    private final IxsaLio mano;
    private final CameraThread cameraThread = new CameraThread();
    /** Camera callbacks and images arrive on the main thread; the engine works on the CameraThread. */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String cameraId;
    private SurfaceTexture previewTexture;
    private CameraDevice cameraDevice;
    private CameraCaptureSession session;
    private CaptureRequest.Builder request;
    private ImageReader imageReader;
    /**
     * When true, onImageAvailable skips the NV21 copy, so the image is closed and dropped.
     */
    private boolean pmdUsage = false;
    private int aeMode = -1, afMode = -1, awbMode = -1;
    /**
     * Unlike the three modes, flash has no "leave as is" value: false writes FLASH_MODE_OFF on
     * every applyModes.
     */
    private boolean flashOn = false;

    /**
     * onOpened starts the session at once. Disconnect and error both close the device and null the
     * field, so closeCamera will not close it a second time.
     */
    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            startSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.e(TAG, "Camera " + cameraId + " error " + error);
            camera.close();
            cameraDevice = null;
        }
    };

    /**
     * With a view, the camera opens once the view's surface is available; without one, openCamera
     * opens it.
     */
    public Camera2(Size display, Activity activity, AutoFitTextureView view, IxsaLio mano, String cameraId) {
        this.displaySize = display;
        this.activity = activity;
        this.mano = mano;
        this.cameraId = cameraId;
        // With a null view, nothing opens until a caller invokes openCamera, and previewTexture
        // stays null, so the session gets only the reader surface.
        if (view != null) {
            // A surface that already exists gets no onSurfaceTextureAvailable callback, so the
            // camera is opened directly with the view's current size.
            if (view.isAvailable()) {
                previewTexture = view.getSurfaceTexture();
                openCamera(view.getWidth(), view.getHeight(), cameraId);
            } else {
                view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        previewTexture = surface;
                        // Reads the field when the callback runs, not the constructor argument, so
                        // an id passed to an earlier openCamera call is the one used.
                        openCamera(width, height, Camera2.this.cameraId);
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        // Returning true lets the view release the texture. Clearing the field
                        // keeps a later startSession from adding a surface over it.
                        previewTexture = null;
                        return true;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    }
                });
            }
        }
    }

    /**
     * Opens the camera; width and height are the preview's room, the frames keep the engine's
     * size.
     */
    public void openCamera(int width, int height, String cameraId) {
        Log.d(TAG, "Opening camera " + cameraId + " for a " + width + "x" + height + " preview on a " + displaySize + " display");
        this.cameraId = cameraId;
        // This is paired with cameraThread.destroy() in closeCamera, so a camera reopened after
        // closing has a running thread for frame tasks.
        cameraThread.resume();
        openAction((CameraManager) activity.getSystemService(Context.CAMERA_SERVICE), cameraId, mStateCallback, handler);
    }

    @Override
    public void openAction(CameraManager manager, String cameraId, CameraDevice.StateCallback mStateCallback, Handler mBackgroundHandler) {
        // A failure is only logged: mStateCallback is not called, so no session starts and no
        // frames reach the engine.
        try {
            manager.openCamera(cameraId, mStateCallback, mBackgroundHandler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Camera " + cameraId + " could not be opened", e);
        }
    }

    private void startSession() {
        // The reader takes the engine's frame size, not the preview's width and height, so frames
        // always match what processFrameB expects. For example, a 320x240 engine gets 320x240
        // frames on any screen.
        int width = mano.getVisualizationInfo().getWidth(), height = mano.getVisualizationInfo().getHeight();
        // acquireLatestImage below discards older queued images. Every acquired image must be
        // closed, or the reader stops after two are held.
        imageReader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 2);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image image = reader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                // The bytes are copied before image.close(), because the plane buffers are no
                // longer valid after closing. The task gets only the copy.
                final byte[] nv21 = pmdUsage ? null : toNv21(image);
                image.close();
                if (nv21 != null) {
                    cameraThread.fire(activity, new CameraThread.Task() {
                        @Override
                        public void onProcess() {
                            mano.processFrameB(nv21);
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
                }
            }
        }, handler);
        List<Surface> surfaces = new ArrayList<>();
        surfaces.add(imageReader.getSurface());
        try {
            request = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // The preview buffer is set to the engine's size too, so the preview shows the same
            // frame geometry the engine sees.
            if (previewTexture != null) {
                previewTexture.setDefaultBufferSize(width, height);
                surfaces.add(new Surface(previewTexture));
            }
            // Every request target must be one of the session's outputs, so the same list goes to
            // createCaptureSession below.
            for (Surface surface : surfaces) {
                request.addTarget(surface);
            }
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession configured) {
                    session = configured;
                    // This is the first point where session is non-null, so modes set before this
                    // are applied here.
                    applyModes();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession failed) {
                    Log.e(TAG, "Camera " + cameraId + " session could not be configured");
                }
            }, handler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "Camera " + cameraId + " session could not be made", e);
        }
    }

    /** Y, then V and U interleaved, from the image's planes. */
    private static byte[] toNv21(Image image) {
        int width = image.getWidth(), height = image.getHeight();
        // Y takes width*height bytes, and V and U take a quarter each. For example, 320x240 gives
        // 76800 + 38400 = 115200 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Image.Plane[] planes = image.getPlanes();
        // In YUV_420_888, plane 0 is Y, 1 is U and 2 is V. V is written from offset width*height
        // and U one byte later, both with step 2, which gives the VU interleave at half width and
        // half height.
        copyPlane(planes[0], width, height, nv21, 0, 1);
        copyPlane(planes[2], width / 2, height / 2, nv21, width * height, 2);
        copyPlane(planes[1], width / 2, height / 2, nv21, width * height + 1, 2);
        return nv21;
    }

    private static void copyPlane(Image.Plane plane, int width, int height, byte[] out, int offset, int step) {
        ByteBuffer buffer = plane.getBuffer();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row and pixel strides handle padded rows and interleaved chroma alike, and an
                // absolute get leaves the buffer position alone. For example, with row stride 320
                // and pixel stride 2, the chroma pixel x=3, y=1 is read at 320 + 6 = 326.
                out[offset + (y * width + x) * step] = buffer.get(y * plane.getRowStride() + x * plane.getPixelStride());
            }
        }
    }

    /** Sets the modes on the repeating request, now if the session runs, or once it does. */
    private void applyModes() {
        // Before onConfigured, the values stay in the fields and this returns. onConfigured calls
        // back here.
        if (session == null) {
            return;
        }
        // The request builder is reused, so -1 leaves any value set by an earlier call in place
        // rather than clearing it.
        if (aeMode != -1) request.set(CaptureRequest.CONTROL_AE_MODE, aeMode);
        if (afMode != -1) request.set(CaptureRequest.CONTROL_AF_MODE, afMode);
        if (awbMode != -1) request.set(CaptureRequest.CONTROL_AWB_MODE, awbMode);
        request.set(CaptureRequest.FLASH_MODE, flashOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        try {
            // The new repeating request replaces the running one, so later frames use the new
            // modes. The null listener means no per-capture results are received.
            session.setRepeatingRequest(request.build(), null, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "Camera " + cameraId + " request could not be set", e);
        }
    }

    public void setMode(int ae, int af, int awb, boolean flash) {
        // Flash is stored first so that the single applyModes call inside setInitialModes includes
        // it.
        flashOn = flash;
        setInitialModes(ae, af, awb);
    }

    public void setInitialModes(int ae, int af, int awb) {
        aeMode = ae;
        afMode = af;
        awbMode = awb;
        applyModes();
    }

    /** While the PMD depth camera is in use, this camera's frames do not go to the engine. */
    public void setPMDusage(boolean value) {
        pmdUsage = value;
    }

    /**
     * The session, device and reader are closed and nulled in that order, so a repeat call skips
     * them. cameraThread.destroy() still runs on every call.
     */
    public void closeCamera() {
        if (session != null) {
            session.close();
            session = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        cameraThread.destroy();
    }
}
