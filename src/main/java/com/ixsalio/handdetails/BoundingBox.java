/*
 * Holds a box of given width and height anchored at a 3D top-left point, filled through
 * UpdateBoundingBox and printed by toString for logs.
 */
package com.ixsalio.handdetails;

import android.util.Log;

public class BoundingBox {
	protected Point3f top_left;
	
	public float width;
	public float height;

	public BoundingBox(){
		top_left = new Point3f(0.0f,0.0f,0.0f);
	}
	private String TAG="BoundingBox";
	public void UpdateBoundingBox(Point3f top_left,float width,float height){
		// The caller's Point3f is stored by reference, so later changes to that object move this
		// box's corner too.
		this.top_left = top_left;
		Log.d(TAG,"Update Bounding Box: TL: "+top_left.x+", "+top_left.y+", "+top_left.z+" size: "+width+", "+height);
		this.width=width;
		this.height=height;

	}
	public Point3f getTopLeft() {
		return top_left;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public String toString()
	{
		String tl_st = " TL: "+top_left.x+", "+top_left.y+", "+top_left.z+"";
		String size_st = " Size: "+width+","+height;
		String to_return = "\n\t BoundingBoxInfo: "+tl_st+size_st;
		return to_return;
	}
}
