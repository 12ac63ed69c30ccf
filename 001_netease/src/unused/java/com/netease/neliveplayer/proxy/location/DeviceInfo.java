/*
 * Collects device details for the player: the last known location (each fix is passed to
 * DCClient.notifyGPSCollected), the active network class, an operator name taken from the
 * subscriber ID, and a device ID that falls back to a random number stored in external storage.
 * Callers reach the single instance through InstanceHolder.INSTANCE, and system services are
 * fetched lazily from the app context and cached in fields. getLocation must run first: it creates
 * locationManager, which getCurrentLocation needs, and it may register locationListener and a
 * delayed task that later fill the shared location field. releaseLocation unregisters the listener
 * and drops the manager.
 */
package com.netease.neliveplayer.proxy.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.neliveplayer.PlayerContext;
import com.netease.neliveplayer.proxy.dc.sdk.DCClient;
import com.netease.neliveplayer.proxy.dc.sdk.model.NIMCoordinateType;
import com.netease.neliveplayer.proxy.dc.sdk.model.NIMLocation;
import com.netease.neliveplayer.proxy.dc.sdk.model.NIMLocationType;
import com.netease.neliveplayer.util.logging.FileLogger;
import com.netease.neliveplayer.util.thread.HandlerThreadPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * 设备信息：定位、网络类型、运营商与设备标识。
 */
public final class DeviceInfo {

    /**
     * Created by getLocation and set back to null by releaseLocation; getCurrentLocation only
     * reads it, so it fetches nothing until getLocation has run.
     */
    LocationManager locationManager;
    /**
     * Cached fix shared by getCurrentLocation, getLocation, the listener and the delayed task;
     * once it is set, getCurrentLocation returns it without querying again.
     */
    Location location;
    private Context context;
    private TelephonyManager telephonyManager;
    private ConnectivityManager connectivityManager;

    private String deviceIdFilePath;

    private File externalDir;

    /**
     * Private, so the only instance is the one made by InstanceHolder; with a null context,
     * hasLocationPermission returns false and the service getters return null.
     */
    private DeviceInfo() {
        context = PlayerContext.getAppContext();
        externalDir = Environment.getExternalStorageDirectory();
    }

    /**
     * Returns the cached location. When none is cached and permission is held, it reads the
     * network provider's last known fix, which needs a non-null locationManager and an active,
     * available network. Any cached or newly read fix is reported to DCClient as a WGS84 location
     * on every call, even if it was reported before.
     */
    public Location getCurrentLocation() {
        FileLogger.info("NEDeviceInfo", "getCurrentLocation");
        if (location == null && hasLocationPermission()) {
            // The ternary binds last, so the whole && chain is its condition; isAvailable() is
            // consulted only when that chain holds, and otherwise the result is false.
            if (locationManager != null && getConnectivityManager() != null && getConnectivityManager().getActiveNetworkInfo() != null ? getConnectivityManager().getActiveNetworkInfo().isAvailable() : false) {
                try {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                } catch (Throwable e) {
                    // A failed read also unregisters the listener and clears locationManager, so
                    // later calls skip the read until getLocation runs again.
                    releaseLocation();
                    FileLogger.error("NEDeviceInfo", "getCurrentLocation get gps error");
                }
            }
        }

        if (location != null) {
            DCClient.notifyGPSCollected(new NIMLocation(NIMLocationType.Google.getValue(), NIMCoordinateType.WGS84.getValue(), location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getAccuracy(), location.getTime()));
        }

        return location;
    }

