/*
 * Builds a full-screen AutoFitTextureView in a FrameLayout during onCreate and hands that view to
 * the SDK through getAutoFitTextView. The SDK's callbacks append each store and Tango bitmap to
 * public lists, which the example tests poll to know when a frame has arrived. describe walks a
 * store's hands and their point iterators into one text, then rewinds each one so the same objects
 * can be read again.
 */
package com.ixsalio.example;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixsalio.Hand;
import com.ixsalio.IxsalioActivity;
import com.ixsalio.IxsalioStore;
import com.ixsalio.PointIterator;
import com.ixsalio.cameramanager.AutoFitTextureView;
import com.ixsalio.handdetails.Point3f;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example app: lays out the camera preview and prints every store and Tango frame it gets.
 * Its key is the setting "key" (-Dkey=...), empty by default.
 */
public class ExampleActivity extends IxsalioActivity {
    /**
     * Copy-on-write lets a test read the size or iterate from another thread while callbacks keep
     * appending, with no ConcurrentModificationException.
     */
    public final List<IxsalioStore> stores = new CopyOnWriteArrayList<>();
    public final List<Bitmap> tangoFrames = new CopyOnWriteArrayList<>();
    private AutoFitTextureView preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getAutoFitTextView returns null until this line has run.
        preview = new AutoFitTextureView(this);
        FrameLayout layout = new FrameLayout(this);
        layout.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(layout);
    }

    @Override
    protected String getIxsalioKey() {
        return System.getProperty("key", "");
    }

    @Override
    public AutoFitTextureView getAutoFitTextView() {
        return preview;
    }

    @Override
    protected void onIxsalioStoreUpdated(IxsalioStore store) {
        stores.add(store);
        System.out.println(describe(store));
    }

    @Override
    protected void onTangoFrameAvailable(Bitmap frame) {
        tangoFrames.add(frame);
        System.out.println("Tango colour frame " + frame.getWidth() + "x" + frame.getHeight());
    }

    public static String describe(IxsalioStore store) {
        StringBuilder text = new StringBuilder("frame " + store.getFrameNumber() + " (" + store.getFrameWidth() + "x" + store.getFrameHeight()
                + ") flag " + store.getFlag() + " " + store.getFlagText() + ", background " + store.getCurrentBackground() + ", version " + store.getVersion());
        // Reading the hands moves the store's cursor forward, so the reset below is needed before
        // anyone else can walk them.
        while (store.hasNextHand()) {
            Hand hand = store.getNextHand();
            text.append("\n  hand ").append(hand.getHandText()).append(": box at").append(point(hand.getBoundingBox().getTopLeft()))
                    .append(" ").append(hand.getBoundingBox().getWidth()).append("x").append(hand.getBoundingBox().getHeight())
                    .append(", palm centre").append(point(hand.getPalmCenter()))
                    .append("\n    fingertips").append(points(hand.getFingers(), 5))
                    .append("\n    contour").append(points(hand.getContourPoints(), 8))
                    .append("\n    inner").append(points(hand.getInnerPoints(), 8))
                    .append("\n    gesture ").append(hand.getContiniousGestureText()).append(" / ").append(hand.getManoGestureTriggerText())
                    .append(", class ").append(hand.getManoClassText()).append(", rotation ").append(hand.getRotation())
                    .append(", warning ").append(hand.getWarningText());
        }
        store.reset();
        return text.toString();
    }

    private static String point(Point3f p) {
        // x and y get one decimal and z gets two; String.format uses the default locale, so the
        // decimal mark may be a comma.
        return String.format(" (%.1f, %.1f, %.2f)", p.x, p.y, p.z);
    }

    /**
     * Counts every point but prints only the first most. With 10 contour points and most 8, this
     * gives " 10:" followed by eight points and " ...". With 3 fingertips and most 5, it gives "
     * 3:" and all three points.
     */
    private static String points(PointIterator points, int most) {
        StringBuilder text = new StringBuilder();
        int count = 0;
        for (; points.hasNext(); count++) {
            Point3f p = points.next();
            if (count < most) text.append(point(p));
        }
        // Rewinds the Hand's iterator, which describe reuses rather than copies.
        points.reset();
        return " " + count + ":" + text + (count > most ? " ..." : "");
    }
}
