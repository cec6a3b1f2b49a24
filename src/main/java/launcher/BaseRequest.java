/*
 * Base for API requests. Subclasses supply their own parameters through fillParams and a method
 * name through getMethodName, and getParams adds the common parameters and returns the signed map.
 * URL building, signing and response decoding all go through one RequestHelper built from the
 * client config.
 */
package launcher;

import android.content.Context;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * 基础请求。
 */
public abstract class BaseRequest implements ApiRequest {

	protected final Context context;

	protected final ClientConfig config;
	protected final RequestHelper helper;
	
	
	public BaseRequest(Context context, ClientConfig config) {
		this.context = context;
		this.config = config;
		this.helper = new RequestHelper(config);
	}

	@Override
	public URI getUrl() {
		try {
			// Any failure while building the URI returns null instead of throwing, so callers have
			// to check it.
			return helper.buildUri();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		fillParams(params);
		// The subclass parameters go in first, then the common ones, and signing covers the whole
		// map.
		helper.addCommonParams(context, getMethodName(), params);
		return helper.sign(params);
	}

	@Override
	public String decodeResponse(String response) {
	  return helper.decodeResponse(context,response) ;
	}
	
	protected void fillParams(Map<String, String> params) {
		// Overridden
	}

	@Override
	public String getCookie() {
		return null;
	}

	

}
