/*
 * Collects device facts for the player: the last known network location and an address looked up
 * from it, the connection type, a carrier name from the subscriber id, and a device id kept in a
 * text file under a cache directory. One shared instance is set up by init, which supplies the
 * Context used for every system-service lookup and the directory for the id file. Before init, the
 * location and id methods return null and getNetworkType returns "unknown". Location and address
 * live in fields guarded by the instance monitor: requestLocation stores a new fix and posts a
 * background geocode, and that geocode later fills the address that getAddress returns.
 */
package com.netease.neliveplayer.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.neliveplayer.proxy.log.ProxyStarter;
import com.netease.neliveplayer.util.thread.HandlerThreadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;

// 本地存储查询获取管理类
public class LocalStorageManager {



    /**
     * The holder class is loaded only on first access to INSTANCE, so the class loader creates the
     * shared instance lazily; the public constructor still allows separate instances.
     */
    public static class SingletonHolder{
        public static final LocalStorageManager INSTANCE = new LocalStorageManager();
    }

    public static LocalStorageManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * Set by init and null until then; the service getters and requestLocation check it before
     * use.
     */
    public Context context;
    /**
     * Filled lazily by getTelephonyManager, and connectivityManager likewise by
     * getConnectivityManager; each is reused once fetched.
     */
    public TelephonyManager telephonyManager;
    public ConnectivityManager connectivityManager;
    /**
     * Rebuilt as cacheDir plus "/deviceId.txt" on every loadOrCreateDeviceId call.
     */
    public String deviceIdPath;
    public String cacheDir;
    /**
     * Written by the geocode task under the instance lock; null until a lookup first finds an
     * address line.
     */
    public String address;
    /**
     * Last non-null fix seen by requestLocation, kept so later calls can return it when no new fix
     * is available.
     */
    public Location location;

    /**
     * Call before anything else; a second call overwrites both values, but service managers
     * fetched earlier are kept.
     */
    public void init(Context context, String cacheDir) {
        this.context = context;
        this.cacheDir = cacheDir;
    }


    /**
     * Returns the cached fix without asking the system again; only calls made while nothing is
     * cached go through requestLocation.
     */
    public synchronized Location getCurrentLocation() {
        ProxyStarter.debug("NEDeviceInfo", "getCurrentLocation");
        if(location == null) {
            return requestLocation();
        }
        return location;
    }


    /**
     * May be null, or may describe an older fix, because the geocode runs asynchronously after
     * requestLocation.
     */
    public synchronized String getAddress(){
        ProxyStarter.debug("NEDeviceInfo", "getCurrentAddress");
        return address;
    }



    public LocalStorageManager() { }


