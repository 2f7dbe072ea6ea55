package com.ixsalio.tangomanager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;
import android.view.Surface;

import com.google.atap.tangoservice.Tango;
import com.google.atap.tangoservice.TangoCameraIntrinsics;
import com.google.atap.tangoservice.TangoConfig;
import com.google.atap.tangoservice.TangoCoordinateFramePair;
import com.google.atap.tangoservice.TangoErrorException;
import com.google.atap.tangoservice.TangoInvalidException;
import com.google.atap.tangoservice.TangoOutOfDateException;
import com.google.atap.tangoservice.TangoPointCloudData;
import com.google.atap.tangoservice.TangoPoseData;
import com.google.atap.tangoservice.TangoXyzIjData;
import com.google.atap.tangoservice.experimental.TangoImageBuffer;
import com.ixsalio.IxsaLio;
import com.projecttango.tangosupport.TangoPointCloudManager;
import com.projecttango.tangosupport.TangoSupport;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * A Bridge class for Tango controls.
 */

public class TangoBridge {

    IxsaLio m_mano;
    /***** TAG *****/
    private static final String LOG_TAG = "Tango";

    /***** Tango fields *****/
    private boolean mIsConnected = false;
    private Tango mTango;
    private TangoConfig mConfig;

    /***** Device orientation and camera intrinsics *****/
    private volatile TangoImageBuffer mCurrentImageBuffer;
    /**
     * Set in the ready callback and read by the point-cloud mapping; null until Tango has
     * connected.
     */
    private TangoCameraIntrinsics intrinsics;

    /**
     * When false, colour frames are neither turned into Bitmaps nor passed on.
     */
    private volatile boolean produceRGBImage = true;

    /**** Context and Activity instances *****/
    Context m_context;
    Activity m_activity;

    /*****
     Attributes to save depth of a point based on screen coordinates
     *****/
    private TangoPointCloudManager mPointCloudManager;

    /**
     * Depth image size in pixels. Normalized hand coordinates are scaled by these before
     * reprojection.
     */
    private int DEPTH_HEIGHT = 172;
    private int DEPTH_WIDTH = 224;

    /**
     * Principal point at the image center: 224 / 2 = 112 and 172 / 2 = 86.
     */
    private float CAMERA_CX = (float) DEPTH_WIDTH / 2;
    private float CAMERA_CY = (float) DEPTH_HEIGHT / 2;
    private float CAMERA_F = 174.3F; // focal length [pixel]
    private float DIST_2CAM = 0.01f; // Distance between RGB-Cam and IR-Cam

    /**
     * A constructor for TangoBridge.
     *
     * @param context  Instance of the Context.
     * @param activity Instance of the Activity.
     * @param mano     Instance of the IxsaLio.
     */
    public TangoBridge(Context context, Activity activity, IxsaLio mano) {

        Log.d(LOG_TAG, "Tango Constructor");

        m_context = context;
        m_activity = activity;
        m_mano = mano;
        mPointCloudManager = new TangoPointCloudManager();

    }

    /***** Method for closing camera, Tango by actual terms, when stopping the app *****/
    public void onPause() {
        synchronized (this) {
            // Acts only when the ready callback finished. The flag is cleared first, so a repeated
            // call does nothing.
            if (mIsConnected) {
                try {
                    mIsConnected = false;
                    mTango.disconnectCamera(TangoCameraIntrinsics.TANGO_CAMERA_COLOR);
                    mTango.disconnect();
                    mTango = null;
                } catch (TangoErrorException e) {
                    Log.e(LOG_TAG, "Error of Closing Tango", e);
                }
            }
        }
    }

    public void setProduceRGBImage(boolean produceRGBImage) {
        this.produceRGBImage = produceRGBImage;
    }

    /***** Method for setting the Tango 3D instace as camera accordingly to its specifications *****/
    public boolean openCamera() {

        // Stays true even if connecting later fails inside the ready callback; only a missing
        // native library gives false.
        boolean is_camera_open = true;

        /*****
         * Returns false when the Tango library is not available on the device.
         *****/
        try {

            mTango = new Tango(m_activity, new Runnable() {
                // Called when Tango is ready; connects, configures and starts the listeners.
                @Override
                public void run() {
                    synchronized (TangoBridge.this) {
                        try {
                            // mIsConnected is set only after every step below succeeds. Any
                            // exception leaves it false, so onPause will not disconnect.
                            mConfig = setupTangoConfig(mTango);
                            mTango.connect(mConfig);

                            /*****
                             * Initialize Tango Support Context.
                             *****/
                            TangoSupport.initialize(mTango);

                            /*****
                             * Get calibrated camera intrinsic parameters from Tango for the color camera.
                             *****/
                            intrinsics = TangoSupport.getCameraIntrinsicsBasedOnDisplayRotation(TangoCameraIntrinsics.TANGO_CAMERA_COLOR, Surface.ROTATION_90);
                            startupTango();

                            mIsConnected = true;
                        } catch (TangoOutOfDateException e) {
                            Log.e(LOG_TAG, "Tango Out of Date Exception", e);
                        } catch (TangoErrorException e) {
                            Log.e(LOG_TAG, "Tango Error Exception", e);
                        } catch (TangoInvalidException e) {
                            Log.e(LOG_TAG, "Tango Invalid Exception", e);
                        }
                    }
                }
            });

        } catch (UnsatisfiedLinkError e) {
            Log.e(LOG_TAG, "TangoLib not found - UnsatisfiedLinkError " + e.getMessage());
            is_camera_open = false;
        }

        return is_camera_open;
    }

