/*
 * Holds the results tracked for one hand: point sets, palm center, bounding box, binary mask,
 * gesture and class codes with their text labels, hand type, rotation, relative depth, state and
 * warnings. The scale factors given to the constructor are stored once and handed to every
 * PointIterator that the point setters build from raw Point3f arrays. All other values are stored
 * and returned as given, with no checks. Setters may be called in any order, and getters return
 * null or zero for anything not yet set.
 */
package com.ixsalio;

import com.ixsalio.handdetails.BoundingBox;
import com.ixsalio.handdetails.Point3f;

public class Hand
{
    /**
     * These four iterators stay null until their setter runs, and they are reachable directly from
     * the same package.
     */
    PointIterator contourPoints;
    PointIterator innerPoints;
    PointIterator fingers;
    PointIterator joints;
    private int[] binaryImage;
    /**
     * Starts at the origin so that getPalmCenter returns an object before any setter call, though
     * setPalmCenter may still store null.
     */
    private Point3f palmCenter = new Point3f(0f,0f,0f);
    private BoundingBox boundingBox;
    //Traking hand data
    private int mano_gesture_continuous;
    private int mano_class;
    private int mano_gesture_trigger;
    private int currentIndex = 0;
    /**
     * Fixed at construction and passed to each iterator built from contour, inner, finger and
     * joint points.
     */
    private float scaleX, scaleY;
    //Fisic hand data
    private int hand_type;
    private float rotation;
    private float relative_depth;
    private String continiousGestureText;
    private String triggerGestureText;
    private String manoClassText;
    private int state;
    private String hand_text;
    private String warning_text;
    private int warning;
    
    public Hand(float x, float y){
    	scaleX = x;
    	scaleY = y;
    }
    
    public PointIterator getInnerPoints()
    {
        return innerPoints;
    }

    public void setInnerPoints(Point3f[] inner_points)
    {
        // Each call wraps the new array in a fresh iterator and replaces the old one rather than
        // adding to it.
        this.innerPoints = new PointIterator(inner_points, scaleX, scaleY);
    }

    public PointIterator getJoints()
    {
        return joints;
    }

    public void setJoints(Point3f[] joint_points)
    {
        this.joints = new PointIterator(joint_points, scaleX, scaleY);
    }

    public BoundingBox getBoundingBox()
    {
        return boundingBox;
    }

    /**
     * Bounding box, fingers, binary image and hand type are only writable from this package or a
     * subclass.
     */
    protected void setBoundingBox(BoundingBox boundingBox)
    {
        this.boundingBox = boundingBox;
    }

    protected void setFingers(Point3f[] finger_tips)
    {
        this.fingers =  new PointIterator(finger_tips, scaleX, scaleY);
    }

    public Point3f getPalmCenter()
    {
        return this.palmCenter;
    }

    public void setPalmCenter(Point3f palmCenter)
    {
        this.palmCenter = palmCenter;
    }

    public int[] getBinaryImage()
    {
        // Returns the stored array itself, so a caller's edits to it change this hand's mask.
        return this.binaryImage;
    }

    protected void setBinaryImage(int[] binaryImage)
    {
        this.binaryImage = binaryImage;
    }

    public PointIterator getFingers()
    {
        return fingers;
    }
    
    public void setHandText(String text){
    	this.hand_text = text;
    }
    
    public void setWarningText(String text){
    	this.warning_text = text;
    }
    
    public void setWarning(int w){
    	this.warning = w;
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

	/**
	 * The trigger text is kept apart from the trigger code, so the two change independently and
	 * nothing keeps them in step.
	 */
	public void setManoGestureTriggerText(String mano_gesture_trigger_text) {
        this.triggerGestureText = mano_gesture_trigger_text;
    }
	
	public String getManoGestureTriggerText(){
		return this.triggerGestureText;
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
		return hand_type;
	}
	
	protected void setHandType(int handType) {
		this.hand_type = handType;
	}
	
	public float getRotation() {
		return rotation;
	}
	
	public void setRotation(float rotation) {
		this.rotation = rotation;
	}
	
	/**
	 * Returns zero until setState is called.
	 */
	public int getState(){
		return this.state;
	}
	
	public String getHandText(){
		return this.hand_text;
	}
	
	public String getWarningText(){
		return this.warning_text;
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
	
	public PointIterator getContourPoints()
    {
        return contourPoints;
    }

    public void setContourPoints(Point3f[] contour_points)
    {
        this.contourPoints = new PointIterator(contour_points, scaleX, scaleY);
    }

	public String getContiniousGestureText() {
		return continiousGestureText;
	}

	/**
	 * Like the trigger text, this label is held apart from the continuous gesture code it
	 * describes.
	 */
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