    //获取网络定位(同步接口)
    public synchronized Location requestLocation() {
        // Needs a Context and either fine or coarse location permission, otherwise returns null
        // without touching the cache; only the network provider's last known fix is read, so no
        // new fix is requested.
        ProxyStarter.debug("NEDeviceInfo", "getLocation");
        if (context != null && hasLocationPermission()) {
            LocationManager locationManager;
            locationManager = getLocationManager();
            if (locationManager == null) {
                ProxyStarter.debug("NEDeviceInfo", "locationManager is null");
                return null;
            }
            Location lastKnowLocation = null;
            // A thrown error leaves lastKnowLocation null, so the method falls back to the cached
            // value below.
            try {
                lastKnowLocation = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (Throwable e) {
                ProxyStarter.error("NEDeviceInfo", "getLastKnownLocation get NETWORK_PROVIDER error");
            }
            ProxyStarter.info("NEDeviceInfo", "getLocation location=" + lastKnowLocation);
            if (lastKnowLocation != null) {
                this.location = lastKnowLocation;
                // Runs only for a new fix, so the address follows the latest stored location.
                reverseGeocodeAsync(lastKnowLocation);
            }
            // 未取到新位置时返回上次缓存的位置
            return this.location;
        }
        return null;

    }


    // 获取当前网络类型
    public String getNetworkType() {
        // Possible results are "unknown", "no", "WIFI", "2G", "3G", "4G", "wap", a raw subtype
        // name, or null; before init there is no manager, and a type that is neither WiFi nor
        // mobile also gives "unknown".
        if (getConnectivityManager() == null)
            return "unknown";
        NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
        if (info == null || info.isAvailable() == false)
            return "no";

        String netType = "unknown";
        // 判断wifi是否连接,否则按移动网络子类型判断
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = "WIFI";
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Mobile subtypes map to generation labels; for example NETWORK_TYPE_HSPAP gives "3G"
            // and NETWORK_TYPE_LTE gives "4G".
            switch (info.getSubtype()) {
                // With no subtype reported, the type name decides: a mobile link with no default
                // proxy host is labelled by is3GNetwork, a proxy gives "wap", and any other type
                // name yields null.
                case TelephonyManager.NETWORK_TYPE_UNKNOWN: {
                    String typeName = info.getTypeName();
                    if (typeName.equalsIgnoreCase("WIFI")) {
                        netType = "WIFI";
                    } else if (typeName.equalsIgnoreCase("MOBILE")) {
                        // 设置了代理时视为wap接入
                        if (TextUtils.isEmpty(Proxy.getDefaultHost())) {
                            netType = is3GNetwork() ? "3G" : "2G";
                        } else {
                            netType = "wap";
                        }
                    } else {
                        netType = null;
                    }
                    break;
                }
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    netType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    netType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    netType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    netType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    netType = "4G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    netType = "2G";
                    break;
                // Unlisted subtypes fall back to their own name, so TD-SCDMA, WCDMA or CDMA2000
                // report "3G", while any other name, or null, is returned as is.
                default:
                    if (info != null) {
                        netType = info.getSubtypeName();
                    }
                    if (netType != null
                            && (netType.equalsIgnoreCase("TD-SCDMA")
                            || netType.equalsIgnoreCase("WCDMA")
                            || netType.equalsIgnoreCase("CDMA2000")))
                        netType = "3G";
                    break;
            }
        } else
            return netType;

        return netType;
    }

    // 异步地址获取
    public final void reverseGeocodeAsync(final Location location) {
        // The lookup runs on the shared default handler thread because Geocoder can block; the
        // result is stored under the same monitor that getAddress and requestLocation hold, and a
        // null result keeps the previous address.
        HandlerThreadManager.getInstance().getDefaultHandler().post(new Runnable() {

            @Override
            public void run() {
                String address = getAddressFromLocation(location);
                if (address != null) {
                    synchronized (LocalStorageManager.this) {
                        LocalStorageManager.this.address = address;
                    }
                }
            }
        });
    }

