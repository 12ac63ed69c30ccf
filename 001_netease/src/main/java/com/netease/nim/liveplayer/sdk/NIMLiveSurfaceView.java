/*
 * Puts CustomSurfaceView into the SDK package as the render view type that setupRenderView
 * accepts; each constructor passes its arguments to the superclass unchanged.
 */
package com.netease.nim.liveplayer.sdk;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.nim.liveplayer.view.CustomSurfaceView;

/**
 * sdk分装SurfaceView
 */
public class NIMLiveSurfaceView extends CustomSurfaceView {

    public NIMLiveSurfaceView(Context context) {
        super(context);
    }

    /**
     * Android layout inflation calls this two-argument form when the view is declared in XML.
     */
    public NIMLiveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NIMLiveSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
