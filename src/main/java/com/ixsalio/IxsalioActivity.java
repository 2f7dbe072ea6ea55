package com.ixsalio;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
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
import com.ixsalio.handdetails.HandInfo;
import com.ixsalio.handdetails.Point3f;
import com.ixsalio.picoflexxmanager.Picoflexx;
import com.ixsalio.tangomanager.TangoBridge;
import com.ixsalio.utils.MMFileReader;

/**
 * The IxsalioActivity class helps the user to manage the Ixsalio Bridge for all the actions needed to approve permissions, react to type of cams etc
 *
 * Base activity that owns the IxsaLio engine and switches between back, front, Tango, Picoflexx
 * and simulated input. Subclasses supply the key and receive each processed frame as a
 * IxsalioStore on the UI thread.
 */
public abstract class IxsalioActivity extends Activity {
    /** Cameras of the cellphone and their indexes*/
    public enum CAMERA_INDEX {
        BACK,
        FRONT,
        TANGO,
        PICOFLEXX,
        SIMULATE
    }

    int IXSALIO_CAMERA_REQUEST_CODE = 10;
    /*ixsalio*/
    private String ixsalioKey;
    private IxsaLio mano;
    private Camera2 cam2;
    private AutoFitTextureView mTextureView;
    /** Tango cameras */
    TangoBridge mTangoProcess;
    /** Picoflexx camera */
    Picoflexx picoflexx;
    /** Ixsalio TAG */
    private String TAG = "IxsalioActivity";
    private int pico_op_mode, pico_mano_mode;
    private boolean permissions_approved = false;
    private MMFileReader fileReader;
    private CAMERA_INDEX index;

    protected abstract String getIxsalioKey();

    protected abstract AutoFitTextureView getAutoFitTextView();

    protected abstract void onIxsalioStoreUpdated(IxsalioStore store);

    protected abstract void onTangoFrameAvailable(Bitmap frame);

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Engine setup runs before the permission check, so mano, the Tango bridge and the file
        // reader exist even if the user later denies the camera.
        performOnCreate();

