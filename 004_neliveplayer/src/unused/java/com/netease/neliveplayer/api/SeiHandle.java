/*
 * Parses an SEI string of key=value pairs joined by & into a SeiModel. The keys timestamp, g and
 * dt become longs. The e value, a JSON array, becomes a list of SeiExModel whose c field is
 * Base64-decoded to UTF-8 text, and hasExtension and seiExDataCount are set from that list's size.
 */
package com.netease.neliveplayer.api;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeiHandle {
    /**
     * Returns null only for null input; an empty string gives a model with zero times and an empty
     * extension list.
     */
    public SeiModel seiParseSeiModel(String seiChange){
        if(seiChange==null) return null;
        SeiModel seiModel = new SeiModel();
        String[] str_seis = seiChange.split("&");
        HashMap<String, String> fields = new HashMap<>();
        for(String sei : str_seis){
            if(sei.contains("e=[")){//e扩展字段
                // Splitting on "=[" keeps any later "=" inside the JSON, and the "[" lost by the
                // split is put back: e=[{...}] stores key e with value [{...}].
                String[] sseis = sei.split("=\\[");
                if(sseis.length==2){
                    fields.put(sseis[0],"["+sseis[1]);
                }
            }else{
                // Only pieces that split into exactly two parts are kept, so "g=" (one part) and
                // "a=b=c" (three parts) are skipped.
                String[] sseis = sei.split("=");
                if(sseis.length==2) fields.put(sseis[0],sseis[1]);
            }
        }
        String timestamp = fields.get("timestamp");
        if(timestamp!=null){
            // The timestamp, g and dt values must be decimal longs; Long.valueOf throws
            // NumberFormatException otherwise, and it is not caught here.
            seiModel.setSeiPts(Long.valueOf(timestamp));
        }
        String s_gslbTime = fields.get("g");
        if(s_gslbTime!=null) {
            seiModel.setGslbTime(Long.valueOf(s_gslbTime));
            if(s_gslbTime.length()!=0){
                seiModel.setHasGslbTime(true);
            }
        }
        String s_dtTime = fields.get("dt");
        if(s_dtTime!=null){
            seiModel.setDtTime(Long.valueOf(s_dtTime));
        }
        String seiEx = fields.get("e");
        List<SeiExModel> seiExModels = new ArrayList<>();
        if(seiEx!=null && seiEx.length()!=0)
        {
            // Any failure stops the loop, but entries added before it stay, so a bad third entry
            // still leaves two parsed ones.
            try {
                JSONArray jsonArray = new JSONArray(seiEx);
                for (int i = 0; i < jsonArray.length(); i++) {
                    SeiExModel seiExModel = new SeiExModel();
                    JSONObject jo = jsonArray.getJSONObject(i);
                    seiExModel.setSessionId(jo.getString("s"));
                    seiExModel.setUniqueid(jo.getLong("u"));
                    String c = jo.getString("c");
                    byte[] base64DecodedBytes = Base64.decode(c, Base64.DEFAULT);
                    seiExModel.setSendContent(new String(base64DecodedBytes, "UTF-8"));
                    seiExModels.add(seiExModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                // Content that is not valid Base64.
                e.printStackTrace();
            }

        }
        seiModel.setSeiExModels(seiExModels);
        seiModel.setSeiExDataCount(seiExModels.size());
        if(seiModel.getSeiExDataCount()>0){
            seiModel.setHasExtension(true);
        }else{
            seiModel.setHasExtension(false);
        }
        return seiModel;
    }
}
