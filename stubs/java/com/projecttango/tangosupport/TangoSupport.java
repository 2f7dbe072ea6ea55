/* Stand-in for the Tango SDK (Google Tango devices and their service, not to be had here): only the
 * members that TangoBridge uses. */
package com.projecttango.tangosupport;

import com.google.atap.tangoservice.Tango;
import com.google.atap.tangoservice.TangoCameraIntrinsics;

/** The device's colour camera: 1920 x 1080, its optical centre in the middle. */
public class TangoSupport {
    public static void initialize(Tango tango) {
    }

    public static TangoCameraIntrinsics getCameraIntrinsicsBasedOnDisplayRotation(int cameraId, int displayRotation) {
        TangoCameraIntrinsics intrinsics = new TangoCameraIntrinsics();
        intrinsics.width = 1920;
        intrinsics.height = 1080;
        intrinsics.fx = 1040;
        intrinsics.fy = 1040;
        intrinsics.cx = 960;
        intrinsics.cy = 540;
        return intrinsics;
    }
}
