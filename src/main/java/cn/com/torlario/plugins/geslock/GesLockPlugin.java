/*
 * Web-facing entry points for a gesture lock kept through KeyShared: create, open (verify), modify
 * and clear. Each reads the stored key first, and an empty string means no gesture is set, so
 * create refuses when one exists while open and modify refuse when none does, showing only a toast
 * and never calling back. Otherwise a dialog fragment is shown, and its result listener sends a
 * JSON object with payload, status and message to the JavaScript callback named by the first
 * argument. Clear overwrites the stored key with an empty string directly.
 */
package cn.com.torlario.plugins.geslock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GesLockPlugin extends StandardFeature {
	String success;

	public void createGestureLock(final IWebview iWebview, JSONArray jsonArray) {
		final JSONObject jsonObject = new JSONObject();
		final Context mContext = iWebview.getContext();
		Activity activity = iWebview.getActivity();
		final String CallBackID = jsonArray.optString(0);
		// A non-empty stored key blocks creation; the caller then gets only a toast and its
		// callback is never invoked.
		if (!KeyShared.getSharedPreferencesKey(activity).equals("")) {
			Toast.makeText(activity, "您之前已经设置手势了", Toast.LENGTH_SHORT).show();
		} else {
			GestureDialog gestureDialog = new GestureDialog();
			// The dialog is shown only when the native initGesDialog returns 1; for any other
			// value nothing appears, although the listener below is still attached.
			if (initGesDialog(mContext) == 1) {
				gestureDialog.show(activity.getFragmentManager(), "Ges");
			}

			/**
			 * 监听创建结果
			 */
			gestureDialog.setOnResult(new GestureDialog.OnResultListener() {
				@Override
				public void onResult(boolean result) {
					// GestureDialog calls this after every attempt, with false after the first
					// valid draw and after errors and true once the key is saved, so one create
					// can produce several callbacks.
					String payload;
					if (result) {
						payload = "创建成功";
					} else {
						payload = "创建失败";
					}

					try {
						jsonObject.put("payload", payload);
						// status is true for both outcomes; only payload tells success from
						// failure.
						jsonObject.put("status", true);
						jsonObject.put("message", "");
					} catch (JSONException e) {

						e.printStackTrace();
					}
					// The same jsonObject is overwritten on each report, and the final true flag
					// is passed every time, since the dialog can report more than once.
					JSUtil.execCallback(iWebview, CallBackID, jsonObject, JSUtil.OK, true);
				}
			});

		}
	}

	public void openGestureLock(final IWebview iWebview, JSONArray jsonArray) {
		final JSONObject jsonObject = new JSONObject();
		Activity activity = iWebview.getActivity();
		final String CallBackID = jsonArray.optString(0);
		String key = KeyShared.getSharedPreferencesKey(activity);
		if (key.equals("")) {
			Toast.makeText(activity, "您还未设置手势", Toast.LENGTH_SHORT).show();
		} else {
			GestureCheckDialog checkDialog = new GestureCheckDialog();
			// The listener is assigned right after show; the dialog calls it only from gesture
			// events, which arrive later.
			checkDialog.show(activity.getFragmentManager(), "Check");
			checkDialog.setOnResult(new GestureCheckDialog.OnResultListener() {

				@Override
				public void onResult(boolean result) {
					// GestureCheckDialog reports false for each wrong attempt, and once more when
					// attempts run out, and true on a match.
					String payload;
					if (result) {
						payload = "解锁成功";
					} else {
						payload = "解锁失败";
					}

					try {
						jsonObject.put("payload", payload);
						jsonObject.put("status", true);
						jsonObject.put("message", "");
					} catch (JSONException e) {

						e.printStackTrace();
					}
					JSUtil.execCallback(iWebview, CallBackID, jsonObject, JSUtil.OK, true);
				}
			});
		}
	}

	public void clearGestureLock(IWebview iWebview, JSONArray jsonArray) {
		Activity activity = iWebview.getActivity();
		final String CallBackID = jsonArray.optString(0);
		final JSONObject jsonObject = new JSONObject();
		// Writes "" under "initkey" in the "initkey" preferences file; the other entry points
		// treat an empty key from KeyShared as no gesture set. commit writes synchronously, before
		// the toast and callback.
		SharedPreferences.Editor editor = activity.getSharedPreferences("initkey", Context.MODE_PRIVATE).edit();
		editor.putString("initkey", "");
		editor.commit();
		Toast.makeText(activity, "重置完成", Toast.LENGTH_SHORT).show();
		try {
			jsonObject.put("payload", "清除");
			jsonObject.put("status", true);
			jsonObject.put("message", "");
		} catch (JSONException e) {

			e.printStackTrace();
		}
		// Always reports the same payload, whether or not a key was stored.
		JSUtil.execCallback(iWebview, CallBackID, jsonObject, JSUtil.OK, true);
	}

	public void modifyGestureLock(final IWebview iWebview, JSONArray jsonArray) {
		final JSONObject jsonObject = new JSONObject();
		Activity activity = iWebview.getActivity();
		final String CallBackID = jsonArray.optString(0);
		String key = KeyShared.getSharedPreferencesKey(activity);
		if (key.equals("")) {
			Toast.makeText(activity, "您还未设置手势", Toast.LENGTH_SHORT).show();
		} else {
			// GestureModify reports through its own listener type, mapped here to the same payload
			// format.
			GestureModify dialogFragment = new GestureModify();
			dialogFragment.show(activity.getFragmentManager(), "Modify");
			dialogFragment.setOnResult(new GestureModify.OnModifyResultListener() {

				@Override
				public void onResult(boolean result) {
					String payload;
					if (result) {
						payload = "修改成功";
					} else {
						payload = "修改失败";
					}

					try {
						jsonObject.put("payload", payload);
						jsonObject.put("status", true);
						jsonObject.put("message", "");
					} catch (JSONException e) {

						e.printStackTrace();
					}

					JSUtil.execCallback(iWebview, CallBackID, jsonObject, JSUtil.OK, true);
				}
			});
		}
	}

	/**
	 * Its return value gates createGestureLock's dialog; it is implemented in the library loaded
	 * by the static block below.
	 */
	public native int initGesDialog(Context context);
	static {
		System.loadLibrary("license_jni");
	}
}