    //获取地址
    public final String getAddressFromLocation(Location location) {
        // Asks Geocoder for at most one match and returns its first address line; a failed lookup
        // and an empty list both give null.
        if (location == null) {
            return  null;
        }
        List<Address> list = null;
        try {
            Geocoder geocoder = new Geocoder(context);
            list = geocoder.getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);
        } catch (Exception e) {
            ProxyStarter.error("NEDeviceInfo", "get address failed!");
        }
        if (list != null && list.size() > 0) {
            Address address = list.get(0);
            String addr = address.getAddressLine(0);
            ProxyStarter.info("NEDeviceInfo", "addr: " + addr);
            return addr ;
        }
        return null;
    }

    public String getOperatorName()
    {
        // Three outcomes are possible: the string "null" when there is no TelephonyManager, the
        // subscriber id is null or empty, or an exception is thrown; a fixed carrier name when the
        // id starts with one of the listed prefixes; and a real null for any other id.
        String op = "null";

        if (getTelephonyManager() == null)
            return op;
        try {
            String subscriberId = getTelephonyManager().getSubscriberId();

            if (subscriberId == null)
                return op;
            else if (subscriberId.equals(""))
                return op;
            else if (subscriberId.startsWith("46000")) // 中国移动
                return "中国移动";
            else if (subscriberId.startsWith("46002")) // 中国移动
                return "中国移动";
            else if (subscriberId.startsWith("46001")) // 中国联通
                return "中国联通";
            else if (subscriberId.startsWith("46003")) // 中国电信
                return "中国电信";
            else if (subscriberId.startsWith("46011")) // 中国电信
                return "中国电信";
            else
                return null;
        } catch (Exception e) {
            ProxyStarter.error("NEDeviceInfo", "getOperators error: " + e);
        }
        return op;
    }

    public final LocationManager getLocationManager() {
        // Not cached, and it dereferences context, so it relies on the caller checking init first,
        // as requestLocation does.
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public final boolean hasLocationPermission() {
        // Either permission is enough; any error during the check, such as a missing context,
        // counts as not granted.
        int res;
        int resCo;
        try {
            res = context.checkPermission("android.permission.ACCESS_FINE_LOCATION",
                    android.os.Process.myPid(), android.os.Process.myUid());

            resCo = context.checkPermission("android.permission.ACCESS_COARSE_LOCATION",
                    android.os.Process.myPid(), android.os.Process.myUid());
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }

        return res == PackageManager.PERMISSION_GRANTED || resCo == PackageManager.PERMISSION_GRANTED;
    }

    public final TelephonyManager getTelephonyManager() {
        // Returns null before init; once fetched, the manager is kept for later calls.
        if (context != null && telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    public final ConnectivityManager getConnectivityManager() {
        if (context != null && connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    public final boolean is3GNetwork() {
        // Consulted for a mobile link with an unknown subtype; an exception, including one from a
        // missing TelephonyManager, counts as 3G, LTE also returns true here, and unlisted types
        // return false.
        int networkType = 0;
        try {
            networkType = getTelephonyManager().getNetworkType();
        } catch (Exception e) {
            return true;
        }
        switch (networkType) {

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
            default:
                return false;
        }
    }

    public String readFile(String file) throws IOException {
        // The string "null" tells loadOrCreateDeviceId that the file is missing; an existing file
        // is read with a single call sized by available() and decoded as GB2312.
        String res = "null";
        File myfile =new File(file);
        if (myfile.exists())
        {
            FileInputStream fis = new FileInputStream(myfile);
            int length = fis.available();
            byte   [] bytes  = new byte[length];
            fis.read(bytes);
            res = new String (bytes,"GB2312");
            fis.close();
        }
        return res;
    }

    public void writeFile(String file,String conf) throws IOException {
        File myfile =new File(file);
        // Creates the file or truncates it, then writes all of conf.
        FileOutputStream fos = new FileOutputStream(myfile);
        fos.write(conf.getBytes());
        fos.close();
    }

    // define can get deviceid method
    public String getDeviceId() {
        return loadOrCreateDeviceId();
    }

    public String generateId() {
        // Eight values, each from randomInt(0,9999) and so in 0..9998, are joined without padding,
        // so the length varies; parts 7 and 42 become "742", not "00070042".
        int r0 = randomInt(0,9999);
        int r1 = randomInt(0,9999);
        int r2 = randomInt(0,9999);
        int r3 = randomInt(0,9999);
        int r4 = randomInt(0,9999);
        int r5 = randomInt(0,9999);
        int r6 = randomInt(0,9999);
        int r7 = randomInt(0,9999);

        return new StringBuilder().append(Integer.toString(r0)).append(r1).append(r2).append(r3).append(r4).
                append(r5).append(r6).append(r7).toString();

    }

    public final String loadOrCreateDeviceId()
    {
        // Without init there is no directory, so no id is produced.
        if (cacheDir == null) {
            return null;
        }
        String id = null;
        this.deviceIdPath = cacheDir+"/deviceId.txt";
        try {
            id = readFile(deviceIdPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 文件不存在时readFile返回"null"，此时生成新的id并保存
        if (!"null".equals(id)) {
            return id;
        }

        // A new id joins three values in 0..9998 and one in 0..998 with no padding; for example
        // 12, 345, 6789 and 5 give "1234567895".
        int r0 = randomInt(0,9999);
        int r1 = randomInt(0,9999);
        int r2 = randomInt(0,9999);
        int r3 = randomInt(0,999);

        String devId = new StringBuilder().append(Integer.toString(r0)).append(r1).append(r2).append(r3).toString();
        try {
            // A write failure is only logged, so this id is still returned, but a later call will
            // generate a different one.
            writeFile(deviceIdPath, devId);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return devId;
    }

    public int randomInt(int min, int max) {
        //产生随机数
        Random random = new Random();
        // nextInt(max) yields 0..max-1, so with min 0 the modulo leaves it unchanged and
        // randomInt(0,9999) gives 0..9998; max must be positive because nextInt rejects a bound of
        // zero or less.
        return random.nextInt(max)%(max-min+1) + min;
    }

}
