/*
 * A request for one named API method. Its parameters are gathered with addParam and merged in by
 * fillParams, before the common parameters and signing. getCookie joins the Q and T values, when
 * both are set, with any extra cookies into one header string.
 */
package launcher;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/** 
 * 已签名的请求。
 *
 */
public class SignedRequest extends BaseRequest {

	private String qid;
	private String token;
	private HashMap<String, String> cookies;
	private Map<String, String> params;
	private final String methodName;

	public SignedRequest(Context context, ClientConfig config, String methodName) {
		super(context, config);
		this.methodName = methodName;
	}

	public SignedRequest addParam(String key, String value) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		// A repeated key replaces the earlier value, and returning this allows calls to chain.
		params.put(key, value);
		return this;
	}

	@Override
	protected void fillParams(Map<String, String> params) {
		if (this.params != null) {
			params.putAll(this.params);
		}
	}

	@Override
	public String getCookie() {
		StringBuffer sbCookie = new StringBuffer();
		// Both values must be non-empty: qid "1" and token "t" give "Q=1;T=t", and with nothing
		// set the result is an empty string.
		if (!TextUtils.isEmpty(qid) && !TextUtils.isEmpty(token)) {
			appendPair(sbCookie, "Q", qid);
			appendPair(sbCookie, "T", token);
		}
		if (cookies != null) {
			for (Map.Entry<String, String> entry : cookies.entrySet()) {
				appendPair(sbCookie, entry.getKey(), entry.getValue());
			}
		}		
		return sbCookie.toString();
	}

	private void appendPair(StringBuffer sb, String key, String value) {
		if (sb.length() > 0) {
			sb.append(";");
		}
		sb.append(key).append("=").append(value);
	}

	@Override
	public String getMethodName() {
		return methodName;
	}

}
