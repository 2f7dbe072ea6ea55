package com.ixsalio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ixsalio.handdetails.HandInfo;
import com.ixsalio.handdetails.VisualizationInfo;

/**The IxsaLio class is the core class of the library is responsible for loading the IxsaLio library, processing the frame and send back the results*/
/**
 * Java side of the native ixsalio library. Native methods do the processing, and the Java
 * fields hold the latest frame's results, read through the getters and passed to the listener in
 * processFrameCallback.
 */
public final class IxsaLio {

    public static final int WIDTH_DEFAULT = 320;
    public static final int HEIGHT_DEFAULT = 240;
    // IXSALIO FRAME SIZE 
    public static final int MANO_HEIGHT = 240;
    public static final int MANO_WIDTH = 320;
    //Hand families
    public static final int FAMILY_BACK = 0;
    public static final int FAMILY_PALM = 1;
    public static final int FAMILY_PINCH = 2;
    public static final int FAMILY_POINTING = 3;
    public static final int FAMILY_SWIPES = 4;
    //Platforms
    public static final String ANDROID_PLATFORM = "Android";
    public static final String UNITY_ANDROID_PLATFORM = "Unity-Android";
    //Continuous gestures
    public static final int MANOGEST_CONT_NO_GESTURE = -1;
    public static final int MANOGEST_CONT_HOLD = 1;
    public static final int MANOGEST_CONT_OPEN_HAND = 2;
    public static final int MANOGEST_CONT_OPEN_PINCH = 3;
    public static final int MANOGEST_CONT_CLOSED_HAND = 4;
    public static final int MANOGEST_CONT_POINTER = 5;
    public static final int MANOGEST_CONT_PUSH_POINTING = 6;
    //Trigger gestures
    public static final int MANOGEST_TRIG_NO_GESTURE = -1;
    public static final int MANOGEST_TRIG_CLICK = 1;
    public static final int MANOGEST_TRIG_TAP_POINTING = 2;
    public static final int MANOGEST_TRIG_RELEASE = 3;
    public static final int MANOGEST_TRIG_GRAB = 4;
    public static final int MANOGEST_TRIG_SWIPE_LEFT = 5;
    public static final int MANOGEST_TRIG_SWIPE_RIGHT = 6;
    //Hand status
    public static final int LEFT_HAND = 0;
    public static final int RIGHT_HAND = 1;
    //Defines for the flag variable
    public static final int FLAG_NOTHING = 0;
    /**
     * Warning codes 1-6, calibration codes 21-23 and license codes 30-42 share the single flag
     * field, so setFlagText needs every value distinct across the three groups.
     */
    public static final int WARNING_HAND_NOT_FOUND = 1;
    public static final int WARNING_CANT_DIFFERENTIATE_BACKGROUND = 2;
    public static final int WARNING_APPROACHING_LOWER_EDGE = 3;
    public static final int WARNING_APPROACHING_UPPER_EDGE = 4;
    public static final int WARNING_APPROACHING_LEFT_EDGE = 5;
    public static final int WARNING_APPROACHING_RIGHT_EDGE = 6;
    public static final String FLAG_TEXT_NOTHING = "NOTHING";
    public static final String FLAG_WARNING_TEXT_HAND_NOT_FOUND = "HAND_NOT_FOUND_WARNING";
    public static final String FLAG_WARNING_TEXT_CANT_DIFFERENTIATE_BACKGROUND = "CANT_DIFFERENTIATE_BACKGROUND_WARNING";
    public static final String FLAG_WARNING_TEXT_APPROACHING_LOWER_EDGE = "APPROACHING_LOWER_EDGE_WARNING";
    public static final String FLAG_WARNING_TEXT_APPROACHING_UPPER_EDGE = "APPROACHING_UPPER_EDGE_WARNING";
    public static final String FLAG_WARNING_TEXT_APPROACHING_LEFT_EDGE = "APPROACHING_LEFT_EDGE_WARNING";
    public static final String FLAG_WARNING_TEXT_APPROACHING_RIGHT_EDGE = "APPROACHING_RIGHT_EDGE_WARNING";
    public static final String FLAG_WARNING_TEXT_HAND_TOO_CLOSE = "HAND_TOO_CLOSE_TO_CAMERA";
    // FLAGS DEFINITIONS CALIBRATION
    public static final String FLAG_TEXT_CALIBRATING = "CALIBRATING";
    public static final String FLAG_TEXT_CALIBRATION_SUCCESS = "CALIBRATION SUCCESS";
    public static final String FLAG_TEXT_CALIBRATION_FAIL = "CALIBRATION FAIL";
    public static final int FLAG_CALIBRATING = 21;
    public static final int FLAG_CALIBRATION_SUCCESS = 22;
    public static final int FLAG_CALIBRATION_FAIL = 23;
    //Flags for the license
    public static final int FLAG_LICENSE_OK = 30;
    public static final int FLAG_LICENSE_KEY_NOT_FOUND = 31;
    public static final int FLAG_LICENSE_EXPIRED_WARNING = 32;
    public static final int FLAG_LICENSE_INVALID_PLAN = 33;
    public static final int FLAG_LICENSE_KEY_BLOCKED = 34;
    public static final int FLAG_INVALID_ACCESS_TOKEN = 35;
    public static final int FLAG_LICENSE_ACCESS_DENIED = 36;
    public static final int FLAG_LICENSE_MAX_NUM_DEVICES = 37;
    public static final int FLAG_UNKNOWN_SERVER_REPLY = 38;
    public static final int FLAG_LICENSE_PRODUCT_NOT_FOUND = 39;
    public static final int FLAG_LICENSE_INCORRECT_INPUT_PARAMETER = 40;
    public static final int FLAG_LICENSE_INTERNET_REQUIRED = 41;
    public static final int FLAG_LICENSE_INCORRECT_BUNDLE_ID = 42;
    public static final String FLAG_TEXT_LICENSE_OK = "LICENSE_OK";
    public static final String FLAG_TEXT_LICENSE_KEY_NOT_FOUND = "LICENCE_KEY_NOT_FOUND";
    public static final String FLAG_TEXT_LICENSE_INVALID_PLAN = "LICENCE_INVALID_PLAN";
    public static final String FLAG_TEXT_LICENSE_EXPIRED_WARNING = "LICENSE_EXPIRED_WARNING";
    public static final String FLAG_TEXT_LICENSE_INCORRECT_INPUT_PARAMETER = "LICENSE_INCORRECT_INPUT_PARAMETER";
    public static final String FLAG_TEXT_LICENSE_KEY_BLOCKED = "LICENSE_KEY_BLOCKED";
    public static final String FLAG_TEXT_INVALID_ACCESS_TOKEN = "LICENSE_INVALID_ACCESS_TOKEN";
    public static final String FLAG_TEXT_LICENSE_ACCESS_DENIED = "LICENSE_ACCESS_DENIED";
    public static final String FLAG_TEXT_LICENSE_MAX_NUM_DEVICES = "LICENSE_MAX_NUM_DEVICES";
    public static final String FLAG_TEXT_UNKNOWN_SERVER_REPLY = "LICENSE_UNKNOWN_SERVER_REPLY";
    public static final String FLAG_TEXT_LICENSE_PRODUCT_NOT_FOUND = "LICENSE_PRODUCT_NOT_FOUND";
    public static final String FLAG_TEXT_LICENSE_INTERNET_REQUIRED = "LICENSE_INTERNET_REQUIRED";
    public static final String FLAG_TEXT_LICENSE_INCORRECT_BUNDLE_ID = "LICENSE_INCORRECT_BUNDLE_ID";
    // IXSALIO METHOD PARAMETERS
    public static final int LANDSCAPE = 0;
    public static final int MAX_CONTOUR_POINTS = 200;
    public static final int MAX_INNER_POINTS = 200;
    public static final int MAX_FINGERTIPS_POINTS = 20;
    //Hand type
    public static final int PINCH_LEFT = 0;
    public static final int PINCH_RIGHT = 1;
    public static final int BACK_LEFT = 2;
    public static final int BACK_RIGHT = 3;
    public static final int PALM_LEFT = 4;
    public static final int PALM_RIGHT = 5;
    public static final int POINTING_RIGHT = 6;
    public static final int POINTING_LEFT = 7;
    // Background constants
    public static final int BACKGROUND_NORMAL = 0;	// Bright Skin dark background 
    public static final int BACKGROUND_RED = 1;	// Bright skin bright background (red dominant)
    public static final int BACKGROUND_YELLOW = 2;	// Dark skin bright background
    public static final int BACKGROUND_BROWN_DARKRED = 3;	// Dark skin dark background
    /**
     * The REVERT codes are not the base code plus 10 in every case. NORMAL maps 0 to 10, but RED
     * (1) maps to 13 and YELLOW (2) maps to 11, so use the named constants.
     */
    public static final int BACKGROUND_NORMAL_REVERT = 10;	// Bright Skin bright background 
    public static final int BACKGROUND_YELLOW_REVERT = 11;	// Dark skin dark background
    public static final int BACKGROUND_BROWN_DARKRED_REVERT = 12;	// Dark skin bright background
    public static final int BACKGROUND_RED_REVERT = 13;	// Bright skin dark background (red dominant)
    /**
     * The auto modes (4 and 5) sit between the base codes (0 to 3) and the REVERT codes (10 to
     * 13).
     */
    public static final int BACKGROUND_AUTO = 4;
    public static final int BACKGROUND_BLOB_AUTO = 5;

