package com.netease.nim.liveplayer.sdk;

import android.content.Context;

import com.netease.nim.liveplayer.tasks.PlayerEventHandler;
import com.netease.nim.liveplayer.sdk.model.VideoOptions;

/**
 * 核心Class
 */
public class NIMLivePlayer extends PlayerEventHandler {

    /**
     * 播放对象
     *
     * @param context      上下文
     * @param path         播放路径
     * @param videoOptions 播放项
     */
    public NIMLivePlayer(Context context, String path, VideoOptions videoOptions) {
        // All player behaviour is inherited from PlayerEventHandler. This subclass only gives the
        // public SDK type and passes its arguments straight through.
        super(context, path, videoOptions);
    }
}
