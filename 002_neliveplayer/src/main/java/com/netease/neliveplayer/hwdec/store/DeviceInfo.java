package com.netease.neliveplayer.hwdec.store;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import com.netease.neliveplayer.hwdec.HwDecodeWhiteListManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the white-list query and the statistics record tell about this device's decoders.
 */
public final class DeviceInfo {

    public static JSONArray h264Info() {
        return decoderInfo("video/avc");
    }

    public static JSONArray h265Info() {
        return decoderInfo("video/hevc");
    }

    public static String getRomInfo() {
        return Build.DISPLAY;
    }

    /**
     * The query names the device as the report does: model, OS version, decoders and ROM.
     */
    public static String buildRequestBody(Context context) {
        return HwDecodeWhiteListManager.getInstance().buildReportJson().toString();
    }

    /**
     * One entry per decoder of the mime type, {"name", "maxWidth", "maxHeight"}; null when there
     * is none.
     */
    private static JSONArray decoderInfo(String mime) {
        JSONArray array = new JSONArray();
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mime)) {
                        MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(type).getVideoCapabilities();
                        JSONObject json = new JSONObject();
                        json.put("name", info.getName());
                        if (caps != null) {
                            json.put("maxWidth", caps.getSupportedWidths().getUpper());
                            json.put("maxHeight", caps.getSupportedHeights().getUpper());
                        }
                        array.put(json);
                    }
                }
            }
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
        }
        return array.length() == 0 ? null : array;
    }
}
