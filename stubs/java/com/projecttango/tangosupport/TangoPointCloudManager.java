/* Stand-in for the Tango SDK (Google Tango devices and their service, not to be had here): only the
 * members that TangoBridge uses. */
package com.projecttango.tangosupport;

import com.google.atap.tangoservice.TangoPointCloudData;

/** Keeps the latest point cloud. */
public class TangoPointCloudManager {
    private TangoPointCloudData latest;

    public synchronized void updatePointCloud(TangoPointCloudData pointCloud) {
        latest = pointCloud;
    }
}
