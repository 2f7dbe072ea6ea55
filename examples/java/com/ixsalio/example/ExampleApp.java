/*
 * Decodes the folder's images, grants CAMERA and registers cameras "0" and "1", and only then
 * builds the activity. Each phase drives Device helpers and waits by watching app.stores grow, so
 * a phase whose stores never arrive only costs Device.await's ten seconds.
 */
package com.ixsalio.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Size;

import com.ixsalio.IxsalioActivity.CAMERA_INDEX;
import com.ixsalio.picoflexxmanager.Picoflexx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the example app on the images (PNG or JPEG) in a folder:
 * {@code mvn test -Dtest=ExampleApp -Dimages=FOLDER}. The back camera captures each image, then a
 * calibration, then SIMULATE replays them from the app's simulate/ folder; Tango's colour camera
 * sees the first one, a Picoflexx is plugged in, and the camera stops. The app prints all it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    @Test
    public void run() throws IOException {
        // listFiles is null when the path is not a readable directory.
        File[] files = new File(System.getProperty("images", "")).listFiles();
        if (files == null) {
            throw new IllegalArgumentException("-Dimages= names no folder");
        }
        // Sorting by path fixes the capture order and which image counts as first.
        Arrays.sort(files);
        List<Bitmap> images = new ArrayList<>();
        for (File file : files) {
            Bitmap image = BitmapFactory.decodeFile(file.getPath());
            // Files that do not decode are skipped, so images can be shorter than files.
            if (image != null) images.add(image);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Device.addCameras(RuntimeEnvironment.getApplication(), "0", "1");
        ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();

        System.out.println("== The back camera captures each image");
        app.startCamera(CAMERA_INDEX.BACK);
        // The surface comes up only after startCamera has run.
        Device.surfaceAvailable(app.getAutoFitTextView());
        for (Bitmap image : images) capture(app, image);
        System.out.println("== Calibration");
        app.calibrate();
        // With no decoded images, the calibration frames are skipped.
        for (int i = 0; i < 5 && !images.isEmpty(); i++) capture(app, images.get(0));

        System.out.println("== SIMULATE");
        File simulate = new File(app.getFilesDir(), "simulate");
        simulate.mkdirs();
        for (File file : files) Files.copy(file.toPath(), new File(simulate, file.getName()).toPath());
        int before = app.stores.size();
        app.startCamera(CAMERA_INDEX.SIMULATE);
        // Waits for one store per decoded image; await's false result is ignored, so the run goes
        // on.
        Device.await(() -> app.stores.size() == before + images.size());

        System.out.println("== Tango");
        Device.installTango(app);
        System.out.println("started: " + app.startCamera(CAMERA_INDEX.TANGO));
        Device.idle();
        // Eight floats make two points of four values each.
        Device.tangoPoints(0f, 0f, 0.5f, 1f, 0.05f, 0.02f, 0.45f, 1f);
        if (!images.isEmpty()) Device.tangoColorFrame(images.get(0));

        System.out.println("== Picoflexx");
        Device.attachPicoflexx(app, true);
        app.setPicoflexxModes(Picoflexx.OPERATION_MODE_5_45FPS_500, Picoflexx.DEPTH_DATA_MMmode);
        System.out.println("started: " + app.startCamera(CAMERA_INDEX.PICOFLEXX));
        Size resolution = app.getPicoflexxResolution();
        System.out.println("resolution: " + resolution);
        app.stopCamera();
        System.out.println("== Stopped");
    }

    private static void capture(ExampleActivity app, Bitmap image) {
        int before = app.stores.size();
        // With no repeating request, capture returns false and nothing is awaited.
        if (Device.capture(image)) Device.await(() -> app.stores.size() > before);
    }
}
