// Stand-in for the Unity engine's proxy activity, which a notification's tap opens.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerProxyActivity extends Activity {
}
