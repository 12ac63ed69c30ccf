/*
 * Downloads and unpacks per-ABI native player libraries at runtime, then hands out the paths of
 * the .so files. init records three things: a base directory under the app files path, the config,
 * and the first device ABI that the config enables. If the three libraries for that ABI are not
 * already on disk, it checks the URLs and posts checkRunnable on a named handler thread. Each run
 * downloads the ABI's zip, unzips it next to the zip, checks the files again and notifies the
 * config's listener; on failure it reschedules itself five seconds later. getLibPath and isLoaded
 * read the fields init set, so they report disabled until init has run with dynamic loading on.
 */
package com.netease.neliveplayer.internal.loader;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.netease.neliveplayer.proxy.log.ProxyStarter;
import com.netease.neliveplayer.sdk.model.NEDynamicLoadingConfig;
import com.netease.neliveplayer.util.thread.HandlerThreadManager;
import com.netease.neliveplayer.util.storage.StorageHelper;
import com.netease.neliveplayer.util.zip.ZipUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DynamicLoader {
    public static DynamicLoader instance;

    /**
     * Root folder for the zips and the unpacked library folders; init sets it only once dynamic
     * loading is enabled.
     */
    public String baseDir;

    /**
     * ABI name picked by selectAbi, or null when the config enables none of the device's ABIs.
     */
    public String abi;

    /**
     * Null until init gets past its early checks; isDisabled treats null as disabled.
     */
    public NEDynamicLoadingConfig config;

    public static DynamicLoader getInstance() {
        if (instance == null) {
            instance = new DynamicLoader();
        }
        return instance;
    }

    /**
     * Returns silently on null arguments or when dynamic loading is off, leaving the loader
     * disabled. config must be assigned before selectAbi runs because selectAbi reads its flags,
     * and isLoaded reads both config and abi.
     */
    public void init(Context context, NEDynamicLoadingConfig config) {
        if (context == null || config == null) {
            return;
        }

        if (!config.isDynamicLoading) {
            return;
        }

        this.baseDir = resolveBaseDir(context);
        this.config = config;
        this.abi = selectAbi();

        // Libraries that are already unpacked skip both URL validation and download.
        if (isLoaded()) {
            return;
        }

        // Throws if any enabled ABI has no URL, before anything is scheduled.
        validateConfig();
        // The first download attempt runs at once on the background handler.
        postCheck(0);
    }

    public String getLibPath(String libraryName) {
        if (isDisabled()) {
            return null;
        }
        // Builds <libDir>/lib<name>.so, e.g. name "neliveplayer" on arm64-v8a gives
        // .../LivePlayer_Android_SDK_..._arm64-v8a/libneliveplayer.so; the file's existence is not
        // checked here.
        String path = getLibDir(abi) + File.separator + "lib" + libraryName + ".so";
        ProxyStarter.debug("NEDynamicLoader", libraryName + ": " + path);
        return path;
    }

    public boolean isDisabled() {
        return config == null || !config.isDynamicLoading;
    }

    // Checks whether all native libraries of the selected ABI are present
    public boolean isLoaded() {
        if (isDisabled()) {
            return false;
        }
        return areLibsReady(abi);
    }

    public final String resolveBaseDir(Context context) {
        String filesDirPath = StorageHelper.getFilesPath(context);
        // Everything lives under files/libs/ plus a fixed folder name, so changing that string
        // hides libraries unpacked earlier.
        return filesDirPath + "/libs/" + "v2.4.5";
    }

    public final String selectAbi() {
        String supportedAbi = null;

        String[] supported_abis = null;
        // SUPPORTED_ABIS exists only from Lollipop; older devices fall back to the single CPU_ABI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supported_abis = Build.SUPPORTED_ABIS;
        }
        if (supported_abis == null) {
            supported_abis = new String[]{Build.CPU_ABI};
        }

        // Example: SUPPORTED_ABIS {arm64-v8a, armeabi-v7a, armeabi} with only isArmeabiv7a set
        // returns armeabi-v7a. Returns null when no listed ABI is enabled; ABIs other than these
        // four are never chosen.
        for (String abi : supported_abis) {
            if (("armeabi".equals(abi) && config.isArmeabi)
                    || ("armeabi-v7a".equals(abi) && config.isArmeabiv7a)
                    || ("arm64-v8a".equals(abi) && config.isArmeabiv8a)
                    || ("x86".equals(abi) && config.isX86)) {
                // The device lists its ABIs most preferred first, so the first enabled one wins.
                supportedAbi = abi;
                break;
            }
        }
        return supportedAbi;
    }

    public final void validateConfig() {
        // Only enabled ABIs need a URL; a disabled ABI with an empty URL passes.
        if ((config.isArmeabi && TextUtils.isEmpty(config.armeabiUrl))
                || (config.isArmeabiv7a && TextUtils.isEmpty(config.armeabiv7aUrl))
                || (config.isArmeabiv8a && TextUtils.isEmpty(config.arm64v8aUrl))
                || (config.isX86 && TextUtils.isEmpty(config.x86Url))) {
            throw new RuntimeException("You must set so download url!");
        }
    }

    public final boolean areLibsReady(String abi) {
        // Ready means the engine, render and player .so files all exist in the ABI folder; a
        // partial unzip counts as not ready.
        String libDir = getLibDir(abi) + File.separator;
        return libsExist(abi,
                libDir,
                "libnelpengine", "libnelprender",
                "libneliveplayer");
    }

    /**
     * Stops at the first missing file; with no names given it logs ready and returns true.
     */
    public final boolean libsExist(String abi, String libDir, String... libNames) {
        for (String libName : libNames) {
            File file = new File(libDir + libName + ".so");
            if (!file.exists()) {
                return false;
            }
        }
        ProxyStarter.info("NEDynamicLoader", "load " + abi + " ready");
        return true;
    }

    public final String getLibDir(String abi) {
        // The folder name matches the zip base name, so baseDir/<name>.zip unpacks into
        // baseDir/<name>.
        return baseDir + File.separator + getZipBaseName(abi);
    }

    public final String getZipBaseName(String abi) {
        return "LivePlayer_Android_SDK_v2.4.5_" + abi;
    }

    /**
     * Retries every five seconds, with no limit, until downloadLibrary reports the libraries
     * present.
     */
    public Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            if (!downloadLibrary()) {
                postCheck(5 * 1000);
            }
        }
    };

    public final void postCheck(long delayMillis) {
        // Runs checkRunnable after delayMillis on the handler the manager returns for the
        // "NEDynamicLoader" name.
        Handler handler = HandlerThreadManager.getInstance().getHandler("NEDynamicLoader");
        handler.postDelayed(checkRunnable, delayMillis);
    }

    public final boolean downloadLibrary() {
        // If abi matches none of the four names, architectureType stays INVALID and downloadUrl
        // stays null.
        NEDynamicLoadingConfig.ArchitectureType architectureType = NEDynamicLoadingConfig.ArchitectureType.NELP_ARCHITECTURE_INVALID;
        String downloadUrl = null;

        if ("armeabi".equals(abi)) {
            architectureType = NEDynamicLoadingConfig.ArchitectureType.NELP_ARCHITECTURE_ARMEABI;
            downloadUrl = config.armeabiUrl;
        } else if ("armeabi-v7a".equals(abi)) {
            architectureType = NEDynamicLoadingConfig.ArchitectureType.NELP_ARCHITECTURE_ARMEABIV7A;
            downloadUrl = config.armeabiv7aUrl;
        } else if ("arm64-v8a".equals(abi)) {
            architectureType = NEDynamicLoadingConfig.ArchitectureType.NELP_ARCHITECTURE_ARMEABIV8A;
            downloadUrl = config.arm64v8aUrl;
        } else if ("x86".equals(abi)) {
            architectureType = NEDynamicLoadingConfig.ArchitectureType.NELP_ARCHITECTURE_X86;
            downloadUrl = config.x86Url;
        }

        // Download SDK zip file and unzip it.
        String libDir = getLibDir(abi);
        String zipFilePath = baseDir + File.separator + getZipBaseName(abi) + ".zip";
        // Download and unzip failures are only logged; success is judged afterwards by checking
        // the files.
        try {
            downLoadFromUrl(downloadUrl, zipFilePath);
            ZipUtils.unzip(zipFilePath, libDir);
        } catch (Exception e) {
            ProxyStarter.info("NEDynamicLoader", "doDownload:Exception" + e.toString());
            e.printStackTrace();
        }

        // isLoaded checks the files again, so the result reflects what is on disk even when an
        // exception was swallowed above.
        boolean isSuccess = isLoaded();

        // Invoke callback
        if (config.onDynamicLoadingListener != null) {
            config.onDynamicLoadingListener.onDynamicLoading(architectureType, isSuccess);
        }

        return isSuccess;
    }

    /**
     * 从服务器下载文件到本地
     *
     * @param urlStr    服务器的url
     * @param localPath 要保存的本地路径
     */
    public final void downLoadFromUrl(String urlStr, String localPath) {
        InputStream inputStream = null;
        FileOutputStream fileOut = null;
        HttpURLConnection conn = null;
        URL url = null;
        ProxyStarter.debug("NEDynamicLoader", "downLoadFromUrl, url:" + urlStr + " localPath:" + localPath);
        File file = new File(localPath);
        // Creates the base directory on first use so the FileOutputStream can open.
        if (file.getParentFile().exists() == false) {
            file.getParentFile().mkdirs();
        }
        //如果文件存在，删除
        if (file.exists()) {
            file.delete();
        }
        try {
            url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set; reads use the connection's default.
            conn.setConnectTimeout(3000);
            inputStream = conn.getInputStream();
            byte[] getData = ZipUtils.readStream(inputStream);
            fileOut = new FileOutputStream(file);
            fileOut.write(getData);
            ProxyStarter.debug("NEDynamicLoader", "info:" + url + " download success");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            ProxyStarter.info("NEDynamicLoader", "info:Exception" + e.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ProxyStarter.info("NEDynamicLoader", "info:Exception" + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            ProxyStarter.info("NEDynamicLoader", "info:Exception" + e.toString());
        } finally {
            // The output stream, the input stream and the connection are each released whatever
            // happened above, the output first.
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        ProxyStarter.debug("NEDynamicLoader", "info:" + url + " download finish");
        return;
    }

}
