package com.netease.nim.liveplayer.sdk.extension;

import com.netease.neliveplayer.sdk.model.NEDefinitionData;
import com.netease.nim.liveplayer.sdk.PlayerObserver;

import java.util.List;

/**
 * 播放回调
 */
public abstract class SimplePlayerObserver implements PlayerObserver {
    /**
     * 当SDK进入准备状态回调此方法,开始连接服务器
     */
    @Override
    public void onPreparing() {
    }

    /**
     * 当SDK准备完毕回调此方法开始播放
     */
    @Override
    public void onPrepared() {

    }

    /**
     * 播放器出错
     *
     * @param error 错误码
     * @param extra 扩展
     */
    @Override
    public void onError(int error, int extra) {

    }

    /**
     * 第一帧视频渲染回调
     */
    @Override
    public void onFirstVideoRendered() {

    }

    /**
     * 第一帧音频渲染回调
     */
    @Override
    public void onFirstAudioRendered() {

    }

    /**
     * 当开始缓冲数据时回调此方法，初始化开启缓冲不会进此回调
     */
    @Override
    public void onBufferingStart() {

    }

    /**
     * 当缓冲结束时回调此方法
     */
    @Override
    public void onBufferingEnd() {

    }

    /**
     * 当缓冲率变化时回调此方法通知当前缓冲率(参看缓冲中)
     *
     * @param persent 缓冲率百分比
     */
    @Override
    public void onBuffering(int persent) {

    }

    /**
     * 硬解回调
     */
    @Override
    public void onHardwareDecoderOpen() {

    }

    /**
     * 网络状态不佳回调
     */
    @Override
    public void onNetStateBad() {

    }

    /**
     * 解析清晰度
     *
     * @param defList 清晰度列表
     */
    @Override
    public void onParseDefinition(final List<NEDefinitionData> defList) {

    }

    /**
     * 自动切换清晰度
     *
     * @param definitionType 当前清晰度
     */
    @Override
    public void onAutoSwitchDefinition(NEDefinitionData.DefinitionType definitionType) {

    }

    /**
     * 当seek完成之后回调
     */
    @Override
    public void onSeekCompleted() {

    }

    /**
     * 当播放完成之后回调,若循环播放则不会回调
     */
    @Override
    public void onCompletion() {

    }

}
