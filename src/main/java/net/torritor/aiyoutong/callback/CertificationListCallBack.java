/*
 * Parses the HTTP response body as JSON into a CertificationInfo with Gson. Read or parse errors
 * propagate, and subclasses still handle the parsed result.
 */
package net.torritor.aiyoutong.callback;

import com.google.gson.Gson;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.callback.Callback;

import net.torritor.aiyoutong.info.CertificationInfo;

/**
 * 把机构列表的返回解析成CertificationInfo
 */
public abstract class CertificationListCallBack extends Callback<CertificationInfo> {

	@Override
	public CertificationInfo parseNetworkResponse(Response response) throws Exception {
		return new Gson().fromJson(response.body().string(), CertificationInfo.class);
	}
}
