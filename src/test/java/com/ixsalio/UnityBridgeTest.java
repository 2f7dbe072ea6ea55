/*
 * Drives the static UnityBridge as a Unity game would: set the context and activity, call init
 * with the NV21 format, then exercise permissions, cameras, frames, camera settings, background
 * and hand choice, calibration, and pause and resume. Results are read through the engine data the
 * bridge exposes. Cameras "0" and "1" are registered before each test. Camera frames are awaited
 * by frame number, while frames given to postFrame are checked right after the call. A saved
 * calibration under CalibrationData is applied on Resume only when it is under two hours old.
 */
package com.ixsalio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CaptureRequest;

import com.ixsalio.example.Device;
import com.ixsalio.unitymanager.UnityBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void cameras() {
        // Two cameras, so that switchCamera has another one to go to.
        Device.addCameras(activity, "0", "1");
    }

    private void init() {
        UnityBridge.setContext(activity.getApplicationContext());
        UnityBridge.setActivity(activity);
        UnityBridge.init("", IxsaLio.YUV_FORMAT);
    }

    private static int frames() {
        // The engine data stays null until the first frame, so the helper waits for it before
        // reading the frame number.
        Device.await(() -> UnityBridge.getManoData() != null);
        return UnityBridge.getManoData().getFrameNumber();
    }

    private static void captured(int frame) {
        // Captures one open-hand frame, then waits until the frame counter equals the given number
        // and asserts that it got there.
        assertTrue(Device.capture(Hands.bitmap(Hands.open())));
        assertTrue(Device.await(() -> frames() == frame));
    }

    @Test
    public void aUnityGameDrivesTheEngineAndTheCameras() {
        init();
        // No frame has been processed yet, so there is no engine data.
        assertNull(UnityBridge.getManoData());
        UnityBridge.requestPermissions();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        UnityBridge.startCameras();
        assertEquals("0", Device.runningCamera());
        captured(1);
        assertEquals(1, UnityBridge.getManoData().getNumberHandsFound());
        // (150, 150) lies in the palm. OR-ing 0x0f0f0f tolerates loss in the NV21 round trip.
        assertEquals(Hands.WHITE, UnityBridge.getFrameInput()[150 * 320 + 150] | 0x0f0f0f);
        assertEquals(0xffffffff, UnityBridge.getBinaryFrameInput()[150 * 320 + 150]);
        // Each call moves to the other of the two cameras.
        UnityBridge.switchCamera();
        assertEquals("1", Device.runningCamera());
        UnityBridge.switchCamera();
        assertEquals("0", Device.runningCamera());

        // The last argument, true, turns the torch on in the running request.
        UnityBridge.setCameraMode(CaptureRequest.CONTROL_AE_MODE_OFF, CaptureRequest.CONTROL_AF_MODE_MACRO, CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT, true);
        CaptureRequest request = Device.running();
        assertEquals(CaptureRequest.CONTROL_AE_MODE_OFF, (int) request.get(CaptureRequest.CONTROL_AE_MODE));
        assertEquals(CaptureRequest.CONTROL_AF_MODE_MACRO, (int) request.get(CaptureRequest.CONTROL_AF_MODE));
        assertEquals(CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT, (int) request.get(CaptureRequest.CONTROL_AWB_MODE));
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) request.get(CaptureRequest.FLASH_MODE));

        // With PMD use on, a camera frame does not reach the engine, so the count stays at 1.
        // Turning it off lets the next capture make frame 2.
        UnityBridge.setPmdUsage(true);
        assertEquals("Switching to PMD", ShadowToast.getTextOfLatestToast());
        assertTrue(Device.capture(Hands.bitmap(Hands.open())));
        assertEquals(1, frames());
        UnityBridge.setPmdUsage(false);
        captured(2);

        UnityBridge.setBackgroundMode(IxsaLio.BACKGROUND_NORMAL_REVERT);
        UnityBridge.selectHand(IxsaLio.LEFT_HAND);
        // The posted frame is frame 3 and carries the new background and hand settings. In revert
        // mode the dark fist on white is found 100 wide.
        UnityBridge.postFrame(Hands.nv21(Hands.frame(false, 120, Hands.BLACK, Hands.WHITE)));
        IxsaLio data = UnityBridge.getManoData();
        assertEquals(3, data.getFrameNumber());
        assertEquals(IxsaLio.BACKGROUND_NORMAL_REVERT, data.getBackgroundMode());
        assertEquals(IxsaLio.LEFT_HAND, data.getHand());
        assertEquals(100f, data.getWidth(), 0);

        UnityBridge.setFisheyeUsage(true);
        assertEquals("This feature is not supported yet", ShadowToast.getTextOfLatestToast());
        // Pause stops the camera. With ARCore activated, startCameras then opens none.
        UnityBridge.Pause();
        assertNull(Device.runningCamera());
        UnityBridge.activateARCore(true);
        UnityBridge.startCameras();
        assertNull(Device.runningCamera());
    }

    @Test
    public void aCalibrationIsSavedAndAppliedOnResume() {
        init();
        // Calibration mode stays on until the five frames are processed.
        UnityBridge.Calibrate();
        assertTrue(UnityBridge.isCalibrating());
        for (int i = 0; i < 5; i++) UnityBridge.postFrame(Hands.nv21(Hands.frame(true, 120, Hands.SKIN, Hands.GREY)));
        assertEquals(IxsaLio.FLAG_CALIBRATION_SUCCESS, UnityBridge.getManoData().getFlag());
        assertFalse(UnityBridge.isCalibrating());
        assertEquals(0x28, activity.getSharedPreferences("CalibrationData", Context.MODE_PRIVATE).getInt("low_boundary", -1));

        // Resume applies the fresh calibration and starts the camera in the mode and request
        // values checked below.
        UnityBridge.Resume();
        assertEquals("Started in Normal mode", ShadowToast.getTextOfLatestToast());
        CaptureRequest request = Device.running();
        assertEquals(3, (int) request.get(CaptureRequest.CONTROL_AE_MODE));
        assertEquals(1, (int) request.get(CaptureRequest.CONTROL_AF_MODE));
        assertEquals(1, (int) request.get(CaptureRequest.CONTROL_AWB_MODE));
        UnityBridge.destroy();
        assertNull(Device.runningCamera());
    }

    @Test
    public void savedCalibrationsAreAppliedForTwoHours() {
        long hour = 60 * 60 * 1000, now = System.currentTimeMillis();
        // The two ages lie one minute inside and one minute outside two hours.
        for (long age : new long[]{2 * hour - 60000, 2 * hour + 60000}) {
            init();
            // The saved values are committed before Resume reads them.
            activity.getSharedPreferences("CalibrationData", Context.MODE_PRIVATE).edit()
                    .putInt("low_boundary", 40).putInt("background_mode", IxsaLio.BACKGROUND_YELLOW)
                    .putInt("ae_mode", 0).putLong("timestamp", now - age).commit();
            UnityBridge.Resume();
            boolean applied = age < 2 * hour;
            assertEquals(applied ? "Started in Yellow-Blue mode" : "Resume", ShadowToast.getTextOfLatestToast());
            UnityBridge.postFrame(Hands.nv21(Hands.open()));
            assertEquals(applied ? IxsaLio.BACKGROUND_YELLOW : IxsaLio.BACKGROUND_NORMAL, UnityBridge.getManoData().getBackgroundMode());
            if (applied) {
                assertEquals(0, (int) Device.running().get(CaptureRequest.CONTROL_AE_MODE));
                assertEquals(1, (int) Device.running().get(CaptureRequest.CONTROL_AWB_MODE));
            }
            // Pausing stops the camera, so the next init starts with no camera running.
            UnityBridge.Pause();
        }
    }

    @Test
    public void initWithoutContextAndActivityOnlyLogs() {
        // With a null context and activity, init only logs. The test checks this through the
        // latest log entry under the UnityBridge tag.
        UnityBridge.setContext(null);
        UnityBridge.setActivity(null);
        UnityBridge.init("", IxsaLio.YUV_FORMAT);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityBridge");
        assertEquals("Init, context and activity were NOT set correctly", logs.get(logs.size() - 1).msg);
    }
}
