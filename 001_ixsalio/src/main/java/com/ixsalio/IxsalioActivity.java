package com.ixsalio;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixsalio.cameramanager.AutoFitTextureView;
import com.ixsalio.cameramanager.Camera2;
import com.ixsalio.picoflexxmanager.Picoflexx;
import com.ixsalio.tangomanager.TangoBridge;

/**
 * The IxsalioActivity class helps the user to manage the Ixsalio Bridge for all the actions needed to approve permissions, react to type of cams etc
 */

public abstract class IxsalioActivity extends Activity {
    private static final int PERMISSION_REQUEST_CAMERA = 1001;
    private Point screenSize;
    /*ixsalio*/
    private String ixsalioKey;
    private boolean permissions_approved = false;

    /** Cameras of the cellphone and their indexes*/
    private IxsaLio mano;
    private Camera2 cam2;
    private AutoFitTextureView mTextureView;

    public enum CAMERA_INDEX {BACK, FRONT, TANGO, PICOFLEXX}

    private CAMERA_INDEX index;
    private int pico_op_mode;
    private int pico_mano_mode;

    /** Tango cameras */
    TangoBridge mTangoProcess;

    /** Picoflexx camera */
    Picoflexx picoflexx;

    /** Ixsalio TAG */
    private String TAG = "IxsalioActivity";

    protected abstract String getIxsalioKey();

    protected abstract AutoFitTextureView getAutoFitTextView();

    protected abstract void onTangoFrameAvailable(final Bitmap bitmap);

