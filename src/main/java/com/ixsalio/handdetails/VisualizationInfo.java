/*
 * Holds two int pixel buffers of width*height entries each plus an optional Bitmap for display.
 */
package com.ixsalio.handdetails;

import android.graphics.Bitmap;
import android.util.Log;

public class VisualizationInfo {
	protected int[] frame_binary;
	protected int[] frame_rgb;
	protected int width,height;
	protected Bitmap hq_frame;

	public VisualizationInfo(int width,int height) {
		this.width=width;
		this.height=height;
		// One int per pixel: 640 by 480 gives 307200 entries in each buffer.
		this.frame_binary=new int[width*height];
		this.frame_rgb = new int[width * height];

	}
	/**
	 * Always reallocates both buffers, even for an unchanged size, so earlier contents are lost
	 * and previously returned arrays are detached.
	 */
	public void UpdateVisualizationInfo(int width,int height){
		Log.d("VisualizaionInfo","Updating Visualization info to "+width+","+height);
		this.width = width;
		this.height = height;
		this.frame_binary=new int[width*height];
		this.frame_rgb = new int[width * height];
	}

	public int[] getFrame_binary() {
		return frame_binary;
	}

	public int[] getFrame_rgb() {
		return frame_rgb;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Bitmap getHQFrame() {
		return hq_frame;
	}

	/**
	 * The Bitmap is stored as given, apart from the buffers and their size.
	 */
	public void setHQFrame(Bitmap image) {
			hq_frame = image;
	}
}
