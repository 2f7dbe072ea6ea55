/* Stand-in for the Tango SDK (Google Tango devices and their service, not to be had here): only the
 * members that TangoBridge uses. */
package com.google.atap.tangoservice;

import java.nio.FloatBuffer;

/** numPoints points of four floats each (x, y, z in metres, confidence). */
public class TangoPointCloudData {
    public int numPoints;
    public FloatBuffer points;
}
