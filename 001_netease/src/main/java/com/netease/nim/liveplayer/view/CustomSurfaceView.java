/*
 * Surface view that records the surface lifecycle, relays it to at most one external
 * SurfaceHolder.Callback, and sizes itself through a MeasureHelper. An internal relay registered
 * in init stores the current holder, format and size on each create, change and destroy, then
 * forwards the event. setCallback replays the stored state, so a callback added after the surface
 * exists still sees created and changed. setVideoSize feeds video size, display size and scale
 * mode to the helper, and onMeasure takes its dimensions from it.
 */
package com.netease.nim.liveplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.netease.nim.liveplayer.common.log.LogUtil;
import com.netease.nim.liveplayer.sdk.model.VideoScaleMode;

public class CustomSurfaceView extends SurfaceView {

    // ////////////////////////////////////////////////////
    // ///////////////////// callback /////////////////////
    // ////////////////////////////////////////////////////

    public void setCallback(SurfaceHolder.Callback callback) {
        // A new callback is taken only while none is set; call removeCallback first to replace it,
        // otherwise the call is ignored.
        if (mCallback == null && callback != null) {
            this.mCallback = callback;
            // first set
            if (mSurfaceHolder != null) {
                mCallback.surfaceCreated(mSurfaceHolder);
            }
            // first changed
            if (mIsFormatChanged) {
                // Replayed only when surfaceChanged has run since the last create, so the stored
                // format and size are real values, not the zeros reset on create.
                mCallback.surfaceChanged(mSurfaceHolder, mFormat, mWidth, mHeight);
            }
        }
    }

    public void removeCallback() { this.mCallback = null; }

    public SurfaceHolder getSurfaceHolder() { return mSurfaceHolder; }

    // ////////////////////////////////////////////////////
    // //////////////////// videoSize /////////////////////
    // ////////////////////////////////////////////////////

    public void setVideoSize(int videoWidth, int videoHeight,
                             int displayWidth, int displayHeight,
                             VideoScaleMode scaleMode) {
        boolean isCorrectionChanged = false;

        // Zero or negative sizes are ignored, so passing 0x0 keeps the previous size; a true
        // return from the helper marks a change.
        if (videoWidth > 0 && videoHeight > 0) {
            if (mMeasureHelper.updateVideoSize(videoWidth, videoHeight)) {
                isCorrectionChanged = true;
                // The surface buffer is fixed to the video's own pixel size, e.g. 1280x720, while
                // the view's layout size comes from the measure helper.
                getHolder().setFixedSize(videoWidth, videoHeight);
            }
        }
        if (displayWidth > 0 && displayHeight > 0) {
            if (mMeasureHelper.updateDisplaySize(displayWidth, displayHeight)) {
                isCorrectionChanged = true;
            }
        }
        if (scaleMode != null) {
            if (mMeasureHelper.updateScaleMode(scaleMode)) {
                isCorrectionChanged = true;
            }
        }

        // Layout is requested only when at least one of the three updates reported a change, so
        // repeated identical calls cause no relayout.
        if (isCorrectionChanged) {
            LogUtil.info("set video size to render view done, request layout...");
            this.requestLayout();
        }
    }

    // ////////////////////////////////////////////////////
    // ////////////////////// life //////////////////////
    // ////////////////////////////////////////////////////

    public CustomSurfaceView(Context context) {
        super(context);
        init();
    }

    public CustomSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure is not called; the measured size comes entirely from the helper.
        mMeasureHelper.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mMeasureHelper.getMeasuredWidth(), mMeasureHelper.getMeasuredHeight());
    }

    private void init() {
        mMeasureHelper = new MeasureHelper(this);
        // The relay is added at construction, so surface state is recorded even before any
        // external callback is set.
        getHolder().addCallback(new SurfaceCallbackRelay());
    }

    // ////////////////////////////////////////////////////
    // ////////////////// member data /////////////////////
    // ////////////////////////////////////////////////////

    private MeasureHelper mMeasureHelper;
    private SurfaceHolder.Callback mCallback;

    private SurfaceHolder mSurfaceHolder;
    private boolean mIsFormatChanged;
    private int mFormat;
    private int mWidth;
    private int mHeight;

    /**
     * 记录 surface 状态并转发给外部回调
     */
    private final class SurfaceCallbackRelay implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Format and size are cleared on create, so setCallback never replays dimensions from
            // an earlier surface.
            mSurfaceHolder = holder;
            mIsFormatChanged = false;
            mFormat = 0;
            mWidth = 0;
            mHeight = 0;

            if (mCallback != null) {
                mCallback.surfaceCreated(holder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // After destroy the holder is null, so getSurfaceHolder returns null and setCallback
            // replays nothing.
            mSurfaceHolder = null;
            mIsFormatChanged = false;
            mFormat = 0;
            mWidth = 0;
            mHeight = 0;

            if (mCallback != null) {
                mCallback.surfaceDestroyed(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            mSurfaceHolder = holder;
            mIsFormatChanged = true;
            mFormat = format;
            mWidth = width;
            mHeight = height;

            if (mCallback != null) {
                mCallback.surfaceChanged(holder, format, width, height);
            }
        }
    }
}
