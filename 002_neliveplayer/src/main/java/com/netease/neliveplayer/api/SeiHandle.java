/*
 * Parses an SEI text payload of &-separated key=value pairs into a SeiModel. Each pair goes into a
 * map, except the e pair, whose JSON array value is kept whole. The timestamp, g and dt values
 * become numeric fields. Each element of the e array becomes a SeiExModel whose c content is
 * Base64-decoded as UTF-8. The extension count and flag are then derived from the size of that
 * list.
 */
package com.netease.neliveplayer.api;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeiHandle {

    /**
     * Returns null only for null input; any other string yields a model, with an empty extension
     * list when no usable e pair exists.
     */
    public SeiModel seiParseSeiModel(String sei) {

        if (sei == null) {
            return null;
        }

        SeiModel seiParse = new SeiModel();

        //格式示例  g=...&dt=...&timestamp=...&e=[{"s":...,"u":...,"c":...}]，c 为 base64 编码内容


        String[] pairs = sei.split("&");

        Map<String, String> fields = new HashMap<>(); // key = value 快速key取

        String sKey;
        String sValue;

        for (String pair : pairs) {

            // The e pair is split on "=[" rather than "=", because its JSON and Base64 content can
            // hold further '=' characters (such as Base64 padding).
            if (!pair.contains("e=[")) {

                String[] keyValue = pair.split("=");
                // Pairs that don't split into exactly two parts are dropped. For example, "g="
                // gives one part because split discards trailing empty strings, and "a=b=c" gives
                // three.
                if (keyValue.length == 2) {
                    sKey = keyValue[0];
                    sValue = keyValue[1];
                    fields.put(sKey, sValue);
                }

            } else {

                String[] keyValue = pair.split("=\\[");
                if (keyValue.length == 2) {
                    sKey = keyValue[0];
                    // Splitting on "=[" consumes the bracket, so it is put back to keep the value
                    // a valid JSON array; "e=[{..}]" is stored as "[{..}]" under key "e".
                    sValue = "[" + keyValue[1];
                    fields.put(sKey, sValue);
                }

            }

        }

        String timestamp = fields.get("timestamp");
        if (timestamp != null) {
            // For example, timestamp=90000 sets seiPts to 90000.
            seiParse.setSeiPts(Long.valueOf(timestamp));
        }

        String g = fields.get("g");
        if (g != null) {
            seiParse.setGslbTime(Long.valueOf(g));
            seiParse.setHasGslbTime(g.length() != 0);
        }

        String dt = fields.get("dt");
        if (dt != null) {
            seiParse.setDtTime(Long.valueOf(dt));
        }

        String exDataJsonStr = fields.get("e");

        List<SeiExModel> seiExModels = new ArrayList<>();

        // An e key with an empty value never reaches here, since such a pair is dropped during
        // splitting.
        if (exDataJsonStr != null && exDataJsonStr.length() != 0) {
            //有数据
            JSONArray jsonArray;
            try {

                jsonArray = new JSONArray(exDataJsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    SeiExModel seiExModel = new SeiExModel();

                    seiExModel.setSessionId(jsonObj.getString("s"));
                    seiExModel.setUniqueid(jsonObj.getLong("u"));

                    String ex = jsonObj.getString("c");
                    // A malformed Base64 string makes decode throw IllegalArgumentException.
                    byte[] decoded = Base64.decode(ex, Base64.DEFAULT);

                    String contentString = new String(decoded, "UTF-8");

                    seiExModel.setSendContent(contentString);

                    seiExModels.add(seiExModel);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }

        // Count and flag always follow the list size, so hasExtension is true exactly when at
        // least one entry parsed.
        seiParse.setSeiExModels(seiExModels);
        seiParse.setSeiExDataCount(seiExModels.size());
        if (seiParse.getSeiExDataCount() > 0) {
            seiParse.setHasExtension(true);
        } else {
            seiParse.setHasExtension(false);
        }

        return seiParse;
    }
}
