/*
 * Declares how an object holding a SurfaceTexture exposes it and accepts a host for it.
 */
package com.netease.neliveplayer;

import android.graphics.SurfaceTexture;

public interface NEISurfaceTextureHolder {
    void setSurfaceTexture(SurfaceTexture surfaceTexture);

    SurfaceTexture getSurfaceTexture();

    void setSurfaceTextureHost(NEISurfaceTextureHost surfaceTextureHost);
}
