/*
 * Builds the JSON body sent to the scheduling servers and turns their JSON replies into
 * NEServer2SDKParam objects. getRequestJSON describes the stream, the SDK and the device.
 * getServerParam reads the nested reply that NEGslbManager receives, and getDownServerParam reads
 * the flatter reply that NEDownTacticsManager receives. Both parsers return null when the reply
 * code is not 200 or ret is missing. Both copy the same set of integer rules, using 0 for any rule
 * key that is absent.
 */
package com.netease.neliveplayer.proxy;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.netease.neliveplayer.util.sys.AndroidDeviceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NESDKParam {
	
	private static final String TAG = NESDKParam.class.getSimpleName();
	private static final int SDK_TYPE_PULL = 1;

	/**
	 * Never returns null: a JSONException from put is printed and the partly filled object is
	 * still returned.
	 */
	public static JSONObject getRequestJSON(Context context, String pullUrl){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("domainUrl", pullUrl);

			jsonObject.put("sdk_type", SDK_TYPE_PULL);

            jsonObject.put("sdk_version", "A-1.2.0");

			
			// Network is sent as a code: WIFI gives 1, 2G gives 2, 3G gives 3, 4G gives 4, and any
			// other string gives 0, so a reported "5G" becomes 0.
			AndroidDeviceUtil deviceUtil = new AndroidDeviceUtil(context);
			String networkType = deviceUtil.getNetWorkType();
			Log.i(TAG, "networkType = " + networkType);
			if (networkType.contentEquals("WIFI")) {
				jsonObject.put("network", 1);
			}  else if (networkType.contentEquals("2G") ) {
				jsonObject.put("network", 2);
			}  else if (networkType.contentEquals("3G")) {
				jsonObject.put("network", 3);
			}  else if (networkType.contentEquals("4G")) {
				jsonObject.put("network", 4);
			}  else {
				jsonObject.put("network", 0);
			}

			jsonObject.put("platform", 2);

			jsonObject.put("sys_version", Build.VERSION.SDK_INT);


			// device_id carries the model name from Build.MODEL, which many devices share, not a
			// per-device identifier.
			jsonObject.put("device_id",Build.MODEL);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * Expects the reply in the form {sdkParasRet:{code, ret:{rules}}, pullUrls:[...], requestId}.
	 * A null reply gives null, while a missing pullUrls array or an unparsable rules string throws
	 * JSONException to the caller.
	 */
	public static NEServer2SDKParam getServerParam(JSONObject jsonObject) throws JSONException{
		if (jsonObject == null) {
			return null;
		}
		
		JSONObject sdkParasRet = jsonObject.optJSONObject("sdkParasRet");
		int responseCode = sdkParasRet.optInt("code");
			
		if (responseCode != 200)
		{
			return null;
		}

		JSONObject retObject = sdkParasRet.optJSONObject("ret");
		
		if (retObject == null) {
			return null;
		}
		// rules is a JSON document stored as a string inside ret, so it is parsed a second time
		// below.
		String rules = retObject.optString("rules");
		
		JSONObject rulesObject = new JSONObject(rules);

		// An empty pullUrls array makes getJSONObject(0) throw JSONException, which propagates out
		// of this method.
		JSONArray pullUrlsArray = jsonObject.getJSONArray("pullUrls");
		//TODO : just parse the first json object in pullUrls
		JSONObject pullUrlsObject = pullUrlsArray.getJSONObject(0);
		NEServer2SDKParam param = new NEServer2SDKParam();

		param.requestID = jsonObject.optString("requestId");
		param.cdnType = pullUrlsObject.optString("cdnType");
		param.pullUrl = pullUrlsObject.optString("url");
		
		// Example: rules {"buffer_time":500} gives m_buffer_time 500 and every other rule field 0,
		// because optInt falls back to 0 for absent keys.
		param.m_launch_delay = rulesObject.optInt("launch_delay");
		param.m_buffer_time = rulesObject.optInt("buffer_time");
		param.m_jitter_buffer_size = rulesObject.optInt("jitter_buffer_size");
		param.m_jitter_buffer_min = rulesObject.optInt("jitter_buffer_min");
		param.m_jitter_buffer_max = rulesObject.optInt("jitter_buffer_max");
		param.m_jitter_buffer_up_duration = rulesObject.optInt("jitter_buffer_up_duration");
		param.m_jitter_buffer_down_duration = rulesObject.optInt("jitter_buffer_down_duration");
		param.m_jitter_buffer_up_h = rulesObject.optInt("jitter_buffer_up_h");
		param.m_jitter_buffer_up_l = rulesObject.optInt("jitter_buffer_up_l");
		param.m_jitter_buffer_down = rulesObject.optInt("jitter_buffer_down");
		param.m_flush_buffer_size = rulesObject.optInt("flush_buffer_size");
		param.m_flush_buffer_duration_h = rulesObject.optInt("flush_buffer_duration_h");
		param.m_flush_buffer_duration_m = rulesObject.optInt("flush_buffer_duration_m");
		param.m_flush_buffer_duration_l = rulesObject.optInt("flush_buffer_duration_l");

		// The m_a_ fields repeat the same rule names with an a_ prefix and are read the same way,
		// each defaulting to 0.
		param.m_a_buffer_time = rulesObject.optInt("a_buffer_time");
		param.m_a_jitter_buffer_size = rulesObject.optInt("a_jitter_buffer_size");
		param.m_a_jitter_buffer_min = rulesObject.optInt("a_jitter_buffer_min");
		param.m_a_jitter_buffer_max = rulesObject.optInt("a_jitter_buffer_max");
		param.m_a_jitter_buffer_up_duration = rulesObject.optInt("a_jitter_buffer_up_duration");
		param.m_a_jitter_buffer_down_duration = rulesObject.optInt("a_jitter_buffer_down_duration");
		param.m_a_jitter_buffer_up_h = rulesObject.optInt("a_jitter_buffer_up_h");
		param.m_a_jitter_buffer_up_l = rulesObject.optInt("a_jitter_buffer_up_l");
		param.m_a_jitter_buffer_down = rulesObject.optInt("a_jitter_buffer_down");
		param.m_a_flush_buffer_size = rulesObject.optInt("a_flush_buffer_size");
		param.m_a_flush_buffer_duration_h = rulesObject.optInt("a_flush_buffer_duration_h");
		param.m_a_flush_buffer_duration_m = rulesObject.optInt("a_flush_buffer_duration_m");
		param.m_a_flush_buffer_duration_l = rulesObject.optInt("a_flush_buffer_duration_l");

		return param;
	}

	/**
	 * Reads the flat form {code, ret:{rules}}. Unlike getServerParam, it leaves requestID, cdnType
	 * and pullUrl unset.
	 */
	public static NEServer2SDKParam getDownServerParam(JSONObject jsonObject) throws JSONException{
		if (jsonObject == null) {
			return null;
		}
		
		int responseCode = jsonObject.optInt("code");
			
		if (responseCode != 200)
		{
			return null;
		}

		JSONObject retObject = jsonObject.optJSONObject("ret");
		if (retObject == null) {
			return null;
		}
		    
		    
		String rules = retObject.optString("rules");
		if (rules == null) {
			return null;
		}
		JSONObject rulesObject = new JSONObject(rules);
		if (rulesObject == null) {
			return null;
		}

		NEServer2SDKParam param = new NEServer2SDKParam();
		
		// Marks that a rules set was parsed; getServerParam never sets this, so it stays false
		// there.
		param.m_down_tactics_success = true;
		param.m_launch_delay = rulesObject.optInt("launch_delay");
		param.m_buffer_time = rulesObject.optInt("buffer_time");
		param.m_jitter_buffer_size = rulesObject.optInt("jitter_buffer_size");
		param.m_jitter_buffer_min = rulesObject.optInt("jitter_buffer_min");
		param.m_jitter_buffer_max = rulesObject.optInt("jitter_buffer_max");
		param.m_jitter_buffer_up_duration = rulesObject.optInt("jitter_buffer_up_duration");
		param.m_jitter_buffer_down_duration = rulesObject.optInt("jitter_buffer_down_duration");
		param.m_jitter_buffer_up_h = rulesObject.optInt("jitter_buffer_up_h");
		param.m_jitter_buffer_up_l = rulesObject.optInt("jitter_buffer_up_l");
		param.m_jitter_buffer_down = rulesObject.optInt("jitter_buffer_down");
		param.m_flush_buffer_size = rulesObject.optInt("flush_buffer_size");
		param.m_flush_buffer_duration_h = rulesObject.optInt("flush_buffer_duration_h");
		param.m_flush_buffer_duration_m = rulesObject.optInt("flush_buffer_duration_m");
		param.m_flush_buffer_duration_l = rulesObject.optInt("flush_buffer_duration_l");

		param.m_a_buffer_time = rulesObject.optInt("a_buffer_time");
		param.m_a_jitter_buffer_size = rulesObject.optInt("a_jitter_buffer_size");
		param.m_a_jitter_buffer_min = rulesObject.optInt("a_jitter_buffer_min");
		param.m_a_jitter_buffer_max = rulesObject.optInt("a_jitter_buffer_max");
		param.m_a_jitter_buffer_up_duration = rulesObject.optInt("a_jitter_buffer_up_duration");
		param.m_a_jitter_buffer_down_duration = rulesObject.optInt("a_jitter_buffer_down_duration");
		param.m_a_jitter_buffer_up_h = rulesObject.optInt("a_jitter_buffer_up_h");
		param.m_a_jitter_buffer_up_l = rulesObject.optInt("a_jitter_buffer_up_l");
		param.m_a_jitter_buffer_down = rulesObject.optInt("a_jitter_buffer_down");
		param.m_a_flush_buffer_size = rulesObject.optInt("a_flush_buffer_size");
		param.m_a_flush_buffer_duration_h = rulesObject.optInt("a_flush_buffer_duration_h");
		param.m_a_flush_buffer_duration_m = rulesObject.optInt("a_flush_buffer_duration_m");
		param.m_a_flush_buffer_duration_l = rulesObject.optInt("a_flush_buffer_duration_l");

		return param;
	}
}