    protected abstract void onIxsalioStoreUpdated(IxsalioStore ixsalioStore);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the permission request, so the engine, Tango and Picoflexx objects exist
        // even while the camera permission is still pending or is later denied.
        performOnCreate();
        // The runtime check is made only from API 23. permissions_approved turns true only here or
        // in onRequestPermissionsResult, and openRegularCam opens nothing while it is false.
        if (Build.VERSION.SDK_INT >= 23) {

            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
            } else {
                permissions_approved = true;
            }
        }
    }

    /**
     * Class initalizer
     */
    private void performOnCreate() {
        Log.i(TAG, "Application is running");
        screenSize = getScreenSize();
        ixsalioKey = getIxsalioKey();
        mano = new IxsaLio(ixsalioKey, 320, 240, this, "ANDROID", 1);

        mTangoProcess = new TangoBridge(getApplicationContext(), this, mano);

        picoflexx = new Picoflexx(getApplicationContext(), this, ixsalioKey, mano);

        mano.setFrameListener(new IxsaLio.IxsaLioFrameListener() {
            @Override
            public void onFrameProcessed(final IxsaLio data) {
                if (data != null) {
                    // The store is built on the callback's thread before posting, so each posted
                    // Runnable holds its own store.
                    final IxsalioStore store = updateStore(data);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onIxsalioStoreUpdated(store);
                        }
                    });
                }
            }

            @Override
            public void onFrameAvailable(final Bitmap frame) {
                // Unlike onFrameProcessed, this is not posted to the UI thread. The subclass
                // receives the frame on whatever thread the engine calls from.
                IxsalioActivity.this.onTangoFrameAvailable(frame);

            }
        });
    }

    /**
     * This is the method the update the data whenever the Ixsalio SDK has detected a change in the video_drawer data.
     *
     * @param mano Incoming data form the Ixsalio SDK
     */
    private IxsalioStore updateStore(IxsaLio mano) {
        IxsalioStore store = new IxsalioStore();
        Hand hand = new Hand(screenSize.x, screenSize.y);
        Rect boundongBox = new Rect();
        // Top and left treat the engine values as fractions of the screen size, but height and
        // width are added without scaling. For example, top_left_y 0.25 on a 1920 px screen gives
        // top 480, and a height of 300 then gives bottom 780.
        boundongBox.top = (int) ((mano.top_left_y * screenSize.y));

        boundongBox.left = (int) (mano.top_left_x * screenSize.x);
        boundongBox.bottom = (int) ((boundongBox.top + mano.height));
        boundongBox.right = (int) ((boundongBox.left + mano.width));

        hand.setBoundingBox(boundongBox);
        // The palm centre is scaled the same way: palm_center_x 0.5 on a 1080 px wide screen gives
        // x 540.
        hand.setPalmCenter(new Point((int) (mano.palm_center_x * screenSize.x), (int) (mano.palm_center_y * screenSize.y)));
        hand.setBinaryImage(mano.binary_raw);
        hand.setContourPoints(mano.contour_points);
        hand.setInnerPoints(mano.inner_points);
        hand.setFingers(mano.fingertips);
        hand.setRelativeDepth(mano.getRelativeDepth());
        hand.setManoClass(mano.getManoClass());
        hand.setManoGestureContinuous(mano.mano_gesture_continuous);
        hand.setManoGestureTrigger(mano.mano_gesture_trigger);
        hand.setState(mano.state);
        hand.setContiniousGestureText(mano.getStringContGesture());
        hand.setManoClassText(mano.getStringManoClass());
        hand.setRotation(mano.rotation);
        // Each store gets exactly one Hand per processed frame.
        store.setHand(hand);


        store.setRgbImage(mano.frame_rgb_raw);
        store.setBwImageResized(mano.debug_raw);
        store.setBwImage(mano.frame_binary_raw);

        store.setFlag(mano.flag);
        store.setVersion(mano.getVersion());
        store.setCurrentBackground(mano.current_background);
        store.setFrameHeight(mano.frame_height);
        store.setFrameWidth(mano.frame_width);
        store.setFrame_number(mano.frame_number);
        store.setFlagText(mano.getFlagText());

        return store;
    }

    public void setBackgroundMode(int value) {
        mano.setBackgroundMode(value);
    }

    /**
     * @param new_index camera to open.
     */
    public boolean startCamera(CAMERA_INDEX new_index) {
        boolean result = false;

        if (cam2 != null) {
            cam2.closeCamera();
        }
        // Only a successful Tango or Picoflexx open returns true. The BACK/FRONT path leaves
        // result false even when the camera opens.
        if (new_index != CAMERA_INDEX.TANGO && new_index != CAMERA_INDEX.PICOFLEXX) {
            index = new_index;
            openRegularCam();
        } else {
            if (cam2 != null) {
                cam2.closeCamera();
            }
            if (new_index == CAMERA_INDEX.TANGO) {
                if (mTangoProcess.openCamera()) {
                    Log.d(TAG, "Starting Tango");
                    index = new_index;
                    result = true;
                } else {
                    Log.e(TAG, "TANGO COULD NOT BE OPENNED");
                    Toast.makeText(this, "Tango is not supported in this device", Toast.LENGTH_SHORT).show();
                    // On failure index is left unchanged, so openRegularCam reuses the previous
                    // choice and falls back to BACK if that was not BACK or FRONT.
                    openRegularCam();
                }
            }

            if (new_index == CAMERA_INDEX.PICOFLEXX) {
                Log.d(TAG, "Request to start Picoflexx with modes " + pico_op_mode + ", " + pico_mano_mode);
                // Picoflexx is paused before reopening, so a camera already running is stopped
                // before the new modes are applied.
                picoflexx.Pause();
                // Uses the modes from setPicoflexxModes. Both stay 0 if that was never called.
                if (picoflexx.openCamera(pico_op_mode, pico_mano_mode)) {
                    Log.d(TAG, "StartED Picoflexx with modes " + pico_op_mode + ", " + pico_mano_mode);
                    index = new_index;
                    result = true;
                } else {
                    Log.e(TAG, "PICOFLEXX COULD NOT BE OPENNED");
                    Toast.makeText(this, "Picoflexx is not connected to this device", Toast.LENGTH_SHORT).show();
                    openRegularCam();
                }
            }
        }
        return result;
    }

    /**
     * setPicoflexxModes sets the parameters used when the PICOFLEXX camera is opened
     * @param pico_op_mode operation mode of the pico camera.
     * @param pico_mano_mode ixsalio mode of the pico camera.
     */
    public void setPicoflexxModes(int pico_op_mode, int pico_mano_mode) {
        this.pico_mano_mode = pico_mano_mode;
        this.pico_op_mode= pico_op_mode;
    }
    public Size getPicoflexxResolution(){
        return picoflexx.getResolution();
    }
    /**
     * default camera method of Android and raw camera
     */
    private boolean openRegularCam() {
        Log.d(TAG, "Starting regular camera " + this.index);
        if (this.permissions_approved) {
            this.mTextureView = getAutoFitTextView();
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int w = size.x;
            int h = size.y;
            // This also covers a null index on the first call, so the camera id below always comes
            // from BACK or FRONT.
            if (index != CAMERA_INDEX.BACK && index != CAMERA_INDEX.FRONT) {
                index = CAMERA_INDEX.BACK;
            }
            // With a texture view, the view is stretched to the full display and Camera2 is only
            // constructed here. Without one, openCamera is called directly.
            if (mTextureView != null) {
                ViewGroup.LayoutParams p = mTextureView.getLayoutParams();
                p.width = w;
                p.height = h;
                mTextureView.setLayoutParams(p);
                // The camera id is the enum ordinal as text: BACK gives "0" and FRONT gives "1".
                cam2 = new Camera2(new Size(w, h), this, mTextureView, mano, String.valueOf(index.ordinal()));
            } else {
                cam2 = new Camera2(new Size(w, h), this, mTextureView, mano, String.valueOf(index.ordinal()));
                cam2.openCamera(w, h, String.valueOf(index.ordinal()));
            }
        } else {
            Log.d(TAG, "not approved ");
        }
        // Reports whether permission was granted, not whether a camera actually opened.
        return this.permissions_approved;
    }

    /**
     * activates the calibrate process of the IxsaLio engine
     */
    public void calibrate() {
        mano.calibrate();
    }

    /**
     * Sets the hand to be utilized in the gestures detection.
     *
     * @param hand hand selection value passed to the IxsaLio engine
     */
    public void changeHand(int hand) {
        mano.selectHand(hand);
    }

    /**
     * interrupt camera process
     */
    public void stopCamera() {
        if (cam2 != null) {
            cam2.closeCamera();
        }
        // Tango and Picoflexx are paused only when they are the active source. cam2 is closed
        // regardless.
        if (index == CAMERA_INDEX.TANGO) {
            mTangoProcess.onPause();
        }
        if (index == CAMERA_INDEX.PICOFLEXX) {
            picoflexx.Pause();
        }
    }

    /**
     * onRequestPermissionsResult detects when the permissions are approved
     * @param requestCode int camera permission code
     * @param permissions String variable with the permission to use
     * @param grantResults code result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_REQUEST_CAMERA:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Grant results are checked again against the live permission state before the
                    // flag is set.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    // Granting opens no camera. startCamera has to be called again once this flag
                    // is true.
                    this.permissions_approved = true;


                } else {
                    Toast.makeText(this, "Camera permission denied. Shutting down the application", Toast.LENGTH_LONG).show();
                    // Denial ends the activity, so no camera path runs without permission.
                    finish();

                }
                break;
        }
    }

    /**
     * Returns the size of the default display
     */
    private Point getScreenSize() {

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size;

    }

    /**
     * onPause method
     */
    @Override
    public void onPause() {
        // The engine is paused first, then the camera sources are stopped, and super.onPause is
        // called last.
        if (mano != null) {
            mano.pause();
        }
        if (cam2 != null) {
            cam2.closeCamera();
        }
        if (index == CAMERA_INDEX.TANGO) {
            this.mTangoProcess.onPause();
        }
        if (index == CAMERA_INDEX.PICOFLEXX) {
            picoflexx.Pause();
        }

        super.onPause();

    }

}
