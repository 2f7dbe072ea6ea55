package com.ixsalio;

import com.ixsalio.handdetails.Point3f;
import com.ixsalio.interfaces.IxsalioCoordinatesIterator;

/**
 * Implementation of the IxsalioCoordinatesIterator interface. This one iterates Point3f elements scaling the
 * x and y coordinates with the scale factors passed as parameters.
 */

public class PointIterator implements IxsalioCoordinatesIterator<Point3f> {
    /**
     * Position of the next point to return.
     */
    private int currentIndex = 0;
    private Point3f[] rawPoints;
    private float scaleX;
    private float scaleY;

    public PointIterator(Point3f[] rawPoints, float scaleX, float scaleY) {
        this.rawPoints = rawPoints;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override
    public boolean hasNext(){
        // A null array counts as empty.
        return rawPoints != null && currentIndex < rawPoints.length;
    }

    @Override
    public Point3f next(){
        // Only x and y are scaled, and z passes through. For example, (0.25, 0.5, 3) with scales
        // 800 and 600 gives (200, 300, 3). A new Point3f is returned, and rawPoints is not
        // modified.
        if(rawPoints[currentIndex] != null) {
            float x = rawPoints[currentIndex].x * scaleX;
            float y = rawPoints[currentIndex].y * scaleY;
            float z = rawPoints[currentIndex].z;
            Point3f p = new Point3f(x, y, z);
            currentIndex++;
            return p;
        } else{
            currentIndex++;
            return null;
        }
    }
    @Override
    public void reset(){
        currentIndex = 0;
    }
}
