/*
 * Connects a Unity host to the IxsaLio hand-tracking engine and a Camera2 capture wrapper through
 * static methods and shared static state. setContext and setActivity must run before init, which
 * builds the IxsaLio instance, opens the preferences and registers a listener that keeps the
 * latest processed result and ends calibration. Resume and startCameras take either the
 * regular-camera path or the PMD path, depending on pmdActivated. Resume also restores saved
 * background and camera modes if they were stored within the last two hours. Frames reach the
 * engine from the Camera2 object built around it, or from raw bytes passed to postFrame.
 */
package com.ixsalio.unitymanager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Size;
import android.widget.Toast;

import com.ixsalio.IxsaLio;
import com.ixsalio.cameramanager.Camera2;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Every field and entry point is static, so the host can call them without holding an instance;
 * only onRequestPermissionsResult runs on the activity object.
 */
public class UnityBridge extends UnityPlayerActivity {

    static String TAG = "UnityBridge";

    //Frame
    static int previewSizeWidth = 320;
    /**
     * Passed to openCamera, and startRegularCamera refuses to open a camera when either dimension
     * is zero.
     */
    static int previewSizeHeight = 240;
    /**
     * Incremented once per processed frame; init does not reset it.
     */
    static int frame_number = 0;

    //IxsaLio
    private static IxsaLio mano;
    /**
     * Latest result from the frame listener; init sets it to null, so it stays null until the
     * first frame is processed.
     */
    private static IxsaLio mano_to_return;
    /**
     * Picks startPicoFlex over startRegularCamera in startCameras and Resume.
     */
    static boolean pmdActivated = false;
    private static final int PERMISSION_NETWORK_STATE = 1;

    //Context
    static Context context = null;
    static Activity act = null;

    static Camera2 cam2;

    static SharedPreferences sharedpreferences;
    static String LOW_BOUNDARY = "low_boundary";
    static String AE_MODE = "ae_mode";
    static String AF_MODE = "af_mode";
    static String AWB_MODE = "awb_mode";
    static String TIMESTAMP = "timestamp";
    static String CalibrationDataPref = "CalibrationData";
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms; Resume ignores stored calibration values older than this.
     */
    static long MAX_TIME_TO_SAVE_CALIBRATION_VALUES = 2 * 60 * 60 * 1000; // 2 hours
    static String BACKGROUND_MODE = "background_mode";
    static int current_background_mode;


    /**
     * -1 marks a mode as not set; Resume replaces -1 with defaults before applying.
     */
    static int ae_mode = -1;
    static int af_mode = -1;
    static int awb_mode = -1;
    static int number_of_calibrations = 0;

    static String ae_mode_st = "AUTO";
    static String af_mode_st = "AUTO";
    static String awb_mode_st = "AUTO";

    /**
     * Set by Calibrate and cleared by the frame listener once a success or fail flag arrives.
     */
    static boolean isCalibrating = false;
    static boolean isARCore = false;

    static int[] mainFrame;
    static int[] mainFrameBinary;
    /**
     * Camera id, passed as the string "0" or "1" to Camera2; switchCamera toggles it.
     */
    static int currentCamera;

    private static final int IXSALIO_CAMERA_REQUEST_CODE = 1001;


    /**
     * If context or act is still null, it only logs an error and leaves all state unchanged.
     */
    public static void init(String key, int image_format) {

        isARCore = false;
        if (context != null && act != null) {
            mano_to_return = null;
            currentCamera = 0;
            mano = new IxsaLio(key, IxsaLio.MANO_WIDTH, IxsaLio.MANO_HEIGHT, context, IxsaLio.UNITY_ANDROID_PLATFORM, image_format);
            // Resume reads these preferences, so init must run before Resume.
            sharedpreferences = act.getSharedPreferences(CalibrationDataPref, Context.MODE_PRIVATE);
            mano.setFrameListener(new IxsaLio.IxsaLioFrameListener() {
                @Override
                public void onFrameProcessed(IxsaLio data) {
                    mano_to_return = data;
                    frame_number++;
                    // Clearing the flag here ends the calibration that Calibrate started,
                    // whichever way it turned out.
                    if (data.getFlag() == IxsaLio.FLAG_CALIBRATION_SUCCESS || data.getFlag() == IxsaLio.FLAG_CALIBRATION_FAIL)
                        isCalibrating = false;
                }

                @Override
                public void onFrameAvailable(Bitmap frame) {
                    Log.d(TAG, "New frame available");
                }
            });
            mainFrame = null;
            mainFrameBinary = null;
        } else {
            Log.e(TAG, "Init, context and activity were NOT set correctly");
        }
    }

