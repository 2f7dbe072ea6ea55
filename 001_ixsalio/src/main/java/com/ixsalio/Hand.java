package com.ixsalio;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Per-hand snapshot. Point lists are wrapped in PointIterator with the scale factors given at
 * construction, so one Hand serves one fixed scale.
 */
public class Hand {
    //Fisic hand data
    private int state;
    private int rotation;
    private int handType;
    private float relative_depth;
    //Traking hand data
    private int mano_gesture_continuous;
    private int mano_gesture_trigger;
    private int mano_class;
    private int currentIndex = 0;
    private String continiousGestureText;
    private String manoClassText;
    //Features
    PointIterator innerPoints;
    PointIterator contourPoints;
    PointIterator fingers;
    /**
     * Start as an empty Rect and a Point at (0,0), so their getters return non-null until a setter
     * stores null.
     */
    private Rect boundingBox = new Rect();
    private int[] binaryImage;
    private Point palmCenter = new Point();
    private double scaleX, scaleY;

    /**
     * The scale factors are fixed for the object's lifetime, and every later setInnerPoints,
     * setContourPoints or setFingers call reuses them.
     */
    public Hand(double scaleX, double scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public PointIterator getInnerPoints() {
        return innerPoints;
    }

    public void setInnerPoints(float[] inner_points) {
        this.innerPoints = new PointIterator(inner_points, scaleX, scaleY);
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    /**
     * Stores the caller's Rect itself, so later changes to it show through getBoundingBox.
     */
    protected void setBoundingBox(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    protected void setFingers(float[] finger_tips) {
        this.fingers = new PointIterator(finger_tips, scaleX, scaleY);
    }

    public Point getPalmCenter() {
        return palmCenter;
    }

    public void setPalmCenter(Point palmCenter) {
        this.palmCenter = palmCenter;
    }

    public int[] getBinaryImage() {
        return binaryImage;
    }

    /**
     * Keeps the caller's array reference without copying it.
     */
    protected void setBinaryImage(int[] binaryImage) {
        this.binaryImage = binaryImage;
    }

    public PointIterator getFingers() {

        return fingers;
    }

    public int getManoGestureContinuous() {
        return mano_gesture_continuous;
    }

    public void setManoGestureContinuous(int mano_gesture_continuous) {
        this.mano_gesture_continuous = mano_gesture_continuous;
    }

    public int getManoGestureTrigger() {
        return mano_gesture_trigger;
    }

    public void setManoGestureTrigger(int mano_gesture_trigger) {
        this.mano_gesture_trigger = mano_gesture_trigger;
    }

    public int getManoClass() {
        return mano_class;
    }

    public void setManoClass(int mano_class) {
        this.mano_class = mano_class;
    }

    public int getHandType() {
        return handType;
    }

    protected void setHandType(int handType) {
        this.handType = handType;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public float getRelativeDepth() {
        return relative_depth;
    }

    public void setRelativeDepth(float relative_depth) {
        this.relative_depth = relative_depth;
    }

    public PointIterator getContourPoints() {
        return contourPoints;
    }

    public void setContourPoints(float[] contour_points) {
        this.contourPoints = new PointIterator(contour_points, scaleX, scaleY);
    }

    public String getContiniousGestureText() {
        return continiousGestureText;
    }

    public void setContiniousGestureText(String continiousGestureText) {
        this.continiousGestureText = continiousGestureText;
    }

    public String getManoClassText() {
        return manoClassText;
    }

    public void setManoClassText(String manoClassText) {
        this.manoClassText = manoClassText;
    }

}
