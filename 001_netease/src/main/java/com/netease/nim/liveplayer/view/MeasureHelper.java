/*
 * Stores the video size, display size and scale mode. Each updater reports whether its value
 * changed, and measure combines them with the view's measure specs into a size that is read back
 * through the getters.
 */
package com.netease.nim.liveplayer.view;

import android.view.View;

import com.netease.nim.liveplayer.sdk.model.VideoScaleMode;

/**
 * Size rules of the scale modes for CustomSurfaceView. The box is the size the measure spec
 * allows, or the display size (else the video size) when the spec is UNSPECIFIED. NONE: the video
 * size; FIT: the video's aspect, inside the box; FILL: the video's aspect, covering the box (the
 * parent clips the rest); FULL: the box. Without a video size the view takes the box.
 */
public class MeasureHelper {

    private int videoWidth;
    private int videoHeight;
    private int displayWidth;
    private int displayHeight;
    private VideoScaleMode scaleMode = VideoScaleMode.FIT;
    private int measuredWidth;
    private int measuredHeight;

    public MeasureHelper(View view) {
        // The rules need only the sizes, not the view.
    }

    /**
     * false means the stored size already matched; true means it was replaced.
     */
    public boolean updateVideoSize(int width, int height) {
        if (width == videoWidth && height == videoHeight) {
            return false;
        }
        videoWidth = width;
        videoHeight = height;
        return true;
    }

    public boolean updateDisplaySize(int width, int height) {
        if (width == displayWidth && height == displayHeight) {
            return false;
        }
        displayWidth = width;
        displayHeight = height;
        return true;
    }

    public boolean updateScaleMode(VideoScaleMode mode) {
        if (mode == scaleMode) {
            return false;
        }
        scaleMode = mode;
        return true;
    }

    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for AT_MOST and EXACTLY, and the hint only for
        // UNSPECIFIED. The hint prefers the display size over the video size.
        int boxWidth = View.getDefaultSize(displayWidth > 0 ? displayWidth : videoWidth, widthMeasureSpec);
        int boxHeight = View.getDefaultSize(displayHeight > 0 ? displayHeight : videoHeight, heightMeasureSpec);
        measuredWidth = boxWidth;
        measuredHeight = boxHeight;
        // Without a positive video size there is no aspect ratio to keep, and FULL ignores it, so
        // in both cases the box is kept.
        if (videoWidth <= 0 || videoHeight <= 0 || scaleMode == VideoScaleMode.FULL) {
            return;
        }
        if (scaleMode == VideoScaleMode.NONE) {
            measuredWidth = videoWidth;
            measuredHeight = videoHeight;
            return;
        }
        // FIT matches the box on the side where the video is relatively wider; FILL on the other.
        boolean videoWider = (long) videoWidth * boxHeight > (long) boxWidth * videoHeight;
        if (videoWider == (scaleMode == VideoScaleMode.FIT)) {
            // Example with box 1080x1920 and video 1920x1080: the video is wider, so FIT sets the
            // height to 1080*1080/1920 = 607, giving 1080x607. FILL takes the other branch and
            // sets the width to 1920*1920/1080 = 3413, giving 3413x1920.
            measuredHeight = (int) ((long) boxWidth * videoHeight / videoWidth);
        } else {
            measuredWidth = (int) ((long) boxHeight * videoWidth / videoHeight);
        }
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }
}
