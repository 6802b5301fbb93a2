/*
 * Callback interfaces for a beat player: progress and duration updates, reaching the end, and
 * finishing, plus nested callbacks for preparation progress and music loading.
 */
package com.evmeto.musicnotation.buss.musiclib;

public interface BeatPlayerListener {

    void BeatPlayerUpdate(float progress, float duration);

    void BeatPlayerDidPlayToEnd();

    void BeatPlayerFinish();

    interface PrepareListener {
        void PrepareDidFinish();

        void PrepareDidUpdate();
    }

    interface MusicLoadListener {
        void MusicLoadFinish();
    }


}
