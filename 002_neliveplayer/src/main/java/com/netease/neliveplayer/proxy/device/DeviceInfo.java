/*
 * Gathers device facts behind the single instance in InstanceHolder: the last known network
 * location and its reverse-geocoded address, a coarse network label, a carrier label taken from
 * the subscriber id, and a random numeric id saved under a cache directory. init must run first.
 * Without a context, the location and telephony calls return null or fallback strings, and without
 * a cache directory getDeviceId returns null. The location lookup stores its result in a field and
 * posts address resolution to the shared "Default" handler thread, which writes address back under
 * the object's lock so the synchronized getters see both values consistently. The telephony and
 * connectivity managers are fetched lazily and then cached.
 */
package com.netease.neliveplayer.proxy.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.neliveplayer.proxy.log.ProxyStarter;
import com.netease.neliveplayer.util.thread.HandlerThreadPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;

public final class DeviceInfo {
    /**
     * Set only by init; every lazy system-service getter and the permission check depend on it
     * being non-null.
     */
    private Context context;
    private String cacheDir;
    private TelephonyManager telephonyManager;
    private ConnectivityManager connectivityManager;
    /**
     * Last non-null location found by fetchLastKnownLocation; it is never cleared, so later failed
     * lookups keep returning it.
     */
    private Location location;
    /**
     * Written by the background geocoding task under the DeviceInfo lock; it stays null until the
     * first lookup resolves, and it keeps its previous value when a later lookup fails.
     */
    String address;

    /**
     * Only stores the two values; each system service is resolved lazily on its first use.
     */
    public final void init(Context context, String cacheDir) {
        this.context = context;

        this.cacheDir = cacheDir;
    }

    /**
     * Returns a value in 0..bound-1 from a new Random; bound must be positive or nextInt throws
     * IllegalArgumentException.
     */
    public static int randomInt(int bound) {
        return (new Random().nextInt(bound)) % (bound + 1);

    }


    /**
     * Performs a fresh lookup only while nothing is cached, so once a location is found this
     * method never refreshes it.
     */
    public final synchronized Location getCurrentLocation() {
        ProxyStarter.debug("NEDeviceInfo", "getCurrentLocation");
        if (this.location == null) {
            return fetchLastKnownLocation();
        }
        return this.location;
    }

    /**
     * Can return null right after a location is found, because the address is filled in
     * asynchronously by the task posted in fetchLastKnownLocation.
     */
    public final synchronized String getCurrentAddress() {
        ProxyStarter.debug("NEDeviceInfo", "getCurrentAddress");
        return this.address;
    }


