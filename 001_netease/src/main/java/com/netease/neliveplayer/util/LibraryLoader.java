/*
 * Loads a native library by name, falling back to ABI-suffixed variants when the plain name fails.
 * It first tries lib<library>.so, then lib<library>_<abi>.so for each ABI the device reports,
 * stopping at the first that loads, and finally lib<library>_armeabi-v7a.so. Only when every
 * attempt fails does it throw one error listing the supported ABIs and the plain, last-ABI and
 * fallback failure messages.
 */
package com.netease.neliveplayer.util;

import android.annotation.SuppressLint;
import android.os.Build;

public final class LibraryLoader {

    @SuppressLint("NewApi")
    public static void loadNativeLibrary(String library) throws UnsatisfiedLinkError {
        try {
            System.loadLibrary(library);
        } catch (UnsatisfiedLinkError plainError) {
            UnsatisfiedLinkError abiError = new UnsatisfiedLinkError();
            boolean isLoadSuccess = false;
            String[] supportedABIList = null;
            // Build.SUPPORTED_ABIS exists from API 21; older devices report the single
            // Build.CPU_ABI instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                supportedABIList = Build.SUPPORTED_ABIS;
            if (supportedABIList == null)
                supportedABIList = new String[]{Build.CPU_ABI};

            // Try lib<library>_<abi>.so for each supported ABI
            for (String abi : supportedABIList) {
                try {
                    System.loadLibrary(library + "_" + abi);
                    isLoadSuccess = true;
                } catch (UnsatisfiedLinkError e) {
                    // Keeps only the most recent ABI failure, so the final message shows the last
                    // ABI tried.
                    abiError = e;
                    continue;
                }
                if (isLoadSuccess) break;
            }

            // Fall back to the armeabi-v7a build
            if (!isLoadSuccess) {
                try {
                    // Example: library "foo" on a device listing arm64-v8a then armeabi-v7a tries
                    // foo, foo_arm64-v8a, foo_armeabi-v7a, and here foo_armeabi-v7a once more.
                    System.loadLibrary(library + "_" + "armeabi-v7a");
                } catch (UnsatisfiedLinkError fallbackError) {
                    StringBuilder currentABIBuilder = new StringBuilder();
                    currentABIBuilder.append("Supported ABI[ ");
                    for (String abi : supportedABIList) {
                        currentABIBuilder.append(abi).append(" ");
                    }
                    currentABIBuilder.append("]");

                    StringBuilder loadErrorBuilder = new StringBuilder();
                    loadErrorBuilder.append(plainError.getMessage() + "\n");
                    loadErrorBuilder.append(abiError.getMessage() + "\n");
                    loadErrorBuilder.append(fallbackError.getMessage() + "\n");

                    throw new UnsatisfiedLinkError("Can not load " + library + " ,"
                            + currentABIBuilder

                            + "Please use {lib" + library + ".so or lib" + library + "_" + android.os.Build.CPU_ABI + ".so} \n"
                            + "LinkError: \n" + loadErrorBuilder);
                }
            }
        }
    }
}
