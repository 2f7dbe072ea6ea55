/*
 * Checks how the example activity opens a Picoflexx depth camera. When attached with true, the
 * camera opens at 224 x 172, closes on stop and opens again. When attached with false, startCamera
 * returns false, a refusal leaves the camera closed, and a grant opens it. With no camera
 * attached, a toast says so and the regular camera "0" opens once its surface is available.
 */
package com.ixsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.usb.UsbDevice;
import android.util.Size;

import com.ixsalio.example.Device;
import com.ixsalio.example.ExampleActivity;
import com.ixsalio.picoflexxmanager.Picoflexx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PicoflexxTest {
    @Test
    public void anAttachedCameraOpensStopsAndOpensAgain() {
        ExampleActivity activity = ActivityTest.start().get();
        // With true, startCamera succeeds at once; the next test attaches with false and must
        // answer the permission first.
        Device.attachPicoflexx(activity, true);
        activity.setPicoflexxModes(Picoflexx.OPERATION_MODE_5_45FPS_500, Picoflexx.DEPTH_DATA_MMmode);
        assertTrue(activity.startCamera(IxsalioActivity.CAMERA_INDEX.PICOFLEXX));
        assertEquals(new Size(224, 172), activity.getPicoflexxResolution());
        assertTrue(((IxsalioActivity) activity).picoflexx.isOpened());
        activity.stopCamera();
        assertFalse(((IxsalioActivity) activity).picoflexx.isOpened());
        assertTrue(activity.startCamera(IxsalioActivity.CAMERA_INDEX.PICOFLEXX));
    }

    @Test
    public void permissionIsAskedAndItsAnswerOpensTheCamera() {
        ExampleActivity activity = ActivityTest.start("0").get();
        UsbDevice device = Device.attachPicoflexx(activity, false);
        // The permission is not yet answered, so startCamera reports failure.
        assertFalse(activity.startCamera(IxsalioActivity.CAMERA_INDEX.PICOFLEXX));
        Device.answerUsbPermission(activity, device, false);
        assertFalse(((IxsalioActivity) activity).picoflexx.isOpened());
        // A granted answer opens the camera without another startCamera call.
        Device.answerUsbPermission(activity, device, true);
        assertTrue(((IxsalioActivity) activity).picoflexx.isOpened());
        assertEquals(new Size(224, 172), activity.getPicoflexxResolution());
        ((IxsalioActivity) activity).picoflexx.Pause();
        ((IxsalioActivity) activity).picoflexx.onDestroy();
    }

    @Test
    public void withoutACameraTheRegularOneOpens() {
        ExampleActivity activity = ActivityTest.start("0").get();
        // With nothing attached there is no Picoflexx resolution, and opening fails with a toast.
        assertNull(activity.getPicoflexxResolution());
        assertFalse(activity.startCamera(IxsalioActivity.CAMERA_INDEX.PICOFLEXX));
        assertEquals("Picoflexx is not connected to this device", ShadowToast.getTextOfLatestToast());
        Device.surfaceAvailable(activity.getAutoFitTextView());
        assertEquals("0", Device.runningCamera());
    }
}
