package com.ixsalio;

import android.graphics.Point;

import com.ixsalio.interfaces.IxsalioCoordinatesIterator;

/**
 * The PointIterator class helps the user to get convert the floats coming from the full screen to Point
 */

public class PointIterator implements IxsalioCoordinatesIterator<Point> {

    private int currentIndex = 0;
    private float[] rawPoints = null;
    private double scaleX = 1.0, scaleY = 1.0;

    public PointIterator(float[] rawPoints, double scaleX, double scaleY) {
        this.rawPoints = rawPoints;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override
    public boolean hasNext() {
        // Values are read as x,y pairs. A trailing odd value is ignored, so a length of 5 yields
        // two points.
        return rawPoints != null && currentIndex + 2 <= rawPoints.length;
    }

    @Override
    public Point next() {
        // The int cast truncates toward zero: 10.7 with a scale of 2.0 gives 21.4, which becomes
        // 21.
        double x = rawPoints[currentIndex] * scaleX;
        double y = rawPoints[currentIndex + 1] * scaleY;
        Point p = new Point((int) x, (int) y);
        currentIndex += 2;
        return p;
    }

    @Override
    public void reset() {
        currentIndex = 0;
    }
}
