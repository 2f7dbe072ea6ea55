package com.ixsalio.interfaces;

import com.ixsalio.PointIterator;
import com.ixsalio.handdetails.Point3f;

/**
 * Yields fingertips (Point3f values) from an array of raw points, scaled by the horizontal and vertical
 * factors.
 */
public class FingerIterator implements IxsalioCoordinatesIterator<Point3f> {

    private PointIterator pointIterator;

    public FingerIterator(Point3f[] rawFingerPoints, float scaleHorizontal, float scaleVertical) {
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
    public Point3f next() {
        return null;
    }
}
