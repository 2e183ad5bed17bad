package com.brilano.zensdk;

/**
 * The game's threads: the Java (UI) thread and the engine's GL thread.
 */
public interface ZenGameListener {
    /**
     * Each method runs the runnable on the thread it names.
     */
    void runOnJavaThread(Runnable runnable);

    void runOnGLThread(Runnable runnable);
}
