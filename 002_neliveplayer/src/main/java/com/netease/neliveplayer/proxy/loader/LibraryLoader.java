/*
 * Loads a native library by name, falling back to ABI-suffixed builds when the plain name fails.
 * It tries lib<name>.so, then lib<name>_<abi>.so for each supported ABI in device order, then
 * lib<name>_armeabi-v7a.so. If all of these fail it throws one UnsatisfiedLinkError that lists the
 * supported ABIs and the messages from the first failure, the last per-ABI failure and the
 * fallback failure.
 */
package com.netease.neliveplayer.proxy.loader;

import android.annotation.SuppressLint;
import android.os.Build;

public final class LibraryLoader {
    @SuppressLint({"NewApi"})
    public static void loadLibrary(String libName) throws UnsatisfiedLinkError {
        try {
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError e) {
            StringBuilder abiList = new StringBuilder();
            String[] abis = null;
            if (Build.VERSION.SDK_INT >= 21) {
                abis = Build.SUPPORTED_ABIS;
            }
            if (abis == null) {
                abis = new String[]{Build.CPU_ABI};
            }
            // The ABI list always has at least one entry, so whenever the loop fails this
            // placeholder has been replaced by a real error.
            Error lastError = new UnsatisfiedLinkError();
            boolean loaded = false;
            // Try an ABI-suffixed variant of the library for each supported ABI
            for (String abi : abis) {
                // Stops at the first ABI that loads; for example, the name "neliveplayer" on
                // [arm64-v8a, armeabi-v7a] tries neliveplayer_arm64-v8a and then
                // neliveplayer_armeabi-v7a.
                try {
                    StringBuilder abiLibName = new StringBuilder();
                    abiLibName.append(libName);
                    abiLibName.append("_");
                    abiLibName.append(abi);
                    System.loadLibrary(abiLibName.toString());
                    loaded = true;
                } catch (UnsatisfiedLinkError abiError) {
                    lastError = abiError;
                }
                if (loaded) {
                    break;
                }
            }
            if (!loaded) {
                // As a last resort the armeabi-v7a build is tried, which also covers devices whose
                // ABI list omits it.
                try {
                    StringBuilder fallbackLibName = new StringBuilder();
                    fallbackLibName.append(libName);
                    fallbackLibName.append("_");
                    fallbackLibName.append("armeabi-v7a");
                    System.loadLibrary(fallbackLibName.toString());
                } catch (UnsatisfiedLinkError fallbackError) {
                    abiList.append("Supported ABI[ ");
                    for (String supportedAbi : abis) {
                        abiList.append(supportedAbi);
                        abiList.append(" ");
                    }
                    abiList.append("]");
                    StringBuilder errorMessages = new StringBuilder();
                    errorMessages.append(e.getMessage());
                    errorMessages.append("\n");
                    errorMessages.append(lastError.getMessage());
                    errorMessages.append("\n");
                    errorMessages.append(fallbackError.getMessage());
                    errorMessages.append("\n");
                    String linkErrors = errorMessages.toString();
                    StringBuilder message = new StringBuilder();
                    message.append("Can not load ");
                    message.append(libName);
                    message.append(" ,");
                    message.append(abiList);
                    // The suggested file names use only the primary CPU_ABI, not the full ABI
                    // list.
                    message.append("Please use {lib");
                    message.append(libName);
                    message.append(".so or lib");
                    message.append(libName);
                    message.append("_");
                    message.append(Build.CPU_ABI);
                    message.append(".so} \nLinkError: \n");
                    message.append(linkErrors);
                    throw new UnsatisfiedLinkError(message.toString());
                }
            }
        }
    }
}
