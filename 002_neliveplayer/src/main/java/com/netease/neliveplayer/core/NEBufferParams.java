/*
 * Plain holder of integer buffering settings, with video fields first and audio fields after them
 * under matching a-prefixed names. It has no methods and no initial values, so any field left
 * unset stays 0. NEPlayer.setBufferParams takes the whole group as one argument.
 */
package com.netease.neliveplayer.core;

/*
 * control video/audio buffer params
 */
public class NEBufferParams
{
    //
    // video param
    //
    public int launchDelay;
    public int bufferTime;

    public int jitterBufSize;
    public int jitterBufMin;
    public int jitterBufMax;
    public int jitterBufUpDur;
    public int jitterBufDownDur;
    public int jitterBufUpH;
    public int jitterBufUpL;
    public int jitterBufDown;

    public int flushBufSize;
    public int flushBufDurH;
    public int flushBufDurM;
    public int flushBufDurL;

    //
    // audio param
    //
    public int aBufTime;

    public int aJitterBufSize;
    public int aJitterBufMin;
    public int aJitterBufMax;
    public int aJitterBufUpDur;
    public int aJitterBufDownDur;
    public int aJitterBufUpH;
    public int aJitterBufUpL;
    public int aJitterBufDown;
    
    public int aFlushBufSize;
    public int aFlushBufDurH;
    public int aFlushBufDurM;
    public int aFlushBufDurL;
    
}
