/*
 * Builds the result object that plug-in callbacks send back.
 */
package cn.com.torlario.plugins;

import io.dcloud.common.DHInterface.StandardFeature;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the plug-ins that answer every callback with {status, message, payload}.
 */
public class MCTStandardFeature extends StandardFeature {

	/**
	 * code goes into status, and payload is always empty text; a JSONException is only logged, and
	 * the object is still returned.
	 */
	public JSONObject getSuccResult(String code, String message) {
		JSONObject result = new JSONObject();
		try {
			result.put("status", code);
			result.put("message", message);
			result.put("payload", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
