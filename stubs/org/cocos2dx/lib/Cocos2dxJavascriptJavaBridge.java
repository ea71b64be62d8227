// Stand-in for the Cocos2d-x script engine's bridge: logs each script text it is given, with the
// thread it came on, so a run shows what the game's script received.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String script) {
        Log.i("Cocos2dxJavascriptJavaBridge", "[" + Thread.currentThread().getName() + "] " + script);
    }
}