    //frame input options
    // Image color format
    public static final int RGB_FORMAT = 0;
    public static final int YUV_FORMAT = 1;
    // IXSALIO VARIABLES
    //general
    protected int frame_number;
    protected int mano_gesture_continuous;
    protected int mano_gesture_trigger;
    protected int mano_class;
    protected int hand;
    protected int rotation;
    protected int state;
    protected float top_left_x;
    protected float top_left_y;
    public float palm_center_x;
    public float palm_center_y;
    protected float relative_depth;
    protected int flag;
    //Specifics
    protected int current_background;
    protected float width;
    protected float height;
    //Images
    protected int frame_width;
    protected int frame_height;
    protected int[] binary_raw;
    protected int[] debug_raw;
    protected int[] marker;
    protected int[] frame_rgb_raw;
    protected int[] frame_binary_raw;
    //Features
    public float[] contour_points;
    public float[] inner_points;
    public float[] fingertips;
    protected float quality;
    /**
     * Shared buffer holding inner points, then contour points, then fingertips, back to back. The
     * three size fields give each run's length, and nothing in this class writes them or this
     * buffer.
     */
    private float[] floats_array;
    private int inner_size;
    private int contour_size;
    private int fingertips_size;
    //MANOLIB internal
    /**
     * Stays null until setFrameListener is called. The constructor does not set it.
     */
    private IxsaLioFrameListener frameListener;
    private int[] raw_images_from_calibration;
    static String TAG = "IxsaLio";
    public Activity act;
    protected String flag_text;
    protected boolean two_hands_supported;
    protected int number_of_hands_found;
    protected int calibration_value;
    protected Bitmap hq_frame;
    protected VisualizationInfo visualization_info;
    protected HandInfo[] hands_array;

