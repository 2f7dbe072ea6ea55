/*
 * Keeps one hand's tracking data: bounding box, palm center, rotation, relative depth and point
 * arrays for fingertips, joints, contour and inner points. The constructor sizes the arrays by the
 * MAX constants and SetSizes replaces them with arrays of given lengths. UpdateTrackingInfo
 * replaces the box, center, rotation and depth together.
 */
package com.ixsalio.handdetails;

import android.util.Log;

public class TrackingInfo {
	public static final int MAX_CONTOUR_POINTS = 200;
	public static final int MAX_INNER_POINTS = 200;
	public static final int MAX_FINGERTIPS_POINTS = 5;
	protected BoundingBox bounding_box;
	protected Point3f palm_center;
	protected float rotation;
	protected float relative_depth;
	protected Point3f[] fingertips;
	protected Point3f[] joints;
	protected Point3f[] contour_points;
	protected Point3f[] inner_points;
    private String TAG="TrackingInfo";

	/**
	 * Starts with 5 fingertip slots and 200 each for contour and inner points, all null; joints
	 * and bounding_box stay null until SetSizes and UpdateTrackingInfo set them.
	 */
	public TrackingInfo() {
		this.fingertips=new Point3f[MAX_FINGERTIPS_POINTS];
		this.contour_points=new Point3f[MAX_CONTOUR_POINTS];
		this.inner_points=new Point3f[MAX_INNER_POINTS];
		this.palm_center = new Point3f(0.0f, 0.0f, 0.0f);
	}
	/**
	 * The log line reads palm_center's coordinates before storing it, so the argument must be a
	 * real point.
	 */
	public void UpdateTrackingInfo( BoundingBox bounding_box,Point3f palm_center,float rotation,float relative_depth){
		Log.d(TAG,"Update Tracking info: PC: "+palm_center.x+", "+palm_center.y+", "+palm_center.z+" Rotation: "+ rotation+", RelDepth: "+relative_depth);
		this.bounding_box = bounding_box;
		this.palm_center = palm_center;
		this.rotation = rotation;
		this.relative_depth = relative_depth;
	}

	/**
	 * Each call allocates fresh arrays of null entries, so earlier points are dropped and arrays
	 * taken from the getters before the call are no longer the ones held here. SetSizes(50, 30, 5,
	 * 20) gives contour 50, inner 30, fingertips 5 and joints 20.
	 */
	public void SetSizes(int contour_size, int inner_size, int fingertip_size, int joints_size) {
		this.fingertips = new Point3f[fingertip_size];
		this.joints = new Point3f[joints_size];
		this.contour_points = new Point3f[contour_size];
		this.inner_points = new Point3f[inner_size];
	}

	public Point3f getPalmCenter() {
		return palm_center;
	}

	public BoundingBox getBounding_box() {
		return bounding_box;
	}

	public float getRotation() {
		return rotation;
	}

	public float getRelativeDepth() {
		return relative_depth;
	}

	public Point3f[] getFingertips() {
		return fingertips;
	}

	public Point3f[] getJoints() {
		return joints;
	}

	public Point3f[] getContourPoints() {
		return contour_points;
	}

	public Point3f[] getInnerPoints() {
		return inner_points;
	}

	/**
	 * Reports array lengths rather than filled counts, omits joints, and ends with the bounding
	 * box text, so UpdateTrackingInfo must have set a box.
	 */
	public String toString()
	{
		String rotation_st = " Rotation: "+rotation;
		String relative_depth_st = " RelativeDepth: "+relative_depth;
		String pc_st = " PC: "+palm_center.x+", "+palm_center.y+", "+palm_center.z+"";
		String n_contour_points_st = " N_ContourPoints: "+contour_points.length;
		String n_inner_points_st = " N_InnerPoints: "+inner_points.length;
		String n_fingertips_st = " N_Fingertips: "+fingertips.length;

		String to_return = "\n\t TrackingInfo: "+rotation_st+relative_depth_st+pc_st+n_contour_points_st+n_inner_points_st+n_fingertips_st+bounding_box.toString();
		return to_return;
	}
}
