/*
 * Stores one hand's gesture result as integer codes for pose class, continuous gesture, trigger
 * gesture, state and hand side, plus readable names for them. UpdateGestureInfo writes all five
 * codes and then caches the matching text, which toString reads instead of calling the text
 * getters. Until the first update every code is zero and the cached texts are empty strings.
 */
package com.ixsalio.handdetails;

import android.util.Log;

public class GestureInfo {
	public static final int MANOCLASS_GRAB= 0;
	public static final int MANOCLASS_PINCH= 1;
	public static final int MANOCLASS_POINTING= 2;

	public static final int HAND_SIDE_FRONT= 0;
	public static final int HAND_SIDE_BACK= 1;

	/**
	 * Continuous codes skip 0, so a zero value, as in a fresh object, maps to "UNKNOWN".
	 */
	public static final int MANOGEST_CONT_NO_GESTURE= -1;
	public static final int MANOGEST_CONT_HOLD= 1;
	public static final int MANOGEST_CONT_OPEN_HAND= 2;
	public static final int MANOGEST_CONT_OPEN_PINCH= 3;
	public static final int MANOGEST_CONT_CLOSED_HAND= 4;
	public static final int MANOGEST_CONT_POINTER= 5;
	public static final int MANOGEST_CONT_PUSH_POINTING= 6;

	/**
	 * Trigger codes also skip 0 and use -1 for no gesture, as the continuous codes do.
	 */
	public static final int MANOGEST_TRIG_NO_GESTURE= -1;
	public static final int MANOGEST_TRIG_CLICK= 1;
	public static final int MANOGEST_TRIG_TAP_POINTING= 2;
	public static final int MANOGEST_TRIG_RELEASE= 3;
	public static final int MANOGEST_TRIG_GRAB= 4;
	public static final int MANOGEST_TRIG_SWIPE_LEFT= 5;
	public static final int MANOGEST_TRIG_SWIPE_RIGHT= 6;

	protected int mano_gesture_continuous;
	protected int mano_gesture_trigger;
	protected int mano_class;
	/**
	 * state is stored and printed as a raw number; no name table is kept for it.
	 */
	protected int state;
	protected int hand_side;
	private String TAG="GestureInfo";
	private String mano_gesture_continuous_text = "";
	private String mano_class_text = "";
	private String hand_side_text = "";
	private String mano_gesture_trigger_text = "";

	public void UpdateGestureInfo( int mano_gesture_continuous,int mano_gesture_trigger,int mano_class, int state, int hand_side) {
		Log.d(TAG, "Update Gesture info: Cont: "+mano_gesture_continuous+" Trigger "+mano_gesture_trigger+" ManoClass: "+mano_class+" State "+state+" hand side: "+hand_side);
		this.mano_gesture_continuous = mano_gesture_continuous;
		this.mano_gesture_trigger = mano_gesture_trigger;
		this.mano_class = mano_class;
		this.state = state;
		this.hand_side = hand_side;
		// The texts are derived only after every code is assigned, because each getter switches on
		// the field, not on the method's argument.
		mano_class_text = getManoClassText();
		hand_side_text = getHandSideText();
		mano_gesture_continuous_text = getManoGestureContinuousText();
		mano_gesture_trigger_text = getManoGestureTriggerText();
	}

	public int getManoGestureContinuous() {
		return mano_gesture_continuous;
	}

	public int getManoGestureTrigger() {
		return mano_gesture_trigger;
	}

	public int getManoClass() {
		return mano_class;
	}

	public int getState() {
		return state;
	}

	public int getHandSide() {
		return hand_side;
	}

