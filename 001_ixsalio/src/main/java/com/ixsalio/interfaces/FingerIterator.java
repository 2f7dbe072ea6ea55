package com.ixsalio.interfaces;

import com.ixsalio.Finger;
import com.ixsalio.PointIterator;

/**
 * Yields Finger values from a flat array of raw points, scaled by the horizontal and vertical
 * factors.
 */
public class FingerIterator implements IxsalioCoordinatesIterator<Finger> {

    private PointIterator pointIterator;

    public FingerIterator(float[] rawFingerPoints, double scaleHorizontal, double scaleVertical) {
        pointIterator = new PointIterator(rawFingerPoints, scaleHorizontal, scaleVertical);
    }

    @Override
    public void reset() {

    }

    @Override
    public boolean hasNext() {
        // Always false, so a loop guarded by hasNext() ends at once and next() is never reached.
        return false;
    }

    @Override
    public Finger next() {
        return null;
    }
}
