/*
 * Builds the file list once on the calling thread and queues one task per file on its own
 * CameraThread. Decoding, scaling and processFrameI all run inside each task, and onFinished logs
 * the file's name. The queue order is the sorted name order, so this is the order the engine
 * receives frames in.
 */
package com.ixsalio.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ixsalio.IxsaLio;
import com.ixsalio.cameramanager.CameraThread;

import java.io.File;
import java.util.Arrays;

/**
 * Replays the image files (PNG or JPEG) in the app's files folder simulate/ through the engine, in
 * name order, each scaled to the engine's frame size and processed as ARGB pixels in one
 * CameraThread task.
 */
public class MMFileReader {
    private static final String TAG = "MMFileReader";
    private static final String SIMULATE_FOLDER = "simulate";

    private final IxsaLio mano;
    private final Context context;
    private final Activity activity;
    private final CameraThread cameraThread = new CameraThread();

    public MMFileReader(IxsaLio mano, Context context, Activity activity) {
        this.mano = mano;
        this.context = context;
        this.activity = activity;
    }

    public void processImages() {
        File folder = new File(context.getFilesDir(), SIMULATE_FOLDER);
        File[] files = folder.listFiles();
        // listFiles returns null when the folder is missing. In that case, as with an empty
        // folder, no task is queued.
        if (files == null || files.length == 0) {
            Log.i(TAG, "No images to simulate in " + folder);
            return;
        }
        // File sorts by path text, so "10.png" comes before "2.png".
        Arrays.sort(files);
        for (final File file : files) {
            cameraThread.fire(activity, new CameraThread.Task() {
                @Override
                public void onProcess() {
                    Bitmap image = BitmapFactory.decodeFile(file.getPath());
                    // A file that does not decode is logged and skipped without reaching
                    // processFrameI.
                    if (image == null) {
                        Log.e(TAG, "Not an image: " + file);
                        return;
                    }
                    int width = mano.getVisualizationInfo().getWidth(), height = mano.getVisualizationInfo().getHeight();
                    int[] pixels = new int[width * height];
                    // The image is stretched to the exact engine size whatever its aspect ratio.
                    // getPixels with stride width fills pixels row by row as ARGB ints.
                    Bitmap.createScaledBitmap(image, width, height, true).getPixels(pixels, 0, width, 0, 0, width, height);
                    mano.processFrameI(pixels);
                }

                @Override
                public void onFinished() {
                    Log.d(TAG, "Simulated " + file.getName());
                }
            });
        }
    }
}