	/**
	 * Maps the current continuous code to its name by switch; for example 3 gives
	 * "CONT_OPEN_PINCH", while 0 or any value above 6 gives "UNKNOWN".
	 */
	public String getManoGestureContinuousText() {
		String manogesture_continuous_st = "";
		switch (mano_gesture_continuous) {
			case GestureInfo.MANOGEST_CONT_NO_GESTURE:
				manogesture_continuous_st += "CONT_NO_GESTURE";
				break;
			case GestureInfo.MANOGEST_CONT_HOLD:
				manogesture_continuous_st += "CONT_HOLD";
				break;
			case GestureInfo.MANOGEST_CONT_OPEN_HAND:
				manogesture_continuous_st += "CONT_OPEN_HAND";
				break;
			case GestureInfo.MANOGEST_CONT_OPEN_PINCH:
				manogesture_continuous_st += "CONT_OPEN_PINCH";
				break;
			case GestureInfo.MANOGEST_CONT_CLOSED_HAND:
				manogesture_continuous_st += "CONT_CLOSED_HAND";
				break;
			case GestureInfo.MANOGEST_CONT_POINTER:
				manogesture_continuous_st += "CONT_POINTER";
				break;
			case GestureInfo.MANOGEST_CONT_PUSH_POINTING:
				manogesture_continuous_st += "CONT_PUSH_POINTING";
				break;
			default:
				manogesture_continuous_st += "UNKNOWN";
		}
		return manogesture_continuous_st;
	}

	/**
	 * Same pattern for triggers: 5 gives "TRIG_SWIPE_LEFT", 6 gives "TRIG_SWIPE_RIGHT", and
	 * anything outside -1 and 1 to 6 gives "UNKNOWN".
	 */
	public String getManoGestureTriggerText() {
		String manogesture_trigger_st = "";
		switch (mano_gesture_trigger) {
			case GestureInfo.MANOGEST_TRIG_NO_GESTURE:
				manogesture_trigger_st += "TRIG_NO_GESTURE";
				break;
			case GestureInfo.MANOGEST_TRIG_CLICK:
				manogesture_trigger_st += "TRIG_CLICK";
				break;
			case GestureInfo.MANOGEST_TRIG_TAP_POINTING:
				manogesture_trigger_st += "TRIG_TAP_POINTING";
				break;
			case GestureInfo.MANOGEST_TRIG_RELEASE:
				manogesture_trigger_st += "TRIG_RELEASE";
				break;
			case GestureInfo.MANOGEST_TRIG_GRAB:
				manogesture_trigger_st += "TRIG_GRAB";
				break;
			case GestureInfo.MANOGEST_TRIG_SWIPE_LEFT:
				manogesture_trigger_st += "TRIG_SWIPE_LEFT";
				break;
			case GestureInfo.MANOGEST_TRIG_SWIPE_RIGHT:
				manogesture_trigger_st += "TRIG_SWIPE_RIGHT";
				break;
			default:
				manogesture_trigger_st += "UNKNOWN";
		}
		return manogesture_trigger_st;
	}

	/**
	 * 0 maps to front and 1 to back; any other side code gives "UNKNOWN".
	 */
	public String getHandSideText() {
		String hand_side_st = "";
		switch (hand_side) {
			case GestureInfo.HAND_SIDE_FRONT:
				hand_side_st += "HAND_SIDE_FRONT";
				break;
			case GestureInfo.HAND_SIDE_BACK:
				hand_side_st += "HAND_SIDE_BACK";
				break;
			default:
				hand_side_st += "UNKNOWN";
		}
		return hand_side_st;
	}

	/**
	 * Unlike the other text getters, an unmatched class code yields an empty string rather than
	 * "UNKNOWN"; 0, 1 and 2 map to GRAB, PINCH and POINTING.
	 */
	public String getManoClassText() {
		String manoclass_st = "";
		switch (mano_class) {
			case GestureInfo.MANOCLASS_GRAB:
				manoclass_st += "GRAB";
				break;
			case GestureInfo.MANOCLASS_PINCH:
				manoclass_st += "PINCH";
				break;
			case GestureInfo.MANOCLASS_POINTING:
				manoclass_st += "POINTING";
				break;
			default:break;
		}
		return manoclass_st;
	}

	/**
	 * Builds a summary starting with a newline and tab from the cached texts, so it reflects the
	 * codes as of the last UpdateGestureInfo call.
	 */
	public String toString()
	{
		String manoclass_st = " ManoClass: "+ mano_class_text;
		String manogesture_continuous_st = " ManoGestCont: "+mano_gesture_continuous_text;
		String manogesture_trigger_st = " ManoGestTrigger: "+mano_gesture_trigger_text;
		String state_st = " State: "+state;
		String hand_side_st = " HandSide: "+hand_side_text;
		String to_string = "\n\t GestureInfo: "+manoclass_st+manogesture_continuous_st+manogesture_trigger_st+state_st+hand_side_st;
		return to_string;
	}
}
