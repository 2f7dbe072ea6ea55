/*
 * Robolectric tests drive ExampleActivity through the Device helper. start grants camera
 * permission, registers fake camera ids and builds the activity. capture pushes one frame bitmap
 * and waits for a new IxsalioStore. The tests cover the back and front cameras, hand, background
 * and calibration controls, the fallback from Tango, the replay of the simulate folder, a denied
 * permission, and a PointIterator with a null slot.
 */
package com.ixsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.ixsalio.example.Device;
import com.ixsalio.example.ExampleActivity;
import com.ixsalio.handdetails.Point3f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
    /**
     * Called with no ids, it registers no camera, which the simulate tests rely on.
     */
    static ActivityController<ExampleActivity> start(String... cameras) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Device.addCameras(RuntimeEnvironment.getApplication(), cameras);
        return Robolectric.buildActivity(ExampleActivity.class).setup();
    }

    static IxsalioStore capture(ExampleActivity activity, int[] frame) {
        // The count is taken before the frame is pushed, so the wait ends only on a store made for
        // this frame. The newest store is returned.
        int before = activity.stores.size();
        assertTrue(Device.capture(Hands.bitmap(frame)));
        assertTrue(Device.await(() -> activity.stores.size() > before));
        return activity.stores.get(activity.stores.size() - 1);
    }

    @Test
    public void theBackCameraFeedsStoresScaledToTheScreen() {
        ExampleActivity activity = start("0").get();
        // The camera is not running right after startCamera. It starts once the fake surface
        // becomes available on the next line.
        assertFalse(activity.startCamera(IxsalioActivity.CAMERA_INDEX.BACK));
        Device.surfaceAvailable(activity.getAutoFitTextView());
        assertEquals("0", Device.runningCamera());
        // This open-hand capture is frame 1, so the fist store below is frame 2.
        assertEquals(IxsaLio.MANOGEST_TRIG_NO_GESTURE, capture(activity, Hands.open()).getNextHand().getManoGestureTrigger());
        IxsalioStore store = capture(activity, Hands.fist());
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);

        assertEquals(2, store.getFrameNumber());
        assertEquals(320, store.getFrameWidth());
        assertEquals(IxsaLio.FLAG_TEXT_NOTHING, store.getFlagText());
        assertTrue(store.getVersion() > 0);
        Hand hand = store.getNextHand();
        assertFalse(store.hasNextHand());
        // Positions come in engine pixels (320x240) scaled to the screen. For example, x = 110 on
        // a 1080-pixel-wide screen gives 110 / 320 * 1080 = 371.25.
        assertEquals(110f / 320 * screen.x, hand.getBoundingBox().getTopLeft().x, 0.01);
        assertEquals(120f / 240 * screen.y, hand.getBoundingBox().getTopLeft().y, 0.01);
        assertEquals(159.5f / 320 * screen.x, hand.getPalmCenter().x, 0.5);
        Point3f contour = hand.getContourPoints().next();
        // Only a lower bound is checked, one pixel inside the box corner, since the contour's
        // first point is not fixed.
        assertTrue(contour.x >= 109f / 320 * screen.x && contour.y >= 119f / 240 * screen.y);
        assertFalse(hand.getFingers().hasNext());
        assertEquals(IxsaLio.MANOGEST_TRIG_GRAB, hand.getManoGestureTrigger());
        assertEquals("TRIG_GRAB", hand.getManoGestureTriggerText());
        assertEquals("CONT_CLOSED_HAND", hand.getContiniousGestureText());
        assertEquals("Right", hand.getHandText());
        assertEquals("NOTHING", hand.getWarningText());
        // The bw image is row-major with stride 320, so this index is pixel (150, 150), which lies
        // inside the fist.
        assertEquals(0xffffffff, store.getBwImage()[150 * 320 + 150]);
        assertEquals(Hands.WHITE, store.getHQRgbImage().getPixel(150, 150));
    }

    @Test
    public void aHandsPointsGoPastAnEmptySlot() {
        Hand hand = new Hand(2, 2);
        hand.setContourPoints(new Point3f[]{new Point3f(1, 1, 0), null, new Point3f(3, 1, 0)});
        PointIterator points = hand.getContourPoints();
        int count = 0;
        while (points.hasNext() && count++ < 3) points.next();
        assertFalse(points.hasNext());
        assertEquals(3, count);
    }

    @Test
    public void frontCameraControlsAndStop() {
        ActivityController<ExampleActivity> controller = start("1");
        ExampleActivity activity = controller.get();
        activity.startCamera(IxsalioActivity.CAMERA_INDEX.FRONT);
        Device.surfaceAvailable(activity.getAutoFitTextView());
        assertEquals("1", Device.runningCamera());

        // The hand and background are set before the capture, so its store reports "Left" and
        // BACKGROUND_NORMAL_REVERT.
        activity.changeHand(IxsaLio.LEFT_HAND);
        activity.setBackgroundMode(IxsaLio.BACKGROUND_NORMAL_REVERT);
        IxsalioStore store = capture(activity, Hands.frame(false, 120, Hands.BLACK, Hands.WHITE));
        assertEquals(IxsaLio.BACKGROUND_NORMAL_REVERT, store.getCurrentBackground());
        assertEquals("Left", store.getNextHand().getHandText());
        activity.setBackgroundMode(IxsaLio.BACKGROUND_NORMAL);
        activity.calibrate();
        // Calibration spans frames: four stores say CALIBRATING and the fifth reports success.
        for (int i = 0; i < 4; i++) assertEquals("CALIBRATING", capture(activity, Hands.open()).getFlagText());
        assertEquals("CALIBRATION SUCCESS", capture(activity, Hands.open()).getFlagText());
        // An empty frame: the store holds no hand.
        assertFalse(capture(activity, Hands.empty()).hasNextHand());

        // Both stopCamera and pausing the controller leave no camera running. The second start
        // checks the lifecycle path.
        activity.stopCamera();
        assertNull(Device.runningCamera());
        activity.startCamera(IxsalioActivity.CAMERA_INDEX.FRONT);
        Device.surfaceAvailable(activity.getAutoFitTextView());
        controller.pause();
        assertNull(Device.runningCamera());
    }

    @Test
    public void anotherSourceThatFailsFallsBackToTheBackCamera() {
        ExampleActivity activity = start("0").get();
        // Tango fails with a toast and false, and the back camera "0" still opens once the surface
        // appears.
        assertFalse(activity.startCamera(IxsalioActivity.CAMERA_INDEX.TANGO));
        assertEquals("Tango is not supported in this device", ShadowToast.getTextOfLatestToast());
        Device.surfaceAvailable(activity.getAutoFitTextView());
        assertEquals("0", Device.runningCamera());
    }

    @Test
    public void simulateReplaysTheImageFiles() throws IOException {
        ExampleActivity activity = start().get();
        File folder = new File(activity.getFilesDir(), "simulate");
        folder.mkdirs();
        int[][] frames = {Hands.open(), Hands.empty(), Hands.fist()};
        for (int i = 0; i < frames.length; i++) {
            // Names 0, 1 and 2 sort in the same order as frames. The third file holds JPEG data
            // under a .png name, and it still decodes because BitmapFactory reads the content.
            try (FileOutputStream out = new FileOutputStream(new File(folder, i + ".png"))) {
                Hands.bitmap(frames[i]).compress(i == 2 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 95, out);
            }
        }
        activity.startCamera(IxsalioActivity.CAMERA_INDEX.SIMULATE);
        // Three stores, one per file. The empty frame in the middle gives the hand-not-found flag.
        assertTrue(Device.await(() -> activity.stores.size() == 3));
        assertEquals(3, activity.stores.get(2).getFrameNumber());
        assertTrue(activity.stores.get(0).hasNextHand());
        assertEquals(IxsaLio.FLAG_WARNING_TEXT_HAND_NOT_FOUND, activity.stores.get(1).getFlagText());
        Hand fist = activity.stores.get(2).getNextHand();
        assertEquals("TRIG_NO_GESTURE", fist.getManoGestureTriggerText());
        assertEquals("CONT_CLOSED_HAND", fist.getContiniousGestureText());
    }

    @Test
    public void simulateWithoutFilesSaysSo() {
        ExampleActivity activity = start().get();
        activity.startCamera(IxsalioActivity.CAMERA_INDEX.SIMULATE);
        // Lets queued work finish before the log is read.
        Device.idle();
        assertTrue(ShadowLog.getLogsForTag("MMFileReader").get(0).msg.startsWith("No images to simulate"));
        assertTrue(activity.stores.isEmpty());
    }

    @Test
    public void aDeniedCameraPermissionEndsTheApp() {
        // No permission is granted here, so setup requests CAMERA.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.startCamera(IxsalioActivity.CAMERA_INDEX.BACK);
        // While the permission is pending, startCamera sets no surface listener on the view.
        assertNull(activity.getAutoFitTextView().getSurfaceTextureListener());
        // A denial ends the activity with a toast instead of opening a camera.
        activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Camera permission denied. Shutting down the application", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