    static {
        // A load failure is only logged, so the class still initializes and the first native call
        // afterwards throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("ixsalio");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Error loading IxsaLio Library \n" + e);
        }
    }

    /**
     * Used to initialize IxsaLio Library
     *
     * @param key            key used the authentication process.
     * @param platform       Platform used. Can be Android or Unity or Unity-Android. In the case of Unity please use ANDROID_PLATFORM for Unity-Android use UNITY_ANDROID_PLATFORM
     * @param w              frame width (pixels). Must be multiple of 8 and match the frame width parameter passed in the process frame method
     * @param h              frame height (pixels). Must be multiple of 8 and match the frame height parameter passed in the process frame method
     * @param context        Android context used for Options
     * @param image_format   Image color type which is sent for the processing algorithm, this value can be RGB_FORMAT or YUV_FORMAT depending what parameter is send back to the processFrameI or processFrameB.
     */
    private native void init (String key, String platform, int w, int h, Context context, int image_format);

    /**
     * Used to change the background for a specific background mode. This should be used in the case of using just forward or raw frames, otherwise the processFrame function will fix it automatically.
     * @param background the possible backgrounds: BACKGROUND_NORMAL, BACKGROUND_RED, BACKGROUND_YELLOW, BACKGROUND_BROWN_DARKRED, BACKGROUND_NORMAL_REVERT, BACKGROUND_YELLOW_REVERT, BACKGROUND_BROWN_DARKRED_REVERT, BACKGROUND_RED_REVERT, BACKGROUND_AUTO, BACKGROUND_BLOB_AUTO
     */
    public native void setBackgroundMode (int background);

    /**
     * Used to select the biggest detected hand. If tracking for two hands is enabled this can be used to select if the Library is following the right or left hand
     * The hand index selection is only sent back when the two hands are detected.
     * @param id 1 for the left hand, 0 for right hand
     */
    public native void selectHand (int id);

    /**
     * Used to calibrate the algorithm when you first installed or if you would like run again the calibration process.
     * The number of frames that calibration runs is set internal to the algorithm.
     */
    public native void calibrate ();

    /**
     * Used to change the camera resolution without needing to reinitialize the algorithm.
     * It is recommended to change the camera resolution if needed after the image is processed or with the algorithm on pause state.
     */
    public native void changeResolution (int w, int h, int image_format);

    public native void changeResolution(int w, int h);
    
    /**
     * Used to process a frame (byte array) that is received from the camera or any external source once frame is received.
     *
     * @param raw_frame The byte array of the image, no conversion is necessary.
     * Must be the same size and total amount of pixels as defined when initializing the library.
     *
     * The raw_frame length must be 1.5x frame_width x frame_height for YUV and 3x frame_width x frame_height for RGB.
     */
    public native void processFrameB (byte[] raw_frame);
    
    /**
     * Used to process a frame bitmap that is received from the CB method frameAvailable.
     *
     * @param bitmap_pixels The int array of the image, no conversion is necessary.
     * Must be the same total amount of pixels as defined when initializing the library.
     *
     * The bitmap_pixels length must be frame_width x frame_height and int format is ARGB_8888.
     */
    public native void processFrameI (int[] bitmap_pixels);
    
    /**
     * Used to get the library version
     * @return the version
     */
    public native int getVersion();
    
    /**
     * Used to process a pose that is received from Tango
     * @param pose_array pose values
     * @param format image format
     * @return the Relative depth of the palm
     */
    public native float processTangoFrame(float[] pose_array, int format);
    
    /**
     * Used to pause the algorithm
     */
    public native void pause ();


    /**
     * The IxsaLio Class constructor
     *
     * init runs before any array is allocated. The frame arrays hold one int per pixel, e.g. 320 x
     * 240 = 76800, while binary_raw, debug_raw and marker are 10000 ints at any resolution.
     *
     * @param key           key used the authentication process
     * @param platform      Define the platform that it will use. This can be Android or Unity
     * @param width         frame width
     * @param height        frame height
     * @param context       Android context used to create options. This is required only for the Android application, can be set to null for the Unity application
     * @param input_format  Define the image format that will be processed using processFrame. This can be RGB or YUV format
     */
    public IxsaLio(String key, int width, int height, Context context, String platform, int input_format) {
        frame_width = width;
        frame_height = height;
        // Sized from the same w and h that init receives.
        visualization_info = new VisualizationInfo(width, height);
        // Always two slots. Entries may stay null, which toString skips.
        hands_array = new HandInfo[2];
        number_of_hands_found = 0;
        two_hands_supported = false;
        // width and height reach init as w and h, in that order.
        init(key, platform, width, height, context, input_format);
        binary_raw = new int[10000];
        debug_raw = new int[10000];
        marker = new int[10000];
        // Sized from the constructor arguments only, and changeResolution leaves these Java arrays
        // at this size.
        frame_binary_raw = new int[width * height];
        frame_rgb_raw = new int[width * height];
        // 420 = MAX_INNER_POINTS + MAX_CONTOUR_POINTS + MAX_FINGERTIPS_POINTS, i.e. 200 + 200 +
        // 20.
        floats_array = new float[420];
    }

    /**
     * Is the callback that is called when the frame has been processed
     *
     * Splits floats_array into three fresh arrays, refreshes flag_text, then notifies the
     * listener, if one was set.
     * Sizes must be non-negative and sum to at most 420, or the allocation or arraycopy throws.
     */
    public void processFrameCallback() {
        //Allocate the memory from the arrays
        inner_points = new float[inner_size];
        contour_points = new float[contour_size];
        fingertips = new float[fingertips_size];
        //Copy the data from the array
        if (inner_size > 0) {
            System.arraycopy(floats_array, 0, inner_points, 0, inner_size);
        }
        if (contour_size > 0) {
            // Contour data starts right after the inner points: with inner_size 6 and contour_size
            // 10, contour reads indices 6-15 and fingertips start at 16.
            System.arraycopy(floats_array, inner_size, contour_points, 0, contour_size);
        }
        if (fingertips_size > 0) {
            System.arraycopy(floats_array, inner_size + contour_size, fingertips, 0, fingertips_size);
        }
        // Must run before the listener so it sees text matching the current flag.
        setFlagText();
        // Builds the full state string, including every non-null hand, on each processed frame.
        Log.d("OnProcessFrameCallback", toString());
        if (frameListener != null)
            frameListener.onFrameProcessed(this);
    }

    public void setActivity(Activity act) {
        this.act = act;
    }

    public Bitmap getHQFrame ()
    {
        return hq_frame;
    }

    public void setHQFrame (Bitmap frame)
    {
        this.hq_frame = frame;
    }

    /**
     * Maps flag to its text. A value with no case, FLAG_LICENSE_OK among them, leaves flag_text as
     * it was, which is null until a case first matches.
     */
    public void setFlagText() {
        switch (flag) {
            case FLAG_NOTHING:
                flag_text = FLAG_TEXT_NOTHING;
                break;
            case WARNING_HAND_NOT_FOUND:
                flag_text = FLAG_WARNING_TEXT_HAND_NOT_FOUND;
                break;
            case WARNING_CANT_DIFFERENTIATE_BACKGROUND:
                flag_text = FLAG_WARNING_TEXT_CANT_DIFFERENTIATE_BACKGROUND;
                break;
            case WARNING_APPROACHING_LOWER_EDGE:
                flag_text = FLAG_WARNING_TEXT_APPROACHING_LOWER_EDGE;
                break;
            case WARNING_APPROACHING_UPPER_EDGE:
                flag_text = FLAG_WARNING_TEXT_APPROACHING_UPPER_EDGE;
                break;
            case WARNING_APPROACHING_LEFT_EDGE:
                flag_text = FLAG_WARNING_TEXT_APPROACHING_LEFT_EDGE;
                break;
            case WARNING_APPROACHING_RIGHT_EDGE:
                flag_text = FLAG_WARNING_TEXT_APPROACHING_RIGHT_EDGE;
                break;
            case FLAG_CALIBRATING:
                flag_text = FLAG_TEXT_CALIBRATING;
                break;
            case FLAG_CALIBRATION_SUCCESS:
                flag_text = FLAG_TEXT_CALIBRATION_SUCCESS;
                break;
            case FLAG_CALIBRATION_FAIL:
                flag_text = FLAG_TEXT_CALIBRATION_FAIL;
                break;
            case FLAG_LICENSE_ACCESS_DENIED:
                flag_text = FLAG_TEXT_LICENSE_ACCESS_DENIED;
                break;
            case FLAG_LICENSE_EXPIRED_WARNING:
                flag_text = FLAG_TEXT_LICENSE_EXPIRED_WARNING;
                break;
            case FLAG_LICENSE_INCORRECT_INPUT_PARAMETER:
                flag_text = FLAG_TEXT_LICENSE_INCORRECT_INPUT_PARAMETER;
                break;
            case FLAG_INVALID_ACCESS_TOKEN:
                flag_text = FLAG_TEXT_INVALID_ACCESS_TOKEN;
                break;
            case FLAG_LICENSE_INVALID_PLAN:
                flag_text = FLAG_TEXT_LICENSE_INVALID_PLAN;
                break;
            case FLAG_LICENSE_KEY_BLOCKED:
                flag_text = FLAG_TEXT_LICENSE_KEY_BLOCKED;
                break;
            case FLAG_LICENSE_KEY_NOT_FOUND:
                flag_text = FLAG_TEXT_LICENSE_KEY_NOT_FOUND;
                break;
            case FLAG_LICENSE_MAX_NUM_DEVICES:
                flag_text = FLAG_TEXT_LICENSE_MAX_NUM_DEVICES;
                break;
            case FLAG_UNKNOWN_SERVER_REPLY:
                flag_text = FLAG_TEXT_UNKNOWN_SERVER_REPLY;
                break;
            case FLAG_LICENSE_PRODUCT_NOT_FOUND:
                flag_text = FLAG_TEXT_LICENSE_PRODUCT_NOT_FOUND;
                break;
            case FLAG_LICENSE_INTERNET_REQUIRED:
                flag_text = FLAG_TEXT_LICENSE_INTERNET_REQUIRED;
                break;
            case FLAG_LICENSE_INCORRECT_BUNDLE_ID:
                flag_text = FLAG_TEXT_LICENSE_INCORRECT_BUNDLE_ID;
                break;
        }
    }

    public String getFlagText() {
        return flag_text;
    }

    @Override
    public String toString ()
    {
    	String flag_st = " Flags: " + flag;
        String frame_number_st = " FrameNumber: " + frame_number;
        String calibration_value_st = " CalValue: " + calibration_value;
        String hands_found_st = " Hands found: " + number_of_hands_found;
        String two_hands_supported_st = " 2Hands supported: " + two_hands_supported + " ";
        String current_background_st = " CurrentBackground: " + current_background;
        String to_return = "IxsalioManager: " + frame_number_st + current_background_st + calibration_value_st + flag_st + hands_found_st + two_hands_supported_st;

        // Null slots are skipped. Each hand's text is appended with no separator.
        if (hands_array != null)
        {
            int len = hands_array.length;
            for (int i = 0; i < len; i++)
            {
                if (hands_array[i] != null)
                    to_return += hands_array[i].toString();
            }
        }
        return to_return;
    }

    /**
     * Returns the internal two-slot array itself, not a copy.
     */
    public HandInfo[] getHandsArray ()
    {
        return hands_array;
    }

    public VisualizationInfo getVisualizationInfo ()
    {
        return visualization_info;
    }
    
    /**
     * The float product is widened to double, so a 100 by 50 hand gives 5000.0.
     */
    public double getSize() {
        return width * height;
    }

    public void setFrameListener(IxsaLioFrameListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * Unknown codes give an empty string rather than null, unlike toString.
     */
    public  String getStringContGesture() {
        String toret = "";
        switch (mano_gesture_continuous) {
            case MANOGEST_CONT_NO_GESTURE:
                toret = "NO_GESTURE";
                break;
            case MANOGEST_CONT_HOLD:
                toret = "HOLD";
                break;
            case MANOGEST_CONT_OPEN_HAND:
                toret = "OPEN_HAND";
                break;
            case MANOGEST_CONT_OPEN_PINCH:
                toret = "OPEN_PINCH";
                break;
            case MANOGEST_CONT_CLOSED_HAND:
                toret = "CLOSED_HAND";
                break;
            case MANOGEST_CONT_POINTER:
                toret = "POINTER";
                break;
            case MANOGEST_CONT_PUSH_POINTING:
                toret = "PUSH_POINTING";
                break;
        }
        return toret;
    }

    /**
     * Same family mapping as toString, but returns an empty string for unknown codes.
     */
    public String getStringManoClass() {
        String gesture_st = "";
        switch (mano_class) {
            case FAMILY_BACK:
                gesture_st = "Back";
                break;
            case FAMILY_PALM:
                gesture_st = "Palm";
                break;
            case FAMILY_PINCH:
                gesture_st = "Pinch";
                break;
            case FAMILY_POINTING:
                gesture_st = "Point";
                break;
            case FAMILY_SWIPES:
                gesture_st = "Swipes";
                break;
        }
        return gesture_st;
    }

    /**
     * Returns the internal array, so writes by the caller change the data other readers see.
     */
    public int[] getFrameRGBRaw() {
        return frame_rgb_raw;
    }

    public int[] getFrameBinaryRaw() {
        return frame_binary_raw;
    }

    public int getState() {
        return state;
    }

    /**
     * Null until the first processFrameCallback, and afterwards replaced rather than refilled on
     * each frame.
     */
    public float[] getContourPoints() {
        return contour_points;
    }

    public float[] getInnerPoints() {
        return inner_points;
    }

    public float[] getFingerTips() {
        return fingertips;
    }

    public float getQuality() {
        return quality;
    }

    public int[] getBinaryImageRaw() {
        return binary_raw;
    }

    public int[] getMarker() {
        return marker;
    }

    public int[] getDebugImageRaw() {
        return debug_raw;
    }

    public int getManoClass() {
        return mano_class;
    }

    public int getManoGestureContinuous() {
        return mano_gesture_continuous;
    }

    public int getManoGestureTrigger() {
        return mano_gesture_trigger;
    }

    public int getFlag() {
        return flag;
    }

    public int getFrameNumber() {
        return frame_number;
    }

    public float getTopLeftX() {
        return top_left_x;
    }

    public float getTopLeftY() {
        return top_left_y;
    }

    public float getPalmCenterX() {
        return palm_center_x;
    }

    public float getPalmCenterY() {
        return palm_center_y;
    }

    public float getRelativeDepth() {
        return relative_depth;
    }

    public float getWidth() {
        return width;
    }

    public int getHand() {
        return hand;
    }

    public int getBackgroundMode() {
        return current_background;
    }

    public int getRotation() {
        return rotation;
    }

    public float getHeight() {
        return height;
    }

    public IxsaLioFrameListener getFrameListener() {
        return frameListener;
    }

    public boolean IsTwoHandsSupported ()
    {
        return two_hands_supported;
    }

    public int getNumberHandsFound ()
    {
        return number_of_hands_found;
    }

    public int GetCalibrationValue ()
    {
        return calibration_value;
    }

    // IXSALIO FRAME INTERFACE
    /**
     * onFrameProcessed is called from processFrameCallback with this same instance, after the
     * point arrays and flag_text are refreshed.
     */
    public interface IxsaLioFrameListener {
    	/**
    	 * Gives the HQ Frame to display
    	 * @param frame Final Frame to display in the screen
    	 */
        void onFrameAvailable(Bitmap frame);

        /**
         * Gives you the IxsaLio object that contains all the frame information sent back by IxsaLio
         * @param ixsaLio IxsaLio Object
         */
        void onFrameProcessed(IxsaLio ixsaLio);
    }
}