    /**
     * Queries only the network provider. Returns null without a context or without either location
     * permission; if the provider yields nothing or throws, the previously cached location
     * (possibly null) is returned instead.
     */
    public final synchronized Location fetchLastKnownLocation() {
        ProxyStarter.debug("NEDeviceInfo", "getLocation");
        if (context == null) {
            return null;
        }
        if (!hasLocationPermission()) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            ProxyStarter.debug("NEDeviceInfo", "locationManager is null");
            return null;
        }
        Location location = null;
        try {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Throwable th) {
            ProxyStarter.error("NEDeviceInfo", "getLastKnownLocation get NETWORK_PROVIDER error");
        }
        ProxyStarter.info("NEDeviceInfo", "getLocation location=" + location);
        if (location != null) {
            this.location = location;
            // The local must be effectively final so the anonymous Runnable can capture it.
            final Location finalLocation = location;
            // Resolve the address off the calling thread
            HandlerThreadPool.getInstance().getHandler("Default").post(new Runnable() {
                @Override
                public final void run() {
                    String resolveAddress = resolveAddress(finalLocation);
                    if (resolveAddress != null) {
                        // Locks the outer instance so this write is ordered with the synchronized
                        // getters that read address.
                        synchronized (DeviceInfo.this) {
                            address = resolveAddress;
                        }
                    }
                }
            });
        }
        return this.location;
    }

    /**
     * Asks Geocoder for at most one result and returns that result's first address line; a null
     * location, a geocoder exception or an empty result all give null. It runs on the handler
     * thread because geocoding can be slow.
     */
    final String resolveAddress(Location location) {
        if (location == null) {
            return null;
        }
        List<Address> addresses = null;
        try {
            addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (Exception e) {
            ProxyStarter.error("NEDeviceInfo", "get address failed!");
        }
        if (addresses == null || addresses.size() <= 0) {
            return null;
        }
        Address address = addresses.get(0);
        String addressLine = address.getAddressLine(0);
        ProxyStarter.info("NEDeviceInfo", "addr: " + addressLine);
        return addressLine;
    }

    /**
     * Either fine or coarse location permission is enough; any exception thrown by the check
     * counts as denied.
     */
    private boolean hasLocationPermission() {
        try {
            int finePermission = context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid());
            int coarsePermission = context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid());
            if (finePermission == PackageManager.PERMISSION_GRANTED || coarsePermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return false;
    }

    /**
     * UMTS, EVDO 0/A/B, HSDPA, HSUPA, HSPA, HSPA+, LTE and eHRPD give true, and every other type
     * gives false. Any exception, including a call on a missing telephony manager, yields true.
     */
    private boolean isThreeGOrBetter() {
        boolean result = false;
        try {
            switch (getTelephonyManager().getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    result = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    result = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    result = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    result = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    result = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    result = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    result = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    result = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    result = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    result = true;
                    break;
            }
        } catch (Exception e) {
            result = true;
        }
        return result;
    }

    /**
     * Returns "unknown" when there is no connectivity manager or the network is neither WiFi nor
     * mobile, "no" when nothing is available, "WIFI" for WiFi, and otherwise a generation label
     * for the mobile subtype.
     */
    public final String getNetworkTypeName() {
        if (getConnectivityManager() == null) {
            return "unknown";
        }
        NetworkInfo activeNetworkInfo = getConnectivityManager().getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
            return "no";
        }
        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (activeNetworkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "unknown";
        }
        // The mobile subtype decides the label; for example, HSPA returns "3G" and LTE returns
        // "4G".
        switch (activeNetworkInfo.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                // With an unknown subtype the type name decides: a set default proxy host gives
                // "wap", otherwise isThreeGOrBetter chooses between "3G" and "2G"; any other type
                // name returns null.
                String typeName = activeNetworkInfo.getTypeName();
                if (typeName.equalsIgnoreCase("WIFI")) {
                    return "WIFI";
                }
                if (typeName.equalsIgnoreCase("MOBILE")) {
                    return TextUtils.isEmpty(Proxy.getDefaultHost()) ? isThreeGOrBetter() ? "3G" : "2G" : "wap";
                }
                return null;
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
            default:
                // Unlisted subtypes return "3G" for the three named subtype strings; otherwise
                // they return the raw subtype name, which may be null.
                String subtypeName = activeNetworkInfo == null ? null : activeNetworkInfo.getSubtypeName();
                return subtypeName != null && (subtypeName.equalsIgnoreCase("TD-SCDMA") || subtypeName.equalsIgnoreCase("WCDMA") || subtypeName.equalsIgnoreCase("CDMA2000")) ? "3G" : subtypeName;
        }
    }

    /**
     * Returns the literal string "null" when there is no telephony manager, no subscriber id, or
     * the read throws (for example without the phone-state permission). An id whose leading digits
     * match none of the fixed prefixes returns a real null.
     */
    public final String getOperatorName() {
        String subscriberId;
        if (getTelephonyManager() == null) {
            return "null";
        }
        try {
            subscriberId = getTelephonyManager().getSubscriberId();
            if (subscriberId == null || subscriberId.equals("")) {
                return "null";
            }
            // Prefixes are tested in order; for example, an id starting "46001" fails the first
            // test and gets the second label.
            return subscriberId.startsWith("46000") || subscriberId.startsWith("46002") ? "中国移动" : subscriberId.startsWith("46001") ? "中国联通" : (subscriberId.startsWith("46003") || subscriberId.startsWith("46011")) ? "中国电信" : null;
        } catch (Exception e) {
            subscriberId = "null";
            ProxyStarter.error("NEDeviceInfo", "getOperators error: " + e);
            return subscriberId;
        }
    }

    // Returns the id stored in the cache directory, or generates and stores a new one
    public final String getDeviceId() {
        int randomInt;
        int randomInt2;
        int randomInt3;
        int randomInt4;
        // The string "null" marks that no id is stored, both for a missing file and for a read
        // error, so a file containing exactly "null" is also replaced.
        String storedId = null;
        if (this.cacheDir == null) {
            return null;
        }
        // The path is rebuilt from cacheDir on every call, so calling init with another directory
        // switches to another file.
        this.deviceIdPath = this.cacheDir + "/deviceId.txt";
        try {
            File file = new File(this.deviceIdPath);
            if (file.exists()) {
                FileInputStream fileInputStream = new FileInputStream(file);
                try {
                    // Reads as many bytes as available() reports, in a single read. The id is
                    // plain ASCII digits, which decode the same in GB2312 as in the default
                    // charset used to write them.
                    byte[] buffer = new byte[fileInputStream.available()];
                    fileInputStream.read(buffer);
                    storedId = new String(buffer, "GB2312");
                } finally {
                    fileInputStream.close();
                }
            } else {
                storedId = "null";
            }
        } catch (IOException e) {
            e.printStackTrace();
            storedId = "null";
        }
        if (!"null".equals(storedId)) {
            return storedId;
        }
        // Three values in 0..9998 and one in 0..998 are joined without padding, so the length
        // varies; for example, 12, 345, 6789 and 7 give "1234567897".
        randomInt = randomInt(9999);
        randomInt2 = randomInt(9999);
        randomInt3 = randomInt(9999);
        randomInt4 = randomInt(999);
        String deviceId = Integer.toString(randomInt) + randomInt2 + randomInt3 + randomInt4;
        try {
            File file = new File(this.deviceIdPath);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                fileOutputStream.write(deviceId.getBytes());
            } finally {
                fileOutputStream.close();
            }
        } catch (IOException e) {
            // A write failure is only logged and the new id is still returned, so the next call
            // generates a different id.
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Cached after the first successful lookup; returns null while no context is set.
     */
    private TelephonyManager getTelephonyManager() {
        if (context != null && telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    private ConnectivityManager getConnectivityManager() {
        if (context != null && connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    /**
     * Holds the single eagerly built instance, created when this class is first used; the private
     * constructor keeps it the only one.
     */
    public static final class InstanceHolder {
        public static final DeviceInfo instance = new DeviceInfo();
    }

    private DeviceInfo() {
    }

    private String deviceIdPath;

}
