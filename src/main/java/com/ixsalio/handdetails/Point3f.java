/*
 * Mutable x, y, z float triple used as box corners, palm centers and hand points; SetPoint3f
 * overwrites all three in place and logs them.
 */
package com.ixsalio.handdetails;

import android.util.Log;

public class Point3f {

    public float x;

    public float y;

    public float z;
	private String TAG = "Point3f";

	public Point3f(float x_, float y_, float z_){
		x=x_;
		y=y_;
		z=z_;
    }

	public void SetPoint3f(float x_, float y_, float z_){
		x=x_;
		y=y_;
		z=z_;
		Log.d(TAG,"Set point "+x+", , "+y+", "+z);
	}
 
	public String toString()
	{
		String to_string = "\n\t "+TAG+": "+x+", "+y+", "+z+"\n";
		return to_string;
	}
}
