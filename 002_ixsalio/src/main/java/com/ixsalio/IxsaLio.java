package com.ixsalio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ixsalio.handdetails.HandInfo;
import com.ixsalio.handdetails.VisualizationInfo;

/**The IxsaLio class is the core class of the library is responsible for loading the IxsaLio library, processing the frame and send back the results*/

public final class IxsaLio
{
    // Platform definitions
    public static final String ANDROID_PLATFORM = "Android";
    public static final String UNITY_ANDROID_PLATFORM = "Unity-Android";
    

    // FLAGS DEFINITIONS CALIBRATION
    public static final String FLAG_TEXT_CALIBRATING = "CALIBRATING";
    public static final String FLAG_TEXT_CALIBRATION_SUCCESS = "CALIBRATION SUCCESS";
    public static final String FLAG_TEXT_CALIBRATION_FAIL = "CALIBRATION FAIL";
    /**
     * Calibration codes are 21 to 23 and license codes are 30 to 42. setFlagText matches flag
     * against these values.
     */
    public static final int FLAG_CALIBRATING = 21;
    public static final int FLAG_CALIBRATION_SUCCESS = 22;
    public static final int FLAG_CALIBRATION_FAIL = 23;
    
    public static final int FLAG_LICENSE_OK = 30;
    public static final int FLAG_LICENSE_KEY_NOT_FOUND = 31;
    public static final int FLAG_LICENSE_EXPIRED_WARNING = 32;
    public static final int FLAG_LICENSE_INVALID_PLAN = 33;
    public static final int	FLAG_LICENSE_KEY_BLOCKED = 34;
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
    public static final String	FLAG_TEXT_LICENSE_KEY_BLOCKED = "LICENSE_KEY_BLOCKED";
    public static final String FLAG_TEXT_INVALID_ACCESS_TOKEN = "LICENSE_INVALID_ACCESS_TOKEN";
    public static final String FLAG_TEXT_LICENSE_ACCESS_DENIED = "LICENSE_ACCESS_DENIED";
    public static final String FLAG_TEXT_LICENSE_MAX_NUM_DEVICES = "LICENSE_MAX_NUM_DEVICES";
    public static final String FLAG_TEXT_UNKNOWN_SERVER_REPLY = "LICENSE_UNKNOWN_SERVER_REPLY";
    public static final String FLAG_TEXT_LICENSE_PRODUCT_NOT_FOUND = "LICENSE_PRODUCT_NOT_FOUND";
    public static final String FLAG_TEXT_LICENSE_INTERNET_REQUIRED = "LICENSE_INTERNET_REQUIRED";
    public static final String FLAG_TEXT_LICENSE_INCORRECT_BUNDLE_ID = "LICENSE_INCORRECT_BUNDLE_ID";

    // IXSALIO FRAME SIZE 
    public static final int MANO_HEIGHT = 240;
    public static final int MANO_WIDTH = 320;

    // IXSALIO METHOD PARAMETERS
    public static final int LANDSCAPE = 0;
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

    // Image color format
	public static final int RGB_FORMAT = 0;
	public static final int YUV_FORMAT = 1;

	// IXSALIO VARIABLES
	protected int frame_number;
    protected int current_background;
    protected int flag;
    protected boolean two_hands_supported;
    protected int number_of_hands_found;
    protected int calibration_value;
    protected Bitmap hq_frame;
    protected VisualizationInfo visualization_info;
    protected HandInfo[] hands_array;
    protected String flag_text;
    /**
     * Stays null until setFrameListener is called. The constructor does not set it.
     */
    private IxsaLioFrameListener frameListener;
    
    static String TAG = "IxsaLio";

    public Activity act;

