/*
 * Decides whether a JSON reply reports success through its flag field, and otherwise shows a toast
 * with the server's msg or the generic failure text.
 */
package net.torritor.aiyoutong.util;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import net.torritor.aiyoutong.R;

/**
 * 服务器返回结果的统一判断
 */
public class ResponseUtil {

	/**
	 * flag为"1"时返回true，否则提示服务器的msg(没有时提示请求失败)并返回false
	 */
	public static boolean responeMethod(Context context, String response) {
		String msg = null;
		try {
			JSONObject jobj = new JSONObject(response);
			// Malformed text or a missing flag throws JSONException, leaving msg null; that case
			// and an empty msg both get the generic text.
			if ("1".equals(jobj.getString("flag"))) {
				return true;
			}
			if (jobj.has("msg")) {
				msg = jobj.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (msg == null || msg.length() == 0) {
			msg = context.getResources().getString(R.string.request_fail);
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		return false;
	}
}
