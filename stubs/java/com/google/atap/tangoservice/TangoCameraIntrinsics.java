/* Stand-in for the Tango SDK (Google Tango devices and their service, not to be had here): only the
 * members that TangoBridge uses. */
package com.google.atap.tangoservice;

public class TangoCameraIntrinsics {
    public static final int TANGO_CAMERA_COLOR = 0;

    public int width;
    public int height;
    public double fx;
    public double fy;
    public double cx;
    public double cy;
}