    /**
     * Returns the last known fix from the best enabled provider for the criteria below and caches
     * it in location. When that provider has no fix, this returns null and instead starts updates
     * at 1000 ms or 1 m, plus a task that re-reads the last known fix after 1000 ms; whichever of
     * these arrives fills the location field for getCurrentLocation.
     */
    public Location getLocation() {
        FileLogger.info("NEDeviceInfo", "getLocation");
        if (context == null || !hasLocationPermission()) {
            return null;
        }

        // Reuses the manager from an earlier call unless releaseLocation has cleared it.
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        if (locationManager == null) {
            FileLogger.info("NEDeviceInfo", "mLocationManager is null");
            return null;
        }

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        criteria.setAltitudeRequired(true);//要求海拔

        criteria.setBearingRequired(false);//不要求方位

        criteria.setCostAllowed(true);//允许产生资费

        criteria.setPowerRequirement(Criteria.POWER_LOW);//低功耗

        Location currLocation = null;
        try {
            final String locationBestProvider = locationManager.getBestProvider(criteria, true); //获取最佳的定位提供者
            currLocation = locationManager.getLastKnownLocation(locationBestProvider); //获取最近一次已知位置

            if (currLocation == null) {
                Thread.currentThread();
                Looper.getMainLooper().getThread();
                // The listener stops these updates itself after its first callback, through
                // releaseLocation.
                locationManager.requestLocationUpdates(locationBestProvider, 1000L, 1.0F, locationListener);
                HandlerThreadPool.getInstance().getHandler("Default").postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the "Default" handler one second later; the checks below skip
                        // the read if permission is gone or if releaseLocation has already cleared
                        // the manager, e.g. because the listener received a fix first.
                        try {
                            if (!hasLocationPermission()) {
                                return;
                            }

                            if (locationManager == null || locationListener == null) {
                                return;
                            }
                            location = locationManager.getLastKnownLocation(locationBestProvider);
                        } catch (Throwable t) {
                            releaseLocation();
                            FileLogger.error("NEDeviceInfo", "AndroidDeviceUtil get gps error");
                        }
                    }
                }, 1000L);

            } else {
                location = currLocation;
            }
        } catch (Throwable e) {
            FileLogger.error("NEDeviceInfo", "AndroidDeviceUtil get gps error");
        }
        return currLocation;
    }

    /**
     * Stores each reported fix in the shared field and then calls releaseLocation, so updates stop
     * after the first fix; the status callbacks only log.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            FileLogger.info("NEDeviceInfo", "AndroidDeviceUtil onLocationChanged latitude: " + location.getLatitude() + " longitude: " + location.getLongitude());
            DeviceInfo.this.location = location;
            releaseLocation();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            FileLogger.info("NEDeviceInfo", "AndroidDeviceUtil onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String provider) {
            FileLogger.info("NEDeviceInfo", "AndroidDeviceUtil onProviderEnabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            FileLogger.info("NEDeviceInfo", "AndroidDeviceUtil onProviderDisabled");
        }
    };


    /**
     * Nulls the manager, so repeat calls return early and getCurrentLocation stops fetching
     * until getLocation recreates the manager and registers the listener again.
     */
    public void releaseLocation() {
        FileLogger.info("NEDeviceInfo", "releaseLocation");
        try {
            if (locationManager == null || locationListener == null) {
                return;
            }
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        } catch (Throwable t) {
            FileLogger.info("NEDeviceInfo", "mLocationManager removeUpdates,Throwable:" + t.getMessage());
        }
    }

    /***
     * 检查是否有定位权限
     */
    boolean hasLocationPermission() {
        // Either fine or coarse location for this process counts as granted; any error, such as a
        // null context, yields false.
        try {
            int ACCESS_FINE_LOCATION = context.checkPermission("android.permission.ACCESS_FINE_LOCATION", Process.myPid(), Process.myUid());
            int ACCESS_COARSE_LOCATION = context.checkPermission("android.permission.ACCESS_COARSE_LOCATION", Process.myPid(), Process.myUid());
            if (ACCESS_FINE_LOCATION == PackageManager.PERMISSION_GRANTED || ACCESS_COARSE_LOCATION == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    /**
     * LTE, the UMTS/HSPA family, EVDO and eHRPD count as 3G or better; the 2G types and any
     * unlisted type return false. If the telephony manager is missing or the query throws, the
     * catch returns true.
     */
    private boolean is3GOrBetter() {

        try {
            int networkType = this.getTelephonyManager().getNetworkType();
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return true;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT: // 7
                case TelephonyManager.NETWORK_TYPE_IDEN: // 11
                default:
                    return false;
            }
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Maps the active network to a label. It returns "unknown" when there is no connectivity
     * manager or the type is neither Wi-Fi nor mobile, and "no" when no network is active or
     * available. Otherwise it returns "WIFI", or for mobile networks "2G", "3G" or "4G" by
     * subtype; only the unknown subtype and unlisted subtypes reach the fallbacks below.
     */
    public String getNetworkType() {
        if (this.getConnectivityManager() == null) {
            return "unknown";
        } else {
            NetworkInfo networkInfo = this.getConnectivityManager().getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                String name;
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "WIFI";
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    switch (networkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return "2G";
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return "3G";
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return "4G";
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            // With the unknown subtype, the type name decides: a mobile network
                            // with a default proxy host reports "wap", any other mobile network
                            // lets is3GOrBetter pick "3G" or "2G", and any other name yields null.
                            name = networkInfo.getTypeName();
                            if (name.equalsIgnoreCase("WIFI")) {
                                return "WIFI";
                            } else if (name.equalsIgnoreCase("MOBILE")) {
                                String proxyHost = Proxy.getDefaultHost();
                                return TextUtils.isEmpty(proxyHost) ? (this.is3GOrBetter() ? "3G" : "2G") : "wap";
                            } else {
                                return null;
                            }
                        default:
                            // An unlisted subtype returns its subtype name as it is, except the
                            // three named 3G standards; e.g. a subtype named "wcdma" in any case
                            // gives "3G".
                            name = networkInfo != null ? networkInfo.getSubtypeName() : null;
                            if (name != null && (name.equalsIgnoreCase("TD-SCDMA") || name.equalsIgnoreCase("WCDMA") || name.equalsIgnoreCase("CDMA2000"))) {
                                return "3G";
                            }
                            return name;
                    }
                } else {
                    // 未找到
                    return "unknown";
                }
            } else {
                return "no";
            }
        }
    }


    /**
     * Picks an operator name from the first five digits of the subscriber ID, which in a standard
     * IMSI are the country and network codes. The prefixes 46000 and 46002 give one name, 46001
     * gives a second, and 46003 and 46011 give a third. Any other prefix returns null, while the
     * string "null" is returned for an empty or missing ID, a missing telephony manager or an
     * exception.
     */
    public String getOperatorName() {
        String deviceOperatorName = null;
        if (this.getTelephonyManager() != null) {
            try {
                String subscriberId = this.getTelephonyManager().getSubscriberId();
                if(subscriberId != null && !subscriberId.equals("")) {
                    if(!subscriberId.startsWith("46000") && !subscriberId.startsWith("46002")) {
                        if(subscriberId.startsWith("46001")) {
                            deviceOperatorName = "中国联通";
                        } else if(subscriberId.startsWith("46003") || subscriberId.startsWith("46011")) {
                            deviceOperatorName = "中国电信";
                        }
                    } else {
                        deviceOperatorName = "中国移动";
                    }
                } else {
                    deviceOperatorName = "null";
                }
            } catch (Exception e) {
                deviceOperatorName = "null";
                FileLogger.error("NEDeviceInfo", "getOperators error");
            }
        } else {
            deviceOperatorName = "null";
        }

        return deviceOperatorName;
    }


    /***
     * 产生[0, numbers)范围内的随机数
     * @param numbers 随机数的上界（不含）
     * @return 随机数
     */
    public static int randomNumber(int numbers) {
        Random rand = new Random();
        return rand.nextInt(numbers) % (numbers + 1);
    }

    /**
     * The string "null" marks a missing file. If reading fails, externalDeviceId stays "null" too,
     * so a new ID is generated.
     */
    private String loadOrCreateDeviceId() {
        String externalDeviceId = "null";
        String deviceId = "null";
        // The path is rebuilt on every call from the directory captured in the constructor.
        this.deviceIdFilePath = this.externalDir + "/deviceId.txt";

        try {
            File file = new File(this.deviceIdFilePath);
            if (file.exists()) {
                FileInputStream in = new FileInputStream(file);
                try {
                    // available() gives the remaining bytes of the local file, and these are
                    // decoded as GB2312; an empty file yields an empty string, which is not "null"
                    // and so is returned as the ID.
                    byte[] b = new byte[in.available()];
                    in.read(b);
                    externalDeviceId = new String(b, "GB2312");
                } finally {
                    in.close();
                }
            } else {
                externalDeviceId = "null";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!"null".equals(externalDeviceId)) {
            return externalDeviceId;
        } else {
            // The parts are joined without padding, so the ID has 4 to 15 digits; e.g. 12, 3456,
            // 789 and 5 give "1234567895".
            int part1 = randomNumber(9999);
            int part2 = randomNumber(9999);
            int part3 = randomNumber(9999);
            int part4 = randomNumber(999);
            deviceId = Integer.toString(part1) + Integer.toString(part2) + Integer.toString(part3) + Integer.toString(part4);

            try {
                // Persists the new ID so later calls read it back; if the write fails the ID is
                // still returned, and the next call generates a different one.
                File file = new File(this.deviceIdFilePath);
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(deviceId.getBytes());
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return deviceId;
        }
    }

    /**
     * Uses the telephony device ID unless it is null or starts with "0000". In those cases, or
     * when there is no telephony manager or the call throws, the file-backed ID is used instead.
     */
    public String getDeviceId() {
        if (this.getTelephonyManager() != null) {
            try {
                String deviceId = this.getTelephonyManager().getDeviceId();
                return deviceId != null && !deviceId.startsWith("0000") ? deviceId : this.loadOrCreateDeviceId();
            } catch (Exception e) {
                return this.loadOrCreateDeviceId();
            }
        } else {
            return this.loadOrCreateDeviceId();
        }
    }

    /**
     * Fetched once and cached; it stays null while context is null, so callers must handle null.
     */
    private TelephonyManager getTelephonyManager() {
        if ((this.context != null) && (this.telephonyManager == null)) {
            this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        return this.telephonyManager;
    }

    /**
     * Cached lazily in the same way as the telephony manager, and also null when context is null.
     */
    private ConnectivityManager getConnectivityManager() {
        if ((this.context != null) && (this.connectivityManager == null)) {
            this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        return this.connectivityManager;
    }

    /**
     * The instance is created when INSTANCE is first read, because the JVM initializes this holder
     * class at that point; every caller shares it and its cached location.
     */
    public static final class InstanceHolder {

        public static final DeviceInfo INSTANCE = new DeviceInfo();

    }

}
