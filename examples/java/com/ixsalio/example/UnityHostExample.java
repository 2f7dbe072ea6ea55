/*
 * Decodes each image, scales it to 320 x 240 and posts it as NV21, which is 320 * 240 * 3 / 2 =
 * 115200 bytes, the length processFrameB needs for YUV at that size. After each post, print reads
 * UnityBridge.getManoData. The first decoded image is then reused for calibration and for one real
 * camera capture, and completion is detected by counting log lines.
 */
package com.ixsalio.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixsalio.IxsaLio;
import com.ixsalio.unitymanager.UnityBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/**
 * A Unity host on the images (PNG or JPEG) in a folder:
 * {@code mvn test -Dtest=UnityHostExample -Dimages=FOLDER}. It calls UnityBridge's static methods
 * as Unity's scripts would, posts each image's bytes (NV21, 320 x 240) and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        File[] files = new File(System.getProperty("images", "")).listFiles();
        if (files == null) {
            throw new IllegalArgumentException("-Dimages= names no folder");
        }
        Arrays.sort(files);
        UnityBridge player = Robolectric.buildActivity(UnityBridge.class).setup().get();
        // The grant is in place before requestPermissions and startCameras run.
        shadowOf(player.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Device.addCameras(player, "0", "1");

        // Context and activity are set before init, so init and the camera calls can use them.
        UnityBridge.setContext(player.getApplicationContext());
        UnityBridge.setActivity(player);
        UnityBridge.init(System.getProperty("key", ""), IxsaLio.YUV_FORMAT);
        UnityBridge.requestPermissions();
        UnityBridge.startCameras();
        Bitmap first = null;
        for (File file : files) {
            Bitmap image = BitmapFactory.decodeFile(file.getPath());
            if (image == null) continue;
            image = Bitmap.createScaledBitmap(image, 320, 240, true);
            // Keeps the first image that decoded, not the first file.
            first = first == null ? image : first;
            UnityBridge.postFrame(Device.nv21(image));
            print(file.getName());
        }
        // Without any decoded image, there is nothing to calibrate with or capture.
        if (first == null) return;

        UnityBridge.Calibrate();
        byte[] nv21 = Device.nv21(first);
        // Posts the same frame five times while calibration runs.
        for (int i = 0; i < 5; i++) UnityBridge.postFrame(nv21);
        print("calibrating: " + UnityBridge.isCalibrating());
        UnityBridge.setBackgroundMode(IxsaLio.BACKGROUND_AUTO);
        UnityBridge.switchCamera();
        System.out.println("camera " + Device.runningCamera() + " captures the first image");
        // The engine finishes the frame on the camera's thread; its callback logs it, then hands it on.
        int processed = ShadowLog.getLogsForTag("OnProcessFrameCallback").size();
        Device.capture(first);
        Device.await(() -> ShadowLog.getLogsForTag("OnProcessFrameCallback").size() > processed);
        print("camera frame");
        UnityBridge.Pause();
        UnityBridge.Resume();
        // getTextOfLatestToast is null if no toast was shown.
        System.out.println("resumed: " + ShadowToast.getTextOfLatestToast() + ", camera " + Device.runningCamera());
        UnityBridge.destroy();
    }

    private static void print(String what) {
        IxsaLio data = UnityBridge.getManoData();
        // Counts fingertips as the float array's length halved.
        System.out.println(what + ": " + data.getFlagText() + ", " + data.getNumberHandsFound() + " hand(s), box ("
                + data.getTopLeftX() + ", " + data.getTopLeftY() + ") " + data.getWidth() + "x" + data.getHeight()
                + ", palm (" + data.getPalmCenterX() + ", " + data.getPalmCenterY() + "), " + data.getFingerTips().length / 2
                + " fingertips, " + data.getStringContGesture() + "\n  " + data);
    }
}
