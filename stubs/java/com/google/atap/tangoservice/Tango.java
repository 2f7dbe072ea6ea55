/* Stand-in for the Tango SDK (Google Tango devices and their service, not to be had here): only the
 * members that TangoBridge uses. */
package com.google.atap.tangoservice;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.atap.tangoservice.experimental.TangoImageBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds to the device's Tango service and runs the ready callback on the main thread. Without the
 * service installed its client library is missing, as on any device that is not a Tango. The host
 * (the device's side) hands point clouds and colour frames to the connected Tango's listeners.
 */
public class Tango {
    public static final String SERVICE_PACKAGE = "com.google.tango";
    private static Tango connected;

    private final List<OnTangoUpdateListener> updateListeners = new ArrayList<>();
    private final List<OnFrameAvailableListener> frameListeners = new ArrayList<>();

    public interface OnTangoUpdateListener {
        void onPoseAvailable(TangoPoseData pose);

        void onXyzIjAvailable(TangoXyzIjData xyzIj);

        void onPointCloudAvailable(TangoPointCloudData pointCloud);

        void onFrameAvailable(int cameraId);
    }

    public interface OnFrameAvailableListener {
        void onFrameAvailable(TangoImageBuffer imageBuffer, int cameraId);
    }

    public Tango(Context context, Runnable onReady) {
        try {
            context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsatisfiedLinkError("tango_client_api: the Tango service is not installed");
        }
        new Handler(Looper.getMainLooper()).post(onReady);
    }

    public TangoConfig getConfig(int configType) {
        return new TangoConfig();
    }

    public void connect(TangoConfig config) {
        connected = this;
    }

    public void setRuntimeConfig(TangoConfig config) {
    }

    public void connectListener(List<TangoCoordinateFramePair> framePairs, OnTangoUpdateListener listener) {
        updateListeners.add(listener);
    }

    public void experimentalConnectOnFrameListener(int cameraId, OnFrameAvailableListener listener) {
        frameListeners.add(listener);
    }

    public void disconnectCamera(int cameraId) {
        frameListeners.clear();
    }

    public void disconnect() {
        updateListeners.clear();
        connected = null;
    }

    /** The device's side: a depth frame for the connected Tango. */
    public static void deliverPointCloud(TangoPointCloudData pointCloud) {
        for (OnTangoUpdateListener listener : connected.updateListeners) {
            listener.onPointCloudAvailable(pointCloud);
        }
    }

    /** The device's side: a colour frame for the connected Tango. */
    public static void deliverColorFrame(TangoImageBuffer image) {
        for (OnFrameAvailableListener listener : connected.frameListeners) {
            listener.onFrameAvailable(image, TangoCameraIntrinsics.TANGO_CAMERA_COLOR);
        }
    }

    public static boolean isConnected() {
        return connected != null;
    }
}