    public static void setContext(Context con) {
        context = con;
    }

    /**
     * Asks for network state and camera together, but only when camera permission is missing; the
     * answer comes back in onRequestPermissionsResult under request code 1001.
     */
    public static void requestPermissions() {
        if (act != null) {

            if (act.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                act.requestPermissions(new String[]{Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA}, IXSALIO_CAMERA_REQUEST_CODE);
            }
        }
    }

    public static void setActivity(Activity activity) {
        act = activity;
    }

    public static void activateARCore(boolean value) {
        Log.d(TAG, "activateARCore ");
        isARCore = value;
    }

    /**
     * Needs cam2, so a regular camera must have been started first; the stored modes are what
     * Resume's restore path overwrites.
     */
    public static void setCameraMode(int ae, int af, int awb, boolean flash_on) {
        cam2.setMode(ae, af, awb, flash_on);
        ae_mode = ae;
        af_mode = af;
        awb_mode = awb;
    }


    public static void setBackgroundMode(int val) {
        mano.setBackgroundMode(val);
    }

    public static void selectHand(int val) {
        mano.selectHand(val);
    }

    /**
     * Pauses processing before closing the camera.
     */
    public static void Pause() {
        if (mano != null) {
            mano.pause();
        }
        if (cam2 != null) {
            cam2.closeCamera();
        }
    }

    public static void Resume() {

        Log.d(TAG, "Resume ");

        Toast.makeText(context, "Resume", Toast.LENGTH_SHORT).show();


        if (!pmdActivated) {
            startRegularCamera();
        } else {
            startPicoFlex();
        }

        // Restoring modes only makes sense once a Camera2 object exists.
        if (cam2 != null) {

            //---------- Get calibration Data ------//
            final long ts = sharedpreferences.getLong(TIMESTAMP, -1);
            int low_b = sharedpreferences.getInt(LOW_BOUNDARY, -1);


            // getLong and getInt return the -1 default when a key was never saved.
            boolean calibrationDataStored = !(ts == -1 || low_b == -1);
            // If values were saved 90 minutes ago, diff is 5,400,000 and they are restored; after
            // 3 hours, 10,800,000 exceeds the limit and they are skipped.
            long diff = System.currentTimeMillis() - ts;
            if (calibrationDataStored && diff <= MAX_TIME_TO_SAVE_CALIBRATION_VALUES) {
                int back_mode = sharedpreferences.getInt(BACKGROUND_MODE, -1);

                // A missing background mode falls back to 0, shown as Normal.
                if (back_mode == -1) {
                    back_mode = 0;
                }

                mano.setBackgroundMode(back_mode);

                String st = "";
                switch (back_mode) {
                    case 0:
                        st = "Normal";
                        break;
                    case 1:
                        st = "Red";
                        break;
                    case 2:
                        st = "Yellow-Blue";
                        break;
                    case 3:
                        st = "Brown Dark-Red";
                        break;
                    case 4:
                        st = "Auto";
                        break;
                    default:
                        st = "Background Mode not found";

                }

                Toast.makeText(context, "Started in " + st + " mode", Toast.LENGTH_SHORT).show();



                af_mode = sharedpreferences.getInt(AF_MODE, -1);
                awb_mode = sharedpreferences.getInt(AWB_MODE, -1);
                ae_mode = sharedpreferences.getInt(AE_MODE, -1);

                // Defaults are ae 3, af 1 and awb 1 when a key is absent.
                if (ae_mode == -1) {
                    ae_mode = 3;
                }

                if (af_mode == -1) {
                    af_mode = 1;
                }

                if (awb_mode == -1) {
                    awb_mode = 1;
                }

                cam2.setInitialModes(ae_mode, af_mode, awb_mode);
            }
        }
    }

