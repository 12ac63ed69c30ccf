/*
 * Fetches and installs the native player libraries for one ABI at run time. A caller sets config,
 * dir and abi on the shared instance, and selectAbi can help choose abi. isLoaded checks that
 * three .so files exist in a per-ABI directory under dir. downloadAndVerify downloads that ABI's
 * zip from the configured URL, unpacks it into the directory, checks again and notifies the
 * config's listener. scheduleRetry runs this download on the "NEDynamicLoader" handler thread and
 * keeps reposting it every 5000 ms until the libraries are present.
 */
package com.netease.neliveplayer.proxy.loader;

import android.os.Build;

import com.netease.neliveplayer.proxy.log.ProxyStarter;
import com.netease.neliveplayer.sdk.model.NEDynamicLoadingConfig;
import com.netease.neliveplayer.util.file.ZipUtil;
import com.netease.neliveplayer.util.thread.HandlerThreadPool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class DynamicLoader {

    private DynamicLoader() {
    }

    private static DynamicLoader instance = null;

    /**
     * Creates the instance on the first call; every caller then shares its config, dir and abi
     * fields.
     */
    public static DynamicLoader getInstance() {
        if (instance == null) {
            instance = new DynamicLoader();
        }
        return instance;
    }

    /**
     * While null the loader reports a static build; selectAbi and downloadAndVerify dereference
     * it, so it must be set before they run.
     */
    public NEDynamicLoadingConfig config;
    public String dir;
    public String abi;

    /**
     * Fixed base name for both the directory and the zip, suffixed with the ABI so each
     * architecture unpacks into its own place.
     */
    private static String getVersionDirName(String abi) {
        StringBuilder sb = new StringBuilder();
        sb.append("LivePlayer_Android_SDK_v2.4.5_");
        sb.append(abi);
        return sb.toString();
    }

    /**
     * Produces dir/<base name>_<abi>; for example, abi "x86" gives a directory under dir whose
     * name ends in "_x86".
     */
    public final String getVersionDir(String abi) {
        StringBuilder sb = new StringBuilder();
        sb.append(getVersionDirName(abi));
        sb.append("");
        return dir + File.separator + sb.toString();
    }

    /**
     * libDir must end with a separator because names are appended directly, as in
     * <versionDir>/libnelpengine.so. Returns false at the first missing file, and true when all
     * files exist or no names are given.
     */
    private static boolean checkLibrariesExist(String abi, String libDir, String... libNames) {
        int length = libNames.length;
        for (int i = 0; i < length; i++) {
            File file = new File(libDir + libNames[i] + ".so");
            if (!file.exists()) {
                return false;
            }
        }
        ProxyStarter.debug("NEDynamicLoader", "load " + abi + " ready");
        return true;
    }

    /**
     * Having no config, or a config with dynamic loading turned off, counts as a static build.
     */
    public final boolean isStaticBuild() {
        if (config == null) {
            return true;
        }
        return !config.isDynamicLoading;
    }

    /**
     * Always false for a static build; otherwise true only when the engine, render and player
     * libraries all exist under the current abi's directory.
     */
    public final boolean isLoaded() {
        if (isStaticBuild()) {
            return false;
        }
        String versionDir = getVersionDir(abi);
        StringBuilder sb = new StringBuilder();
        sb.append(versionDir);
        sb.append(java.io.File.separator);
        return checkLibrariesExist(abi, sb.toString(), "libnelpengine", "libnelprender", "libneliveplayer");
    }

    /**
     * Walks the device ABIs in the device's preference order and returns the first one that config
     * enables, or null if none is enabled. For example, a device listing [arm64-v8a, armeabi-v7a]
     * with only isArmeabiv7a set returns "armeabi-v7a". Before API 21 only CPU_ABI is checked.
     */
    public final String selectAbi() {
        String[] abis;
        String selectedAbi = null;
        if (Build.VERSION.SDK_INT >= 21) {
            abis = Build.SUPPORTED_ABIS;
        } else {
            abis = null;
        }
        if (abis == null) {
            abis = new String[]{Build.CPU_ABI};
        }
        for (String supportedAbi : abis) {
            if ("armeabi".equals(supportedAbi) && config.isArmeabi) {
                selectedAbi = "armeabi";
            } else if ("armeabi-v7a".equals(supportedAbi) && config.isArmeabiv7a) {
                selectedAbi = "armeabi-v7a";
            } else if ("arm64-v8a".equals(supportedAbi) && config.isArmeabiv8a) {
                selectedAbi = "arm64-v8a";
            } else if ("x86".equals(supportedAbi) && config.isX86) {
                selectedAbi = "x86";
            }
            if (selectedAbi != null) {
                break;
            }
        }
        return selectedAbi;
    }

    /**
     * Each call posts the same retryTask again, so calling it while a run is pending queues one
     * more run.
     */
    public final void scheduleRetry(long delayMillis) {
        HandlerThreadPool.getInstance().getHandler("NEDynamicLoader").postDelayed(retryTask, delayMillis);
    }

    private Runnable retryTask = new Runnable() {
        @Override
        public final void run() {
            // A failed attempt reposts itself with a fixed 5000 ms delay, so retries go on until
            // isLoaded reports success.
            if (!downloadAndVerify()) {
                scheduleRetry(5000);
            }
        }
    };

    /**
     * Maps abi to its URL and to the listener's architecture type. An unrecognized abi keeps the
     * invalid type and a null URL, and the URL constructor then throws, which skips the download.
     */
    final boolean downloadAndVerify() {
        String url = null;
        NEDynamicLoadingConfig.ArchitectureType architectureType = NEDynamicLoadingConfig.ArchitectureType.NELP_ARCHITECTURE_INVALID;
        if ("armeabi".equals(abi)) {
            architectureType = NEDynamicLoadingConfig.ArchitectureType.NELP_ARCHITECTURE_ARMEABI;
            url = config.armeabiUrl;
        } else if ("armeabi-v7a".equals(abi)) {
            architectureType = NEDynamicLoadingConfig.ArchitectureType.NELP_ARCHITECTURE_ARMEABIV7A;
            url = config.armeabiv7aUrl;
        } else if ("arm64-v8a".equals(abi)) {
            architectureType = NEDynamicLoadingConfig.ArchitectureType.NELP_ARCHITECTURE_ARMEABIV8A;
            url = config.arm64v8aUrl;
        } else if ("x86".equals(abi)) {
            architectureType = NEDynamicLoadingConfig.ArchitectureType.NELP_ARCHITECTURE_X86;
            url = config.x86Url;
        }
        String versionDir = getVersionDir(abi);
        String zipName = getVersionDirName(abi) + ".zip";
        String zipPath = dir + File.separator + zipName;
        try {
            ProxyStarter.info("NEDynamicLoader", "downLoadFromUrl, url:" + url + " localPath:" + zipPath);
            File file = new File(zipPath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // Deleting the old archive first keeps stale content from being unpacked when the new
            // download fails.
            if (file.exists()) {
                file.delete();
            }
            URL downloadUrl = null;
            HttpURLConnection httpURLConnection = null;
            FileOutputStream fileOutputStream = null;
            InputStream inputStream = null;
            try {
                downloadUrl = new URL(url);
                httpURLConnection = (HttpURLConnection) downloadUrl.openConnection();
                // The 3000 ms limit covers connecting; the response body is then read into a byte
                // array in full before it is written to the zip path.
                httpURLConnection.setConnectTimeout(3000);
                inputStream = httpURLConnection.getInputStream();
                byte[] data = ZipUtil.readAll(inputStream);
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(data);
                ProxyStarter.info("NEDynamicLoader", "info:" + downloadUrl + " download success");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                ProxyStarter.debug("NEDynamicLoader", "info:Exception" + e.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ProxyStarter.debug("NEDynamicLoader", "info:Exception" + e.toString());
            } catch (IOException e) {
                e.printStackTrace();
                ProxyStarter.debug("NEDynamicLoader", "info:Exception" + e.toString());
            } finally {
                // The streams and the connection are released whether the transfer succeeded or
                // failed.
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            ProxyStarter.info("NEDynamicLoader", "info:" + downloadUrl + " download finish");
            // Unzip runs even after a failed download; anything it throws lands in the outer
            // catch.
            ZipUtil.unzip(zipPath, versionDir);
        } catch (Exception e) {
            ProxyStarter.debug("NEDynamicLoader", "doDownload:Exception" + e.toString());
            e.printStackTrace();
        }
        // Success is decided by the files on disk rather than by the download, so libraries
        // unpacked earlier still count; the listener receives the same result.
        boolean isLoaded = isLoaded();
        if (config.onDynamicLoadingListener != null) {
            config.onDynamicLoadingListener.onDynamicLoading(architectureType, isLoaded);
        }
        return isLoaded;
    }

}
