/* Stand-in for Unity's UnityPlayerActivity (the Unity engine, a host program not rebuilt here): an
 * Activity and nothing more, so that UnityBridge loads. */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
