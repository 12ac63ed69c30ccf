/*
 * A narrow interface the task classes use to drive the player. Each nested callback groups the
 * actions of one kind of task, such as start, seek, resize or buffering, and applyCurrentState
 * records a new state and tells the observers.
 */
package com.netease.nim.liveplayer.tasks;

import com.netease.neliveplayer.sdk.model.NEDefinitionData;
import com.netease.nim.liveplayer.sdk.INIMLivePlayer;

import java.util.List;

/**
 * What the task classes call; PlayerEventHandler implements it and all its callbacks.
 */
interface PlayerCore {

    interface StartCallback {
        void start();
    }

    interface StopCallback {
        void stop();
    }

    interface PauseCallback {
        void pause();
    }

    interface ReleaseCallback {
        void release();
    }

    interface ResetCallback {
        void reset();
    }

    interface SeekCallback {
        void onSeek(long position);
    }

    interface SizeCallback {
        void setSize(int width, int height);
    }

    interface TimeoutCallback {
        void setTimeout(int timeout);
    }

    interface TrackCallback {
        void setDefinition(NEDefinitionData.DefinitionType definition);

        void setTracks(List tracks);
    }

    interface BufferCallback {
        void onBuffering();

        void onPlaying();

        void onCompleted();

        void onError();

        void onSeekDone();

        void refresh();
    }

    /**
     * stateCode carries detail for the state, such as the error code that onError passes along
     * with ERROR.
     */
    void applyCurrentState(INIMLivePlayer.STATE state, int stateCode);
}
