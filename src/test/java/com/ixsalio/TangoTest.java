/*
 * Checks the Tango path in two tests. In the first, the example activity connects when started
 * with the TANGO index once the service is installed, keeps colour frames only while RGB display
 * is on, and disconnects on stop or when switching to another camera. In the second, the bridge
 * maps the engine's normalized points from the 224 x 172 depth image into the 1920 x 1080 colour
 * image. The depth used is that of a point-cloud point on the palm pixel, or 1 when no point lands
 * there.
 */
package com.ixsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.atap.tangoservice.Tango;
import com.ixsalio.example.Device;
import com.ixsalio.example.ExampleActivity;
import com.ixsalio.tangomanager.TangoBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TangoTest {
    @Test
    public void startCameraTangoTakesDepthAndColourFrames() {
        ExampleActivity activity = ActivityTest.start("0").get();
        // A regular camera runs and captures a frame before Tango is installed.
        activity.startCamera(IxsalioActivity.CAMERA_INDEX.BACK);
        Device.surfaceAvailable(activity.getAutoFitTextView());
        ActivityTest.capture(activity, Hands.open());
        Device.installTango(activity);
        assertTrue(activity.startCamera(IxsalioActivity.CAMERA_INDEX.TANGO));
        // Tango posts its ready callback to the main looper, so the connection is checked only
        // after idling.
        Device.idle();
        assertTrue(Tango.isConnected());

        Device.tangoPoints(0.1f, 0.05f, 0.5f, 1f);
        Device.tangoColorFrame(Hands.bitmap(Hands.open()));
        assertEquals(1, activity.tangoFrames.size());
        // (150, 150) lies in the palm. OR-ing 0x0f0f0f ignores loss in the low bits from colour
        // conversion.
        assertEquals(Hands.WHITE, activity.tangoFrames.get(0).getPixel(150, 150) | 0x0f0f0f);
        activity.displayRGBTangoImage(false);
        Device.tangoColorFrame(Hands.bitmap(Hands.open()));
        // With RGB display off, a colour frame adds nothing to the list.
        assertEquals(1, activity.tangoFrames.size());
        activity.displayRGBTangoImage(true);
        Device.tangoColorFrame(Hands.bitmap(Hands.open()));
        assertEquals(2, activity.tangoFrames.size());

        activity.stopCamera();
        assertFalse(Tango.isConnected());
        assertTrue(activity.startCamera(IxsalioActivity.CAMERA_INDEX.TANGO));
        Device.idle();
        // Starting the back camera disconnects Tango.
        activity.startCamera(IxsalioActivity.CAMERA_INDEX.BACK);
        assertFalse(Tango.isConnected());
    }

    /** Colour image x of a depth pixel x (1920 x 1080 colour camera, fx 1040, cx 960). */
    private static float colourX(float depthX, float z) {
        // Worked example: depthX 0.5 gives 224 * 0.5 - 112 = 0, so at z 0.5 the result is (0 +
        // 20.8 + 960) / 1920, about 0.5108. The 1040 / z term makes x depend on depth, while the y
        // checks below have no such term.
        return (1040f * (224 * depthX - 224 / 2f) / 174.3f + 0.01f * 1040f / z + 960f) / 1920;
    }

    @Test
    public void pointsAreMappedWithTheDepthAtThePalmPixel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Device.installTango(activity);
        // Runs once with the point on the palm's depth pixel and once 3 px beside it.
        for (boolean hit : new boolean[]{true, false}) {
            IxsaLio mano = new IxsaLio("", Hands.W, Hands.H, activity, IxsaLio.ANDROID_PLATFORM, IxsaLio.RGB_FORMAT);
            mano.setFrameListener(new IxsaLio.IxsaLioFrameListener() {
                @Override
                public void onFrameAvailable(android.graphics.Bitmap frame) {
                }

                @Override
                public void onFrameProcessed(IxsaLio frame) {
                }
            });
            mano.processFrameI(Hands.open());
            // These values are read before the bridge opens, because the checks below compare the
            // mapped values with the pre-mapping ones.
            float palmX = mano.palm_center_x, palmY = mano.palm_center_y, tipX = mano.fingertips[0], innerY = mano.inner_points[1];
            assertTrue(new TangoBridge(activity, activity, mano).openCamera());
            Device.idle();
            // A point at depth 0.5 m that projects onto the palm's depth pixel, or just beside it.
            float z = 0.5f, px = (int) (224 * palmX) + 0.5f + (hit ? 0 : 3), py = (int) (172 * palmY) + 0.5f;
            // The +0.5 puts the point at the pixel's centre. The point is built by inverting the
            // projection px = 112 - 174.3 * x / z, which gives x = (px - 112) * z / -174.3, and y
            // likewise about 86.
            Device.tangoPoints((px - 112) * z / -174.3f, (py - 86) * z / -174.3f, z, 1f);

            // When the point misses the palm pixel, the expected mapping uses depth 1.
            float depth = hit ? z : 1f;
            assertEquals(colourX(palmX, depth), mano.palm_center_x, 1e-5);
            assertEquals((1040f * (172 * palmY - 86) / 174.3f + 540f) / 1080, mano.palm_center_y, 1e-5);
            assertEquals(colourX(tipX, depth), mano.fingertips[0], 1e-5);
            assertEquals((1040f * (172 * innerY - 86) / 174.3f + 540f) / 1080, mano.inner_points[1], 1e-5);
        }
    }
}
