/*
 * Collects per-hand results: which hand, a warning code, and references to its TrackingInfo and
 * GestureInfo. UpdateHandInfo stores these, then derives the warning and hand text. toString
 * appends the nested objects' own toString output after the hand and warning. The texts live in
 * fields, so they change only on update.
 */
package com.ixsalio.handdetails;

import android.util.Log;

public class HandInfo {
	/**
	 * Warning codes run 0 to 6 and then 8; 7 has no case in setWarningText.
	 */
	public static final int FLAG_NOTHING = 0;
	public static final int WARNING_HAND_NOT_FOUND = 1;
	public static final int WARNING_CANT_DIFFERENTIATE_BACKGROUND = 2;
	public static final int WARNING_APPROACHING_LOWER_EDGE = 3;
	public static final int WARNING_APPROACHING_UPPER_EDGE = 4;
	public static final int WARNING_APPROACHING_LEFT_EDGE = 5;
	public static final int WARNING_APPROACHING_RIGHT_EDGE = 6;
	public static final int FLAG_NOISE = 8;
	public static final String FLAG_TEXT_NOTHING="NOTHING";
	public static final String FLAG_TEXT_NOISE="NOISE";
	public static final String FLAG_WARNING_TEXT_HAND_NOT_FOUND="HAND_NOT_FOUND_WARNING";
	public static final String FLAG_WARNING_TEXT_CANT_DIFFERENTIATE_BACKGROUND="CANT_DIFFERENTIATE_BACKGROUND_WARNING";
	public static final String FLAG_WARNING_TEXT_APPROACHING_LOWER_EDGE="APPROACHING_LOWER_EDGE_WARNING";
	public static final String FLAG_WARNING_TEXT_APPROACHING_UPPER_EDGE="APPROACHING_UPPER_EDGE_WARNING";
	public static final String FLAG_WARNING_TEXT_APPROACHING_LEFT_EDGE="APPROACHING_LEFT_EDGE_WARNING";
	public static final String FLAG_WARNING_TEXT_APPROACHING_RIGHT_EDGE="APPROACHING_RIGHT_EDGE_WARNING";
	public static final String FLAG_WARNING_TEXT_HAND_TOO_CLOSE="HAND_TOO_CLOSE_TO_CAMERA";
	public static final int LEFT_HAND = 0;
	public static final int RIGHT_HAND = 1;
	static String TAG="HandInfoInternal";
	protected int hand;
	protected int warning;
	private String hand_text;
	private String warning_text;
	
	protected TrackingInfo tracking_info;
	protected GestureInfo gesture_info;
	public void UpdateHandInfo(int hand,int warning ,TrackingInfo tracking_info,GestureInfo gesture_info){
		setWarningText();
		this.hand=hand;
		this.warning=warning;
		// The tracking and gesture objects are held by reference, so later changes to them show up
		// in the getters and in toString.
		this.tracking_info=tracking_info;
		this.gesture_info=gesture_info;
		// The text is derived here, after the new warning code is stored, since setWarningText
		// reads the field.
		setWarningText();
		Log.d(TAG,"Update Hand info: Hand: "+hand+" warning "+warning+", text: "+warning_text);
		setHandText();
	}
	/**
	 * Maps the warning field to its text; a code with no case, such as 7, leaves warning_text at
	 * its earlier value, which is null if no code has matched yet.
	 */
	public void setWarningText(){
		switch(warning)
				{
					case HandInfo.FLAG_NOTHING:
						warning_text = HandInfo.FLAG_TEXT_NOTHING;
						break;
					case HandInfo.WARNING_HAND_NOT_FOUND:
						warning_text=HandInfo.FLAG_WARNING_TEXT_HAND_NOT_FOUND;
						break;
					case HandInfo.WARNING_CANT_DIFFERENTIATE_BACKGROUND:
						warning_text=HandInfo.FLAG_WARNING_TEXT_CANT_DIFFERENTIATE_BACKGROUND;
						break;
					case HandInfo.WARNING_APPROACHING_LOWER_EDGE:
						warning_text=HandInfo.FLAG_WARNING_TEXT_APPROACHING_LOWER_EDGE;
						break;
					case HandInfo.WARNING_APPROACHING_UPPER_EDGE:
						warning_text=HandInfo.FLAG_WARNING_TEXT_APPROACHING_UPPER_EDGE;
						break;
					case HandInfo.WARNING_APPROACHING_LEFT_EDGE:
						warning_text=HandInfo.FLAG_WARNING_TEXT_APPROACHING_LEFT_EDGE;
						break;
					case HandInfo.WARNING_APPROACHING_RIGHT_EDGE:
						warning_text=HandInfo.FLAG_WARNING_TEXT_APPROACHING_RIGHT_EDGE;
						break;
					case HandInfo.FLAG_NOISE:
						warning_text=HandInfo.FLAG_TEXT_NOISE;
						break;
					default:break;
				}
	}
	/**
	 * 0 gives "Left" and 1 gives "Right"; other values leave hand_text unchanged, null until some
	 * update matches.
	 */
	private void setHandText() {
		 switch(hand)
				{
					case HandInfo.LEFT_HAND:
						hand_text="Left";
						break;
					case HandInfo.RIGHT_HAND:
						hand_text="Right";
						break;
					default:break;
				}
	}
	/**
	 * Calls toString on both nested objects, so UpdateHandInfo must have supplied them first.
	 */
	public String toString(){
		String  hand_st = " Hand: "+hand_text;
		String warning_st = " Warning: "+warning_text;
		String to_return = "HandInfoInternal: "+hand_st+warning_st+gesture_info.toString()+
				tracking_info.toString();
		return to_return;
	}
	public int getHand() {
		return hand;
	}

	public int getWarning() {
		return warning;
	}

	public String getHandText() {
		return hand_text;
	}

	public String getWarningText() {
		return warning_text;
	}

	public TrackingInfo getTrackingInfo() {
		return tracking_info;
	}

	public GestureInfo getGestureInfo() {
		return gesture_info;
	}

}