    public static IxsaLio getManoData() {
        if (mano_to_return == null) {
            Log.e(TAG, "mano_to_return is null  ");
        }
        return mano_to_return;
    }

    /**
     * Returns the engine's raw RGB frame, or null when it has none; mano must already be built by
     * init.
     */
    public static int[] getFrameInput() {
        if (mano.getFrameRGBRaw() != null) {
            return mano.getFrameRGBRaw();
        }
        return null;
    }

    public static int[] getBinaryFrameInput() {
        if (mano.getFrameBinaryRaw() != null) {
            return mano.getFrameBinaryRaw();
        }
        return null;
    }


    public static void startCameras() {

        if (!pmdActivated) {
            startRegularCamera();
        } else {
            startPicoFlex();
        }

    }

    /**
     * Does not open a camera; it only flags an existing cam2 to use PMD.
     */
    public static void startPicoFlex() {
        Toast.makeText(context, "Switching to PMD", Toast.LENGTH_LONG).show();
        if (cam2 != null)
            cam2.setPMDusage(true);
    }

    public static void startRegularCamera() {

        Log.d(TAG, "Start regular camera");
        // While ARCore is active, no camera is opened here.
        if (!isARCore) {

            Log.d(TAG, "its not ARCore");
            if (mano != null && previewSizeWidth != 0 && previewSizeHeight != 0) {


                // Closing the old camera first keeps Resume or switchCamera from leaving two
                // sessions open.
                if (cam2 != null)
                    cam2.closeCamera();

                // The display's width and height size the view, and currentCamera picks the
                // device.
                cam2 = new Camera2(new Size(
                        act.getWindowManager().getDefaultDisplay().getWidth(),
                        act.getWindowManager().getDefaultDisplay().getHeight()),
                        act,
                        null,
                        mano,
                        String.valueOf(currentCamera));

                cam2.openCamera(previewSizeWidth, previewSizeHeight, String.valueOf(currentCamera));
                cam2.setPMDusage(false);

            } else {
                Toast.makeText(context, "Something is wrong, make sure none of the vbles is null", Toast.LENGTH_LONG).show();
            }
        } else {
            Log.d(TAG, "its ARCore");
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == IXSALIO_CAMERA_REQUEST_CODE) {
            // An interrupted request delivers an empty result array
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "Permissions have been granted");
            } else {
                Log.e(TAG, "Permissions are not granted");
            }
        }
    }

    /**
     * Toggles 0 and 1; any other value is kept as is, then startCameras reopens the camera.
     */
    public static void switchCamera() {
        Log.d(TAG, "Switch camera was called");
        if (cam2 != null)
            cam2.closeCamera();

        if (currentCamera == 0) {
            currentCamera = 1;
            Log.d(TAG, "Switch camera to front camera");
        } else if (currentCamera == 1) {
            currentCamera = 0;
            Log.d(TAG, "Switch camera to back camera");

        }
        startCameras();
    }

    public static void destroy() {
        if (cam2 != null)
            cam2.closeCamera();
    }


    public static void Calibrate() {
        isCalibrating = true;
        mano.calibrate();
    }

    public static boolean isCalibrating() {
        return isCalibrating;
    }

    /**
     * Restarts the cameras so the new PMD choice takes effect at once.
     */
    public static void setPmdUsage(boolean value) {

        pmdActivated = value;
        startCameras();
    }

    public static void setFisheyeUsage(boolean value) {

        Toast.makeText(context, "This feature is not supported yet", Toast.LENGTH_SHORT).show();
    }

    /**
     * values must be non-null, since its length is read before the bytes go to processFrameB.
     */
    public static void postFrame(byte[] values) {
        Log.d(TAG, "Posting frame, size " + values.length);
        mano.processFrameB(values);
    }
}
