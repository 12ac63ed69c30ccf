/*
 * Holds one process-wide Context in a public static field, shared by all callers.
 */
package com.netease.neliveplayer;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Context的全局引用类，当Context类型无法直接transfer时，可用此类的static变量进行全局引用
 */
public class ContextHolder {
    @SuppressLint("StaticFieldLeak")
    public static Context context;
}
