/*
 * Loads a native library, retrying with ABI-suffixed names when the plain name cannot be loaded.
 * loadLibrary walks the candidate names through System.loadLibrary. It asks findAvailableLibrary
 * for matching file names only to build the message of the error it throws once every name has
 * failed. No state is shared between calls.
 */
package com.netease.neliveplayer.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class Utils {

	@SuppressLint("NewApi")
    public static void loadLibrary(Context context, String libName) throws UnsatisfiedLinkError {
        try {
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError error) {
            // The ABI list is SUPPORTED_ABIS from API 21 on, most preferred first; below that, or
            // when the array is null, the only entry is CPU_ABI.
            String[] supportAbis = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                supportAbis = Build.SUPPORTED_ABIS;
            }

            if (supportAbis == null) {
                supportAbis = new String[]{Build.CPU_ABI};
            }

            boolean isLoadLibSuccess = false;
            // Stops at the first suffixed name that loads. For libName "player" on a device
            // reporting x86_64 then x86, it tries player_x86_64 and then player_x86, printing each
            // failure and moving on.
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
            // When no ABI-specific name loaded, the armeabi suffix is tried last. Its failure
            // becomes an UnsatisfiedLinkError whose message names the ABIs and the matching files
            // in the lib directory.
            if(!isLoadLibSuccess){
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
     * Mode 0 is the value of Context.MODE_PRIVATE, so this reads the same private lib directory
     * that getDir creates on demand. It keeps file names beginning with libName. Any exception is
     * printed and leaves the set as it stands, possibly empty.
     */
    private static Set<String> findAvailableLibrary(Context context, String libName) {
        Set<String> availableLibSet = new HashSet<>();
        try {
            File libPath = context.getDir("lib", 0);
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