    /**
     * A failed load is only logged, so the class still loads. The first native method call then
     * throws UnsatisfiedLinkError.
     */
    static
    {
        try
        {
            System.loadLibrary("ixsalio");
        }
        catch (UnsatisfiedLinkError e)
        {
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
     * @param key           key used the authentication process
     * @param platform      Define the platform that it will use. This can be Android or Unity
     * @param w             frame width
     * @param h             frame height
     * @param cxt           Android context used to create options. This is required only for the Android application, can be set to null for the Unity application
     * @param image_format  Define the image format that will be processed using processFrame. This can be RGB or YUV format
     */
    public IxsaLio (String key, int w, int h, Context cxt, String platform, int image_format)
    {
        // Sized from the same w and h that init receives.
        visualization_info = new VisualizationInfo(w, h);
        // Always two slots. Entries may stay null, which toString skips.
        hands_array = new HandInfo[2];
        number_of_hands_found = 0;
        two_hands_supported = false;
        // Called last, after the Java-side fields exist. Later frames must match w, h and
        // image_format unless changeResolution is called.
        init(key, platform, w, h, cxt, image_format);
    }

    /**
     * Is the callback that is called when the frame has been processed
     */
    public void processFrameCallback ()
    {
        // Runs before the listener so that getFlagText matches the current flag.
        setFlagText();
        // Builds the full state string, including every non-null hand, on each processed frame.
        Log.d("OnProcessFrameCallback", toString());
        // Throws NullPointerException if no listener was set before the first processed frame.
        frameListener.onFrameProcessed(this);
    }

    public void setActivity (Activity act)
    {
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
     * Maps the numeric flag to its text. FLAG_LICENSE_OK and any code with no case leave flag_text
     * unchanged: it keeps the previous text, or null if no match has happened yet.
     */
    public void setFlagText(){
    	switch(this.flag)
        {
        	case FLAG_CALIBRATING:
        		flag_text = FLAG_TEXT_CALIBRATING;
            	break;
        	case FLAG_CALIBRATION_SUCCESS:
        		flag_text = FLAG_TEXT_CALIBRATION_SUCCESS;
        		break;
        	case FLAG_CALIBRATION_FAIL:
        		flag_text = FLAG_TEXT_CALIBRATION_FAIL;
        		break; 
        	case FLAG_LICENSE_KEY_NOT_FOUND:
   
        		flag_text = FLAG_TEXT_LICENSE_KEY_NOT_FOUND;
        		break; 
        	case FLAG_LICENSE_EXPIRED_WARNING:
        		flag_text = FLAG_TEXT_LICENSE_EXPIRED_WARNING;
        		break;
        	case FLAG_LICENSE_INVALID_PLAN:
        		flag_text = FLAG_TEXT_LICENSE_INVALID_PLAN;
        		break;
        	case FLAG_LICENSE_KEY_BLOCKED:
        		flag_text = FLAG_TEXT_LICENSE_KEY_BLOCKED;
        		break; 
        	case FLAG_INVALID_ACCESS_TOKEN:
        		flag_text = FLAG_TEXT_INVALID_ACCESS_TOKEN;
        		break;
        	case FLAG_LICENSE_ACCESS_DENIED:
        		flag_text = FLAG_TEXT_LICENSE_ACCESS_DENIED;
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
        	case FLAG_LICENSE_INCORRECT_INPUT_PARAMETER:
        		flag_text = FLAG_TEXT_LICENSE_INCORRECT_INPUT_PARAMETER;
        		break;
        	case FLAG_LICENSE_INTERNET_REQUIRED:
        		flag_text = FLAG_TEXT_LICENSE_INTERNET_REQUIRED;
        		break;
        	case FLAG_LICENSE_INCORRECT_BUNDLE_ID:
        		flag_text = FLAG_TEXT_LICENSE_INCORRECT_BUNDLE_ID;
        		break;
        }
    }
    
    public String getFlagText(){
    	return this.flag_text;
    }
    
    @Override
    public String toString ()
    {
    	this.getFlagText();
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
    
    public void setFrameListener(IxsaLioFrameListener listener){
    	this.frameListener = listener;
    }

    public int getFlag ()
    {
		return flag;
    }
    
    public int getFrameNumber ()
    {
		return frame_number;
    }

    public int getBackgroundMode ()
    {
        return current_background;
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

    public IxsaLioFrameListener getFrameListener() {
		return frameListener;
	}
    
    // IXSALIO FRAME INTERFACE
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
