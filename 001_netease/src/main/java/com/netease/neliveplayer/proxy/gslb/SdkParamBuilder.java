/*
 * Builds the JSON body that describes the SDK and the device for a lookup of the given URL. It
 * holds fixed SDK type, version and platform codes, the network type mapped to a number, the
 * Android API level and the device model. A JSON error is printed, and the partly filled object is
 * still returned.
 */
package com.netease.neliveplayer.proxy.gslb;

import android.os.Build;

import com.netease.neliveplayer.proxy.device.DeviceInfo;
import com.netease.neliveplayer.util.logging.FileLogger;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkParamBuilder {
    public static JSONObject buildSdkParams(String url) {
        JSONObject params = new JSONObject();
        try {
            params.put("domainUrl", url);
            params.put("sdk_type", 1);
            params.put("sdk_version", "v1.4.6-and");
            String networkType = DeviceInfo.InstanceHolder.instance.getNetworkTypeName();
            FileLogger.info("NESDKParam", "networkType = " + networkType);
            // contentEquals is case-sensitive, so "wifi" or any unlisted name such as "5G" falls
            // through to 0; for example "3G" gives network 3.
            if (networkType.contentEquals("WIFI"))
                params.put("network", 1);
            else if (networkType.contentEquals("2G"))
                params.put("network", 2);
            else if (networkType.contentEquals("3G"))
                params.put("network", 3);
            else if (networkType.contentEquals("4G"))
                params.put("network", 4);
            else
                params.put("network", 0);
            params.put("platform", 2);
            params.put("sys_version", Build.VERSION.SDK_INT);
            params.put("device_id", Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
