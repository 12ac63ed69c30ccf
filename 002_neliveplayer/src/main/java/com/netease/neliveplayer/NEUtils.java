/*
 * Loads a native library by name and falls back to ABI-suffixed names when the plain name fails.
 * loadLibrary passes each candidate name to System.loadLibrary in a fixed order. Only when every
 * attempt fails does it call findAvailableLibrary, which lists matching files for the error it
 * throws. Neither method keeps state between calls.
 */
package com.netease.neliveplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class NEUtils {

	@SuppressLint("NewApi")
    public static void loadLibrary(Context context, String libName) throws UnsatisfiedLinkError {
        try {
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError error) {
            // Candidate ABIs come from SUPPORTED_ABIS on API 21 and later, in the device's order
            // of preference; older devices, or a null array, fall back to the single CPU_ABI
            // value.
            String[] supportAbis = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                supportAbis = Build.SUPPORTED_ABIS;
            }

            if (supportAbis == null) {
                supportAbis = new String[]{Build.CPU_ABI};
            }

            boolean isLoadLibSuccess = false;
            // Tries libName_<abi> for each ABI in order and stops at the first that loads. With
            // libName "player" and ABIs arm64-v8a then armeabi-v7a, the names tried are
            // player_arm64-v8a and then player_armeabi-v7a. Each failure only prints its stack
            // trace.
            for (String supportAbi : supportAbis) {
                try {
                    System.loadLibrary(libName + "_" + supportAbi);
                    isLoadLibSuccess = true;
                } catch (UnsatisfiedLinkError error1) {
                    error1.printStackTrace();
                }
                if (isLoadLibSuccess) {
                    break;
                }
            }
            if(!isLoadLibSuccess){
                // The last attempt uses the fixed armeabi suffix. If it fails too, the error
                // thrown lists every ABI that was tried and the matching files found in the
                // private lib directory.
                try {
                    System.loadLibrary(libName+"_armeabi");
                } catch (UnsatisfiedLinkError error2) {
                    StringBuilder supportAbisSb = new StringBuilder(" Supported ABI[ ");
                    for (String supportAbi : supportAbis) {
                        supportAbisSb.append(supportAbi).append(" ");
                    }
                    supportAbisSb.append("]");

                    StringBuilder availableLibSb = new StringBuilder(" Available library[ ");
                    Set<String> availableLibSet = findAvailableLibrary(context, libName);
                    for (String lib : availableLibSet) {
                        availableLibSb.append(lib).append(" ");
                    }
                    availableLibSb.append("]");

                    throw new UnsatisfiedLinkError("Can not load " + libName + " library. \n"
                            + supportAbisSb + availableLibSb + "\nPlease use lib" + libName
                            + "_{@link #Build.SUPPORTED_ABIS}.so");
                }
            }
        }
    }
    /**
     * Collects the names of files in the app's private lib directory that start with libName, so
     * "player" also matches "player_x86". getDir creates that directory if it is absent. Any
     * exception is printed, and the set gathered so far is returned, possibly empty, in no set
     * order.
     */
    private static Set<String> findAvailableLibrary(Context context, String libName) {
        Set<String> availableLibSet = new HashSet<>();
        try {
            File libPath = context.getDir("lib", Context.MODE_PRIVATE);
            String absPath = libPath.getAbsolutePath();
            if (!TextUtils.isEmpty(absPath)) {
                File libDir = new File(absPath);
                if (libDir.isDirectory()) {
                    File[] libFiles = libDir.listFiles();
                    if (libFiles != null) {
                        for (File file : libFiles) {
                            String fileName = file.getName();
                            if (fileName.startsWith(libName)) {
                                availableLibSet.add(fileName);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return availableLibSet;
    }
}
