/* Stand-in for the Tango SDK (Google Tango devices and their service, not to be had here): only the
 * members that TangoBridge uses. */
package com.google.atap.tangoservice.experimental;

import java.nio.ByteBuffer;

/** A colour frame, NV21. */
public class TangoImageBuffer {
    public int width;
    public int height;
    public ByteBuffer data;
}
