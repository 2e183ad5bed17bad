/*
 * STAND-IN (stubs/): the game engine's activity. cocos2d-x's Java library is not served and its
 * engine is not here; this plain stand-in only lets the game's Java layer run: runOnGLThread runs
 * the tasks in order on a "GL" thread of its own.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

public class Cocos2dxActivity extends Activity {
    private HandlerThread mGLThread;
    private Handler mGLHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLThread = new HandlerThread("GLThread");
        mGLThread.start();
        mGLHandler = new Handler(mGLThread.getLooper());
    }

    /**
     * Posts to a plain thread with no GL context, unlike cocos2d-x.
     */
    public void runOnGLThread(Runnable runnable) {
        mGLHandler.post(runnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGLThread.quitSafely();
    }
}