    /***** Configure Tango with the config that allows access to its color camera and enable drift correction mode *****/
    private TangoConfig setupTangoConfig(Tango tango) {
        // Create a new Tango Configuration and enable the Color Camera Service.
        TangoConfig config = tango.getConfig(TangoConfig.CONFIG_TYPE_DEFAULT);
        // Depth is enabled by its raw key name, and the point-cloud listener depends on it.
        config.putBoolean(TangoConfig.KEY_BOOLEAN_COLORCAMERA, true);
        config.putBoolean("config_enable_depth", true);
        config.putInt("config_depth_mode", 0);
        config.putBoolean(TangoConfig.KEY_BOOLEAN_LOWLATENCYIMUINTEGRATION, true);
        config.putBoolean(TangoConfig.KEY_BOOLEAN_DRIFT_CORRECTION, true);
        return config;
    }

    /**
     * Method to set up listeners for Tango frames available. Allows access to its color frame and point cloud data.
     */
    private void startupTango() {
        // Select coordinate frame pairs (none)
        ArrayList<TangoCoordinateFramePair> framePairs = new ArrayList<>();
        // Listen for new frame event
        mTango.connectListener(framePairs, new Tango.OnTangoUpdateListener() {
            //  RGB-Cam poses
            @Override
            public void onPoseAvailable(TangoPoseData pose) {
                // Pose data is not used.
            }

            @Override
            public void onXyzIjAvailable(TangoXyzIjData xyzIj) {

            }
            // 3D point cloud (XYZC) per depth frame
            @Override
            public void onPointCloudAvailable(TangoPointCloudData pointCloud) {

                try {
                    // The manager keeps the latest cloud even when it has no points.
                    mPointCloudManager.updatePointCloud(pointCloud);
                    if (pointCloud.numPoints != 0){

                        // Sized to the buffer capacity; only the first numPoints * 4 floats are
                        // read by the loop.
                        final float[] pointcloud_buffer = new float[pointCloud.points.capacity()];
                        pointCloud.points.get(pointcloud_buffer);

                        double average_depth = m_mano.processTangoFrame(pointcloud_buffer, pointCloud.numPoints);

                        int x, y;
                        // Stays 1 when no point projects onto the palm pixel, which makes the
                        // baseline term fx * 0.01 / 1.
                        float Z = 1;

                        // The palm center is normalized. For example, 0.5 for both gives depth
                        // pixel (112, 86).
                        int palmcx = (int) (DEPTH_WIDTH * m_mano.getPalmCenterX());
                        int palmcy = (int) (DEPTH_HEIGHT * m_mano.getPalmCenterY());

                        /*****
                         Each point takes 4 floats (x, y, z, confidence); find the depth of the
                         point that projects onto the palm center pixel.
                         *****/
                        for(int offset = 0, stride = 4; offset < (pointCloud.numPoints * 4); offset = offset + stride ){

                            // Projection factor: focal length over depth
                            float factor = -1.f* CAMERA_F / pointcloud_buffer[offset+2];
                            // Project the point onto the depth image
                            x = (int) (factor * pointcloud_buffer[offset] + CAMERA_CX);
                            // x and y use the factor -F / z. For example, point (0.1, 0.05, 0.5)
                            // gives a factor of -348.6, so x = 77 and y = 68 after truncation.
                            y = (int) (factor * pointcloud_buffer[offset+1] + CAMERA_CY);

                            if ((x == palmcx) && (y == palmcy)) { // The IF condition checks to see if fetched pixels (x, y) coincide with mano palm_center pixel (px, py)
                                // Later matches overwrite earlier ones, so the last point landing
                                // on the palm pixel sets Z.
                                Z = pointcloud_buffer[offset + 2];
                            }

                        }

                        // Maps a depth pixel into the color image, normalized by its size. The
                        // offset from CX is scaled by fx / F, shifted by the baseline fx *
                        // DIST_2CAM / Z, and cx is added. Y has no baseline shift. The values are
                        // overwritten in place.
                        m_mano.palm_center_x = (((float) intrinsics.fx * ((DEPTH_WIDTH * m_mano.palm_center_x) - CAMERA_CX)/CAMERA_F) + (DIST_2CAM * (float) intrinsics.fx / Z) + (float) intrinsics.cx) / intrinsics.width;
                        m_mano.palm_center_y = (((float) intrinsics.fy * ((DEPTH_HEIGHT * m_mano.palm_center_y) - CAMERA_CY)/CAMERA_F) + (float) intrinsics.cy) / intrinsics.height;


                        /*****
                         * Fingertip map coordinates
                         *****/

                        int amount = m_mano.getFingerTips().length / 2;
                        // Same mapping for the fingertips, stored as interleaved x, y pairs. A
                        // trailing odd value is left unmapped.
                        for (int i = 0; i < amount; i++) {

                            m_mano.fingertips[2 * i] = (((float) intrinsics.fx * ((DEPTH_WIDTH * m_mano.fingertips[2 * i]) - CAMERA_CX)/CAMERA_F) + (DIST_2CAM * (float) intrinsics.fx / Z) + (float) intrinsics.cx) / intrinsics.width;
                            m_mano.fingertips[2 * i + 1] = (((float) intrinsics.fy * ((DEPTH_HEIGHT * m_mano.fingertips[2 * i + 1]) - CAMERA_CY)/CAMERA_F) + (float) intrinsics.cy) / intrinsics.height;
                        }

                        // Contour points get the same in-place mapping, pair by pair.
                        int amount_contour = m_mano.contour_points.length / 2;
                        for (int i = 0; i < amount_contour; i++) {
                            m_mano.contour_points[2 * i] = (((float) intrinsics.fx * ((DEPTH_WIDTH * m_mano.contour_points[2 * i]) - CAMERA_CX)/CAMERA_F) + (DIST_2CAM * (float) intrinsics.fx / Z) + (float) intrinsics.cx) / intrinsics.width;
                            m_mano.contour_points[2 * i + 1] = (((float) intrinsics.fy * ((DEPTH_HEIGHT * m_mano.contour_points[2 * i + 1]) - CAMERA_CY)/CAMERA_F) + (float) intrinsics.cy) / intrinsics.height;
                        }

                        // Inner points get the same in-place mapping, pair by pair.
                        int amount_inner = m_mano.inner_points.length / 2;
                        for (int i = 0; i < amount_inner; i++) {
                            m_mano.inner_points[2 * i] = (((float) intrinsics.fx * ((DEPTH_WIDTH * m_mano.inner_points[2 * i]) - CAMERA_CX)/CAMERA_F) + (DIST_2CAM * (float) intrinsics.fx / Z) + (float) intrinsics.cx) / intrinsics.width;
                            m_mano.inner_points[2 * i + 1] = (((float) intrinsics.fy * ((DEPTH_HEIGHT * m_mano.inner_points[2 * i + 1]) - CAMERA_CY)/CAMERA_F) + (float) intrinsics.cy) / intrinsics.height;
                        }

                    }
                    // Runs on every point cloud, including empty ones, and re-applies the runtime
                    // depth rate each time.
                    try {
                        /*****
                         * Setting the runtime depth frame rate to 30 fps.
                         *****/
                        TangoConfig config = mTango.getConfig(TangoConfig.CONFIG_TYPE_RUNTIME);
                        config.putInt("config_runtime_depth_framerate", 30);
                        mTango.setRuntimeConfig(config);
                    } catch (TangoErrorException e) {
                        Log.e(LOG_TAG, "Tango API call error to configure higher depth frame rates", e);
                    }

                } catch (TangoErrorException e) {
                    Log.e(LOG_TAG, "Tango API call error within the OpenGL render thread", e);
                }
            }
            @Override
            public void onFrameAvailable(int cameraId) {

            }

        });

        // Color frames arrive through this separate listener; the onFrameAvailable(int) callback
        // above is empty.
        mTango.experimentalConnectOnFrameListener(TangoCameraIntrinsics.TANGO_CAMERA_COLOR, new Tango.OnFrameAvailableListener() {
            /*****
             * Converts each color frame (NV21) to a JPEG-decoded bitmap and forwards it to the frame listener.
             *****/
            @Override
            public void onFrameAvailable(TangoImageBuffer tangoImageBuffer, int cameraId) {
                if (!produceRGBImage) {
                    return;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                // Copies from the buffer's current position to its limit, which advances the
                // position.
                byte[] b = new byte[tangoImageBuffer.data.remaining()];
                tangoImageBuffer.data.get(b);

                // Null strides make YuvImage take the rows as tightly packed NV21.
                YuvImage yuv = new YuvImage(b, ImageFormat.NV21, tangoImageBuffer.width, tangoImageBuffer.height, null);
                // Encodes the whole frame at JPEG quality 50 so it can be decoded into a Bitmap.
                yuv.compressToJpeg(new Rect(0, 0,  tangoImageBuffer.width, tangoImageBuffer.height), 50, out);

                byte[] imageBytes = out.toByteArray();
                // An empty encoding skips the frame listener for this frame.
                if (imageBytes.length > 0) {
                    Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    m_mano.getFrameListener().onFrameAvailable(image);
                }



            }
        });
    }


}
