package com.ixsalio.interfaces;

import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;

/**
 * Implementations open the given camera and report its state changes to the callback on the given
 * handler.
 */
public interface CameraOpenerListener {
    /***** Method for Setting frame capture size and preview orientation AND Setting preview display *****/
    public void openAction(CameraManager manager, String cameraId, CameraDevice.StateCallback
            mStateCallback, Handler mBackgroundHandler);

}
