/*
 * Turns a server response into a PlaybackRules object of buffer and jitter settings. parseRules
 * accepts only a response whose "code" is 200 and whose "ret" object holds a non-empty "rules"
 * string. That string is itself JSON and is parsed a second time, and each setting is copied from
 * one key of that inner object.
 */
package com.netease.neliveplayer.slb;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RulesParser {

    public static PlaybackRules parseRules(JSONObject js) throws JSONException {
        // A missing code reads as 0 through optInt, so it is rejected like any other value that is
        // not 200.
        if (js == null || js.optInt("code") != 200){
            return null;
        }

        JSONObject ret = js.optJSONObject("ret");
        String rules = null;
        if (ret != null){
            rules = ret.optString("rules");
        }
        // A missing rules key gives an empty string from optString, and a JSON null can come back
        // as the text "null", so both cases end here.
        if (TextUtils.isEmpty(rules) || rules.equals("null")){
            return null;
        }

        // Malformed rules text throws JSONException to the caller instead of returning null.
        JSONObject rls = new JSONObject(rules);

        PlaybackRules res = new PlaybackRules();
        // Absent keys read as 0, so an inner object of {"buffer_time":500} alone yields bufferTime
        // 500 and every other setting 0; the keys with the a_ prefix fill a parallel set of
        // fields.
        res.launchDelay = rls.optInt("launch_delay");
        res.bufferTime = rls.optInt("buffer_time");
        res.jitterBufferSize = rls.optInt("jitter_buffer_size");
        res.jitterBufferMin = rls.optInt("jitter_buffer_min");
        res.jitterBufferMax = rls.optInt("jitter_buffer_max");
        res.jitterBufferUpDuration = rls.optInt("jitter_buffer_up_duration");
        res.jitterBufferDownDuration = rls.optInt("jitter_buffer_down_duration");
        res.jitterBufferUpH = rls.optInt("jitter_buffer_up_h");
        res.jitterBufferUpL = rls.optInt("jitter_buffer_up_l");
        res.jitterBufferDown = rls.optInt("jitter_buffer_down");
        res.flushBufferSize = rls.optInt("flush_buffer_size");
        res.flushBufferDurationH = rls.optInt("flush_buffer_duration_h");
        res.flushBufferDurationM = rls.optInt("flush_buffer_duration_m");
        res.flushBufferDurationL = rls.optInt("flush_buffer_duration_l");
        res.aBufferTime = rls.optInt("a_buffer_time");
        res.aJitterBufferSize = rls.optInt("a_jitter_buffer_size");
        res.aJitterBufferMin = rls.optInt("a_jitter_buffer_min");
        res.aJitterBufferMax = rls.optInt("a_jitter_buffer_max");
        res.aJitterBufferUpDuration = rls.optInt("a_jitter_buffer_up_duration");
        res.aJitterBufferDownDuration = rls.optInt("a_jitter_buffer_down_duration");
        res.aJitterBufferUpH = rls.optInt("a_jitter_buffer_up_h");
        res.aJitterBufferUpL = rls.optInt("a_jitter_buffer_up_l");
        res.aJitterBufferDown = rls.optInt("a_jitter_buffer_down");
        res.aFlushBufferSize = rls.optInt("a_flush_buffer_size");
        res.aFlushBufferDurationH = rls.optInt("a_flush_buffer_duration_h");
        res.aFlushBufferDurationM = rls.optInt("a_flush_buffer_duration_m");
        res.aFlushBufferDurationL = rls.optInt("a_flush_buffer_duration_l");
        // Any nonzero value turns log upload on; an absent key means off.
        res.uploadLog = rls.optInt("uploadLog") != 0;
        rls.optInt("uploadstatistics");
        res.analyzeDuration = rls.optInt("analyze_duration");
        rls.optString("cmds");

        return res;
    }
}
