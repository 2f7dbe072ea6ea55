/*
 * Finds an attached depth camera over USB, obtains permission to use it, and hands the open USB
 * file descriptor to native code that starts streaming and reports a frame size. Call initialize
 * (or the four-argument constructor) before openCamera, because the USB scan reads the stored
 * context. openCamera stores the chosen modes and scans for a device. If permission is already
 * held, the device opens at once; otherwise a permission request is sent, and the broadcast
 * receiver opens the device once the user grants it. m_opened and resolution record the outcome,
 * and Pause, Resume and onDestroy tie the receiver and connection to the activity lifecycle.
 */
package com.ixsalio.picoflexxmanager;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.util.Size;

import com.ixsalio.IxsaLio;

import java.util.HashMap;
import java.util.Iterator;

public class Picoflexx {

    private final static String TAG = "PicoFlex";

    static {
        try {
            System.loadLibrary("spectre3");
            System.loadLibrary("usb_android");
            System.loadLibrary("royale");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Error loading IxsaLio Library \n" + e);
        }
    }

    //Methods for native code
    public native int[] OpenCameraNative(int fd, int vendorId, int productId, int opmode, int mode);

    public native void CloseCameraNative();

    private native void init(String key, Context c, IxsaLio mano);


    private UsbManager manager;

    // Royale specific objects
    private UsbDeviceConnection usbConnection;

    /**
     * Filled by OpenCameraNative. Index 0 is read as width and index 1 as height; it stays null
     * until a native open has run.
     */
    int[] resolution;

    UsbDevice approved_device;

    /**
     * Becomes true only after a native open returns a positive width, and is cleared by Pause.
     */
    boolean m_opened = false;

    /**
     * The same string is used for the receiver's IntentFilter and for the permission request
     * intent, so the two must stay equal.
     */
    private static final String ACTION_USB_PERMISSION = "ACTION_ROYALE_USB_PERMISSION";

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();


