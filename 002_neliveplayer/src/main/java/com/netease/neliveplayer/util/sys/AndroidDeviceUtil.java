/*
 * Reports the network class, the carrier, a device identifier and a session identifier for the
 * given Context. The private getters fetch system services lazily and cache them in fields, so
 * each manager is looked up at most once per instance. getDeviceID prefers the TelephonyManager ID
 * and then an ID stored in deviceId.txt under the app's external files directory. Failing both, it
 * writes a new random digit string to that file so later calls read it back. readSDFile signals a
 * missing file with the string "null", and its callers test for that string.
 */
package com.netease.neliveplayer.util.sys;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class AndroidDeviceUtil {

    /**
     * Each manager field stays null until its getter first runs and then holds the service that
     * Context returned.
     */
    private WifiManager mWifiManager;
    private TelephonyManager mTelephoneManager;
    private ConnectivityManager mConnectivityManager;

    private Context mContext = null;

    public AndroidDeviceUtil(Context context) {
        mContext = context;
    }

    /**
     * Returns "no" when there is no active, available network, "WIFI" for Wi-Fi, and "unknown" for
     * other non-mobile types. For mobile it returns a class derived from the subtype, which can
     * also be null or the raw subtype name.
     */
    public String getNetWorkType() {
        ConnectivityManager connectivityManager = getConnectivityManager();
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (info.getSubtype()) {
                    // An unknown subtype falls back on the type name. For mobile, a non-empty
                    // default proxy host gives "wap"; otherwise isFastMobileNetwork asks
                    // TelephonyManager for its own network type to choose "3G" or "2G". Any other
                    // type name returns null.
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN: {
                        if (info.getTypeName().equalsIgnoreCase("WIFI")) {
                            return "WIFI";
                        } else if (info.getTypeName().equalsIgnoreCase("MOBILE")) {
                            boolean isProxy = true;
                            String proxyHost = Proxy.getDefaultHost();
                            if (TextUtils.isEmpty(proxyHost)) {
                                isProxy = false;
                            }
                            if (isProxy) {
                                return "wap";
                            } else if (isFastMobileNetwork()) {
                                return "3G";
                            } else {
                                return "2G";
                            }
                        }
                        return null;
                    }
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";
                    default: {
                        // Subtypes not listed above, such as EVDO_0, land here. The three named 3G
                        // standards map to "3G"; anything else returns the subtype name unchanged,
                        // which may be null.
                        String subTypeName = info.getSubtypeName();
                        if (subTypeName != null) {
                            if (subTypeName.equalsIgnoreCase("TD-SCDMA") || subTypeName.equalsIgnoreCase("WCDMA") || subTypeName.equalsIgnoreCase("CDMA2000")) {
                                return "3G";
                            }
                        }
                        return subTypeName;
                    }
                }
            } else {
                return "unknown";
            }
        } else {
            return "no";
        }
    }

    /**
     * Sorts TelephonyManager's current network type into fast (the 3G-class types and LTE) or slow
     * (the 2G-class types); unknown and unlisted types count as slow.
     */
    private boolean isFastMobileNetwork() {
        switch (getTelephoneManager().getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;
            // Unknown
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return false;
        }
    }

    /**
     * Maps the first five digits of the subscriber ID, the mobile country and network code, to a
     * carrier name. Returns the string "null" when there is no TelephonyManager or the ID is null
     * or empty, and Java null when the prefix matches none of the listed codes.
     */
    public String getOperators() {
        if (null != getTelephoneManager()) {
            String operator = getTelephoneManager().getSubscriberId();
            if (null == operator || operator.equals("")) {
                return "null";
            }

            String str;
            if (operator.startsWith("46000") || operator.startsWith("46002")) {
                str = "中国移动";
            } else if (operator.startsWith("46001")) {
                str = "中国联通";
            } else if (operator.startsWith("46003") || operator.startsWith("46011")) {
                str = "中国电信";
            } else {
                str = null;
            }

            return str;
        } else {
            return "null";
        }
    }

    public String getDeviceID() {
        File externalFilesDir = mContext.getExternalFilesDir(null);
        // This reads the cached field directly, not the getter, so this branch runs only after an
        // earlier call on this instance has gone through getTelephoneManager.
        if (null != mTelephoneManager && null != externalFilesDir) {
            String deviceId = mTelephoneManager.getDeviceId();

            // A non-null ID from TelephonyManager is returned as is, and nothing is written to the
            // file.
            if (null != deviceId)
                return deviceId;
            else {
                // Falls back to the stored file; readSDFile returns the string "null" when the
                // file is absent.
                String path = null;
                try {
                    path = externalFilesDir.getPath() + "/deviceId.txt";
                    deviceId = readSDFile(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!"null".equals(deviceId)) {
                    return deviceId;
                } else {
                    // Builds a new ID from four random parts without zero padding, so parts 42, 7,
                    // 1234 and 5 give "42712345". Lengths run from 4 to 15 digits, because the
                    // first three parts are at most 9998 and the last is at most 998.
                    int r1 = getRandomNum(0, 9999);
                    int r2 = getRandomNum(0, 9999);
                    int r3 = getRandomNum(0, 9999);
                    int r4 = getRandomNum(0, 999);

                    String ret = Integer.toString(r1)
                            + Integer.toString(r2)
                            + Integer.toString(r3)
                            + Integer.toString(r4);

                    try {
                        // Saving the ID lets later calls return the same value. A failed write is
                        // only printed, and the fresh ID is still returned.
                        writeSDFile(path, ret);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    return ret;
                }
            }
        } else {
            // Without the cached manager or the external directory, the same file-then-random
            // steps run without asking TelephonyManager.
            String deviceID = "null";
            String path = externalFilesDir + "/deviceId.txt";
            try {
                deviceID = readSDFile(path);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (!"null".equals(deviceID)) {
                return deviceID;
            } else {
                int r1 = getRandomNum(0, 9999);
                int r2 = getRandomNum(0, 9999);
                int r3 = getRandomNum(0, 9999);
                int r4 = getRandomNum(0, 999);

                String ret = Integer.toString(r1)
                        + Integer.toString(r2)
                        + Integer.toString(r3)
                        + Integer.toString(r4);

                try {
                    writeSDFile(path, ret);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return ret;
            }
        }
    }

    /**
     * Reads the file in one read sized by available() and decodes the bytes as GB2312. A missing
     * file yields the string "null" rather than Java null.
     */
    public String readSDFile(String fileName) throws IOException {
        String path;

        String ret = "null";

        File targetFile = new File(path = fileName);
        if (targetFile.exists()) {
            FileInputStream fin = new FileInputStream(path);

            int length = fin.available();

            byte[] buffer = new byte[length];
            fin.read(buffer);

            ret = new String(buffer, "GB2312");

            fin.close();
        }

        return ret;
    }

    /**
     * Creates or truncates the file and writes the string's bytes in the platform default charset;
     * an IOException passes to the caller.
     */
    public void writeSDFile(String fileName, String write_str) throws IOException {
        File file = new File(fileName);
        FileOutputStream fos = new FileOutputStream(file);

        byte[] bytes = write_str.getBytes();

        fos.write(bytes);

        fos.close();
    }

    /**
     * Concatenates eight unpadded random values from 0 to 9998, so the result is between 8 and 32
     * digits long.
     */
    public String getSessionID() {
        int r1 = getRandomNum(0, 9999);
        int r2 = getRandomNum(0, 9999);
        int r3 = getRandomNum(0, 9999);
        int r4 = getRandomNum(0, 9999);
        int r5 = getRandomNum(0, 9999);
        int r6 = getRandomNum(0, 9999);
        int r7 = getRandomNum(0, 9999);
        int r8 = getRandomNum(0, 9999);

        String ret = Integer.toString(r1)
                + Integer.toString(r2)
                + Integer.toString(r3)
                + Integer.toString(r4)
                + Integer.toString(r5)
                + Integer.toString(r6)
                + Integer.toString(r7)
                + Integer.toString(r8);

        return ret;
    }

    /**
     * nextInt(max) yields 0 to max-1, and taking it modulo max-min+1 leaves it unchanged when min
     * is 0, so getRandomNum(0, 9999) returns 0 to 9998. If nextInt gives 5000, the result is 5000
     * % 10000 + 0 = 5000. A new Random is created on every call.
     */
    private int getRandomNum(int min, int max) {
        Random r = new Random();
        return ((r.nextInt(max) % (max - min + 1)) + min);
    }

    private WifiManager getWifiManager() {
        if (null == mWifiManager) {
            mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        }
        return mWifiManager;
    }

    private TelephonyManager getTelephoneManager() {
        if (null == mTelephoneManager) {
            mTelephoneManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return mTelephoneManager;
    }

    private ConnectivityManager getConnectivityManager() {
        if (null == mConnectivityManager) {
            mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return mConnectivityManager;
    }
}
