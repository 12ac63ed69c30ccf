/*
 * Loads native libraries by name with ABI-suffixed fallbacks, or by absolute path.
 * loadLibraryWithAbi tries the plain name first, then name_<abi> for each device ABI in preference
 * order, then name_armeabi-v7a. If every attempt fails it throws one UnsatisfiedLinkError that
 * combines the failure messages. loadAbsoluteLibrary wraps System.load for full paths such as
 * those built by DynamicLoader.getLibPath.
 */
package com.netease.neliveplayer.internal.loader;

import android.annotation.SuppressLint;
import android.os.Build;

import com.netease.neliveplayer.proxy.log.ProxyStarter;

public class NativeLibLoader {

    @SuppressLint("NewApi")
    public static void loadLibraryWithAbi(String libName) throws UnsatisfiedLinkError {

        boolean loadSuccess = false;
        try {
            System.loadLibrary(libName);
            loadSuccess = true;
        } catch (UnsatisfiedLinkError er) {
            // Starting value so a message exists even if no per-ABI attempt runs; each failed
            // attempt replaces it, so it ends up holding the last failure.
            UnsatisfiedLinkError error = new UnsatisfiedLinkError();
            String[] supported_abis = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                supported_abis = Build.SUPPORTED_ABIS;
            }
            if (supported_abis == null) {
                supported_abis = new String[]{Build.CPU_ABI};
            }

            // Example: libName "neliveplayer" on a device listing arm64-v8a then armeabi-v7a tries
            // neliveplayer_arm64-v8a, then neliveplayer_armeabi-v7a, and stops at the first that
            // loads.
            for (String abi : supported_abis) {
                try {
                    System.loadLibrary(libName + "_" + abi);
                    loadSuccess = true;
                } catch (UnsatisfiedLinkError er_abi) {
                    error = er_abi;
                }
                if (loadSuccess) {
                    break;
                }
            }
            // The last fallback is the armeabi-v7a build, tried even when the device did not list
            // that ABI.
            if (!loadSuccess) {
                try {
                    System.loadLibrary(libName + "_armeabi-v7a");
                } catch (UnsatisfiedLinkError er_abi) {
                    StringBuilder sb = new StringBuilder("Supported ABI[ ");
                    for (String abi : supported_abis) {
                        sb.append(abi);
                        sb.append(" ");
                    }
                    sb.append("]");
                    StringBuilder sb_errorMsg = new StringBuilder();
                    sb_errorMsg.append(er.getMessage()).append("\n");
                    sb_errorMsg.append(error.getMessage()).append("\n");
                    sb_errorMsg.append(er_abi.getMessage()).append("\n");
                    // The message lists the device ABIs and the plain, last per-ABI and
                    // armeabi-v7a failure messages, in that order.
                    throw new UnsatisfiedLinkError("Can not load " + libName + " ," + sb + "Please use {lib" + libName + ".so or lib" + libName + "_" + Build.CPU_ABI +  ".so} \n" + "LinkError: \n" + sb_errorMsg.toString());
                }
            }
        }
    }

    @SuppressLint({"NewApi", "UnsafeDynamicallyLoadedCode"})
    public static void loadAbsoluteLibrary(String libPath) throws UnsatisfiedLinkError {
        try {
            System.load(libPath);
        } catch (UnsatisfiedLinkError e) {
            ProxyStarter.info("NEUtils", "dynamicLoadLibrary failed");
            // Rethrows with the path added so callers can see which file failed to load.
            throw new UnsatisfiedLinkError("Can not load " + libPath + "\n" + e.getMessage() + "\n");
        }
    }
}