            if (ACTION_USB_PERMISSION.equals(action)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // A missing extra defaults to false and is treated as a denial.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (usbDevice != null) {
                        performUsbPermissionCallback(usbDevice);
                    }
                } else {
                    Log.d(TAG, "permission denied for device" + usbDevice);
                }
            }
        }
    };

    String key;
    IxsaLio mano;
    Context context;
    Activity activity;

    /**
     * Saved by openCamera and read by performUsbPermissionCallback, which may run later from the
     * receiver.
     */
    int operation_mode;
    int mm_mode;
    boolean isCamAvailable;
    int scaleFactor;

    public static final int GRAYSCALE_MMmode = 0;
    public static final int DEPTH_DATA_MMmode = 1;


    /**
     * Passed unchanged to native code as the opmode argument.
     */
    public static final int OPERATION_MODE_9_5FPS_2000 = 0;
    public static final int OPERATION_MODE_9_10FPS_1000 = 1;
    public static final int OPERATION_MODE_9_15FPS_700 = 2;
    public static final int OPERATION_MODE_9_25FPS_450 = 3;
    public static final int OPERATION_MODE_5_35FPS_600 = 4;
    public static final int OPERATION_MODE_5_45FPS_500 = 5;
    public static final int OPERATION_MODE_MIXED_30_5 = 6;

    private PendingIntent mUsbPi;

    public Picoflexx() {
    }

    public Picoflexx(Context context, Activity activity, String key, IxsaLio mano) {
        initialize(context, activity, key, mano, IxsaLio.ANDROID_PLATFORM);
    }

    /**
     * Stores the context and activity, which the USB scan and lifecycle methods dereference, then
     * runs native init with the key and IxsaLio instance.
     */
    public void initialize(Context context, Activity activity, String key, IxsaLio mano, String platform) {
        this.context = context;
        this.activity = activity;
        this.mano = mano;
        this.init(key, context, mano);
    }

    public void Pause() {
        Log.e(TAG, "PICOFLEXX HAS STOPPED");
        // If the camera is not open, nothing is closed or unregistered.
        if(m_opened)
        {
            Log.e(TAG, "PICOFLEXX is openned, closing");
            CloseCameraNative();
            try {
                // Android throws IllegalArgumentException when the receiver is not registered, for
                // example when the device opened without a permission request, so the exception is
                // caught.
                activity.unregisterReceiver(mUsbReceiver);
            } catch (IllegalArgumentException e) {
                System.out.println("Caught an IllegalArgumentException..." + e.getMessage());
            }
            m_opened = false;
        }
        else
        {
            Log.e(TAG, "PICOFLEXX is no openned");
        }
    }

    /*
        Registers the USB permission receiver; to be called from onResume() of the activity.
    */
    public void Resume()
    {
        if (mUsbReceiver != null) {
            // Also called from isCameraAvailable just before a permission request, so the grant
            // broadcast is received.
            activity.registerReceiver(mUsbReceiver, new IntentFilter(ACTION_USB_PERMISSION));
        }
    }

    /*
    onDestroy() of the Activity. Unregisters the receiver and closes the USB connection.
    */
    public void onDestroy() {
        if (mUsbReceiver !=null) {
            try {
                activity.unregisterReceiver(mUsbReceiver);
            } catch (IllegalArgumentException e) {
                System.out.println("Caught an IllegalArgumentException..." + e.getMessage());
            }
        }

        // Closing this descriptor ends the native side's access to the camera.
        if(usbConnection!=null)
            usbConnection.close();
    }

    /**
     * Returns m_opened right after the scan. When permission is already held, the open has
     * happened by then; when a request was sent, the open happens later in the receiver, so this
     * returns false unless an earlier open succeeded.
     */
    public boolean openCamera(int op_mode, int mode)
    {
        operation_mode = op_mode;
        mm_mode = mode;

        //Check for Royale devices
        isCamAvailable = isCameraAvailable();

        if(isCamAvailable)
        {
            Log.d(TAG, "PicoFlexx is available");
        }
        else
        {
            Log.e(TAG, "PicoFlexx is not available");
        }

        return m_opened;
    }

    //Method to connect to camera
    private void performUsbPermissionCallback(UsbDevice usbDevice) {

        approved_device = usbDevice;
        Log.i(TAG, "permission granted for: " + usbDevice.getDeviceName());

        if(mano==null)
        {
            Log.e(TAG, "IxsaLio instance cannot be null");
        }
        else
        {
            // Open a Camera Device
            manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            // Closes any earlier connection first, so only one connection is held at a time.
            if(usbConnection!=null)
                usbConnection.close();

            usbConnection = manager.openDevice(approved_device);

            if (usbConnection != null) {
                // The native side reads the camera through this descriptor, so usbConnection stays
                // open until onDestroy, or the next open, closes it.
                int usbFd = usbConnection.getFileDescriptor();

                resolution = OpenCameraNative(usbFd, approved_device.getVendorId(), approved_device.getProductId(), operation_mode, mm_mode);

                // A width of 0 or less leaves m_opened unchanged, so the camera counts as not
                // opened.
                if (resolution[0] > 0) {
                    m_opened = true;
                    Log.d(TAG, "Camera opened " + resolution[0] + ", " +resolution[1]);
                }
            } else {
                Log.e(TAG, "usbConnection is null");
            }
        }
    }

    // This method takes care of the flow for handling permission
    // Once a device is selected, permission is requested
    // From the permission handler, performUsbPermissionCallback is called
    private boolean isCameraAvailable() {
        boolean foundDevice = false;

        //Get a Usb Manager
        manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        //Enumerate the UsbManager for suitable Devices

        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();

        // Scans the attached devices and handles only the first one that matches.
        for (UsbDevice device : deviceList.values()) {
            // Only devices with one of these two vendor IDs are handled.
            if (0x1C28 == device.getVendorId() || 0x058b == device.getVendorId()) {
                Log.i(TAG, "royale device found");

                foundDevice = true;
                // Check if we have permission
                if (!manager.hasPermission(device)) {
                    // We need to request permission. Create a permission request intent and register a broadcast receiver to receive the event
                    Intent usbPermissionIntent = new Intent(ACTION_USB_PERMISSION);
                    usbPermissionIntent.setAction(ACTION_USB_PERMISSION);
                    // The broadcast goes to mUsbReceiver, which on a grant calls
                    // performUsbPermissionCallback.
                    PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, usbPermissionIntent, 0);
                    mUsbPi=mPermissionIntent;
                    Resume();
                    manager.requestPermission(device, mPermissionIntent);
                } else {
                    // Open a Camera Device
                    performUsbPermissionCallback(device);
                }
                // Stops at the first matching device, so any others are ignored.
                break;
            }
        }
        if(!foundDevice) {
            Log.e(TAG,"Picoflexx device found!!!");
        }
        else
        {
            Log.d(TAG,"PicoFlexx is available");
        }
        // Reports only whether a matching device was found, not whether it opened.
        return foundDevice;
    }

    public boolean isOpened()
    {
        return m_opened;
    }

    /**
     * Returns null until a native open has filled resolution; otherwise builds a Size from its
     * first two elements.
     */
    public Size getResolution()
    {
        Size res = null;
        if(resolution!=null) {
            res = new Size(resolution[0], resolution[1]);
        }
        else
        {
            Log.d(TAG,"PicoFlexx get resolution is null");
        }
        return res;
    }
}