        /// Ask user for camera permission
        // The runtime check is made only from API 23. permissions_approved turns true only here or
        // in onRequestPermissionsResult, and openRegularCam opens nothing while it is false.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives asynchronously in onRequestPermissionsResult. Until then
                // permissions_approved stays false, and openRegularCam starts nothing.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, IXSALIO_CAMERA_REQUEST_CODE);
            } else{
                permissions_approved = true;
            }
        } else {
            permissions_approved = true;
        }
    }

    /**
     * Class initalizer
     */
    private void performOnCreate(){
        Log.i(TAG, "Application is running");
        ixsalioKey = getIxsalioKey();
        Log.i(TAG, "Application is running");
        mano = new IxsaLio(ixsalioKey, IxsaLio.MANO_WIDTH, IxsaLio.MANO_HEIGHT, this, "ANDROID", IxsaLio.YUV_FORMAT);
        mTangoProcess = new TangoBridge(getApplicationContext(), this, mano);
        picoflexx = new Picoflexx();
        mano.setFrameListener(new IxsaLio.IxsaLioFrameListener() {
            @Override
            public void onFrameProcessed(final IxsaLio data) {
                if (data!=null){
                    // The store is built on the calling thread, so the UI thread only receives the
                    // finished snapshot.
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
            public void onFrameAvailable(Bitmap data) {
                // Unlike onFrameProcessed, this is not posted to the UI thread. The subclass
                // receives the frame on whatever thread the engine calls from.
                onTangoFrameAvailable(data);
            }
        });
        fileReader = new MMFileReader(mano, this, this);
    }


    /**
     * This is the method the update the data whenever the Ixsalio SDK has detected a change in the video_drawer data.
     *
     * A fresh store is built for every frame. Null entries in the hands array are skipped, so the
     * store holds only present hands, in array order. Normalized x and y are scaled to screen
     * pixels and z is left as is. For example, a palm x of 0.5 on a 1080-pixel-wide screen becomes
     * 540.
     *
     * @param mano Incoming data form the Ixsalio SDK
     */
    private IxsalioStore updateStore(IxsaLio mano){
        Log.d(TAG, "update store, number of hands "+mano.getHandsArray().length);
        IxsalioStore store = new IxsalioStore();
        for (int i = 0; i < mano.getHandsArray().length ; i++) {
            if (mano.getHandsArray()[i]!=null) {
                Log.d(TAG, "Setting up hand with index "+i);
                HandInfo hand_info = mano.getHandsArray()[i];
                Hand hand = new Hand(getScreenSize().x, getScreenSize().y);
                // Scale the normalized coordinates to screen size
                hand_info.getTrackingInfo().getBounding_box().getTopLeft().x = hand_info.getTrackingInfo().getBounding_box().getTopLeft().x * getScreenSize().x;
                hand_info.getTrackingInfo().getBounding_box().getTopLeft().y = hand_info.getTrackingInfo().getBounding_box().getTopLeft().y * getScreenSize().y;
                hand.setBoundingBox(hand_info.getTrackingInfo().getBounding_box());
                hand.setPalmCenter(new Point3f(hand_info.getTrackingInfo().getPalmCenter().x * getScreenSize().x,hand_info.getTrackingInfo().getPalmCenter().y * getScreenSize().y,hand_info.getTrackingInfo().getPalmCenter().z));
                hand.setContourPoints(hand_info.getTrackingInfo().getContourPoints());
                hand.setInnerPoints(hand_info.getTrackingInfo().getInnerPoints());
                hand.setFingers(hand_info.getTrackingInfo().getFingertips());
                hand.setJoints(hand_info.getTrackingInfo().getJoints());
                hand.setRelativeDepth(hand_info.getTrackingInfo().getRelativeDepth());
                hand.setManoClass(hand_info.getGestureInfo().getManoClass());
                hand.setManoGestureContinuous(hand_info.getGestureInfo().getManoGestureContinuous());
                hand.setManoGestureTrigger(hand_info.getGestureInfo().getManoGestureTrigger());
                hand.setState(hand_info.getGestureInfo().getState());
                hand.setContiniousGestureText(hand_info.getGestureInfo().getManoGestureContinuousText());
                hand.setManoGestureTriggerText(hand_info.getGestureInfo().getManoGestureTriggerText());
                hand.setManoClassText(hand_info.getGestureInfo().getManoClassText());
                hand.setHandText(hand_info.getHandText());
                hand.setWarningText(hand_info.getWarningText());
                hand.setRotation(hand_info.getTrackingInfo().getRotation());

                //Set The hand in the hand store
                store.setHand(hand);
            } else{
                Log.d(TAG, "NULL hand with index "+i);
            }
        }

        store.setRgbImage(mano.getVisualizationInfo().getFrame_rgb());
        store.setHQRgbImage(mano.getVisualizationInfo().getHQFrame());
        store.setBwImageResized(mano.getVisualizationInfo().getFrame_binary());
        store.setBwImage(mano.getVisualizationInfo().getFrame_binary());

        store.setFlag(mano.flag);
        store.setVersion(mano.getVersion());
        store.setCurrentBackground(mano.current_background);
        store.setFrameHeight(mano.getVisualizationInfo().getHeight());
        store.setFrameWidth(mano.getVisualizationInfo().getWidth());
        store.setFrame_number(mano.frame_number);
        store.setFlagText(mano.getFlagText());

        return store;
    }

    /**
     * Selects the background mode used by the tracking algorithm.
     *
     * @param value the background mode
     */
    public void setBackgroundMode(int value){
        mano.setBackgroundMode(value);
    }

    /**
     * Any running regular camera, and Tango, is stopped first. Returns true only when Tango or Picoflexx
     * opened. BACK, FRONT and SIMULATE return false, and so does a depth camera that fell back to
     * the regular one.
     *
     * @param new_index camera to open.
     */
    public boolean startCamera(CAMERA_INDEX new_index){
        boolean result = false;
        if (cam2 != null)
            cam2.closeCamera();
        mTangoProcess.onPause();
        // Only a successful Tango or Picoflexx open returns true. The BACK/FRONT path leaves
        // result false even when the camera opens.
        if (new_index == CAMERA_INDEX.BACK || new_index == CAMERA_INDEX.FRONT) {
            Log.d(TAG, "Regular Cameras");
            // index is set before openRegularCam because that method reads it and resets anything
            // other than BACK or FRONT to BACK.
            index = new_index;
            picoflexx.Pause();
            openRegularCam();
        } else if (new_index == CAMERA_INDEX.TANGO || new_index == CAMERA_INDEX.PICOFLEXX) {
            Log.d(TAG, "Depth Cameras");
            if (new_index == CAMERA_INDEX.TANGO) {
                if (mTangoProcess.openCamera()){
                    Log.d(TAG, "Starting Tango");
                    index = new_index;
                    result = true;
                } else {
                    Log.e(TAG, "TANGO COULD NOT BE OPENNED");
                    Toast.makeText(this, "Tango is not supported in this device", Toast.LENGTH_SHORT).show();
                    // On failure index keeps its previous value, so openRegularCam turns it into
                    // BACK unless it was already BACK or FRONT.
                    openRegularCam();
                }
            }

            if (new_index == CAMERA_INDEX.PICOFLEXX) {
                Log.d(TAG, "Request to start Picoflexx with modes " + pico_op_mode + ", " + pico_mano_mode);
                picoflexx.initialize(getApplicationContext(),this,ixsalioKey,mano,"ANDROID");
                // Paused right after initialize and before openCamera. The modes come from
                // setPicoflexxModes and are 0 if that was never called.
                // Picoflexx is paused before reopening, so a camera already running is stopped
                // before the new modes are applied.
                picoflexx.Pause();
                if (picoflexx.openCamera(pico_op_mode, pico_mano_mode)) {
                    Log.d(TAG, "StartED Picoflexx with modes " + pico_op_mode + ", " + pico_mano_mode);
                    index = new_index;
                    result = true;
                } else{
                    Log.e(TAG, "PICOFLEXX COULD NOT BE OPENNED");
                    Toast.makeText(this, "Picoflexx is not connected to this device", Toast.LENGTH_SHORT).show();
                    openRegularCam();
                }
            }
        } else if (new_index == CAMERA_INDEX.SIMULATE){
            Log.i(TAG, "Simulation is on");
            Log.i(TAG, "Simulation IxsaLio instance being re-instanciated again");
            // Calls made after this, such as calibrate or setBackgroundMode, act on this new
            // instance.
            IxsaLio.IxsaLioFrameListener listener = mano.getFrameListener();
            mano = new IxsaLio(ixsalioKey, IxsaLio.MANO_WIDTH, IxsaLio.MANO_HEIGHT, this, "ANDROID", IxsaLio.RGB_FORMAT);
            mano.setFrameListener(listener);
            fileReader = new MMFileReader(mano, this, this);
            index = new_index;
            fileReader.processImages();
        }
        return result;
    }

    /**
     * setPicoflexxModes sets the parameters used when the PICOFLEXX camera is opened
     * Only takes effect on the next startCamera(PICOFLEXX).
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
    private boolean openRegularCam(){
        Log.d(TAG, "Starting regular camera "+ index);
        // Without the permission nothing starts and false is returned. startCamera does not look
        // at this result.
        if (permissions_approved) {
            Log.d(TAG, "Permissions approved ");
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
        }  else Log.d(TAG, "not approved ");

        // Reports whether permission was granted, not whether a camera actually opened.
        return permissions_approved;
    }

    /**
     * activates the calibrate process of the IxsaLio engine
     */
    public void calibrate(){
        mano.calibrate();
    }

    /**
     * Sets the hand to be utilized in the gestures detection.
     *
     * @param hand hand selection value passed to the IxsaLio engine
     */
    public void changeHand(int hand){
        mano.selectHand(hand);
    }

    /**
     * interrupt camera process
     * Only the depth source recorded in index is paused. A regular camera is stopped whenever one
     * exists.
     */
    public void stopCamera() {
        if (cam2 != null)
            cam2.closeCamera();
        if (index == CAMERA_INDEX.TANGO)
            mTangoProcess.onPause();
        if (index == CAMERA_INDEX.PICOFLEXX)
            picoflexx.Pause();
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
        if (requestCode == IXSALIO_CAMERA_REQUEST_CODE) {
            // A grant is rechecked before the flag is set. A denial finishes the activity.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    return;
                // Granting opens no camera. startCamera has to be called again once this flag
                // is true.
                permissions_approved = true;
            } else {
                Toast.makeText(this, "Camera permission denied. Shutting down the application", Toast.LENGTH_LONG).show();
                // Denial ends the activity, so no camera path runs without permission.
                finish();
            }
        }
    }

    /**
     * Returns the size of the default display
     * Queried on every call, so a size change between frames changes the scale used in
     * updateStore.
     */
    private Point getScreenSize(){
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * onPause method
     */
    @Override
    public void onPause(){
        // Unlike stopCamera, this also pauses the engine itself.
        // The engine is paused first, then the camera sources are stopped, and super.onPause is
        // called last.
        if (mano != null) mano.pause();
        if (cam2 != null) cam2.closeCamera();
        if (index == CAMERA_INDEX.TANGO)
            mTangoProcess.onPause();
        if (index == CAMERA_INDEX.PICOFLEXX)
            picoflexx.Pause();
        super.onPause();
    }

    public void displayRGBTangoImage(boolean val){
        Log.i("ManoActivity", "SET produceRGBImage");
        mTangoProcess.setProduceRGBImage(val);
    }


}
