/*
 * Holds the app id, app key and host used to build and sign requests, and keeps a shared static
 * current instance. init replaces current only while that instance lacks an id or a key, so the
 * first complete pair stays. The deprecated three-argument constructor replaces current on every
 * call.
 */
package launcher;

import android.text.TextUtils;

/**
 * 客户端信息封装
 *
 */
public class ClientConfig {

	public static String locale = "zh_CN";
	/**
	 * Built through the deprecated constructor with empty strings, so it starts incomplete and the
	 * first init replaces it.
	 */
	public static ClientConfig current = new ClientConfig("", "", "");

	private String host = "passport.example";
	private final String appId;
	private final String appKey;

	private ParamSigner signer = null;

	private ClientConfig(String id, String key) {
		// replace changes every "mpc" in the id, not just the prefix, so "mpc_mpc1" becomes
		// "mpl_mpl1".
		if (id.startsWith("mpc_")) {
			appId = id.replace("mpc", "mpl");
		} else {
			appId = id;
		}
		appKey = key;
	}

	@Deprecated
	public static final synchronized void initLegacy(String appId, String appKey, String accountFlag) {
		init(appId, appKey);
	}

	public static final synchronized void init(String appId, String appKey) {
		if (current != null && !current.isIncomplete()) {
			return;
		}
		current = new ClientConfig(appId, appKey);
	}

	public static final ClientConfig getCurrent() {
		return current;
	}

	@Deprecated
	public ClientConfig(String appId, String appKey, String flag) {
		this(appId, appKey);
		ClientConfig.current = this;
	}

	/**
	 * An id that was already mapped no longer starts with "mpc_", so copying it here leaves it
	 * unchanged.
	 */
	public ClientConfig(String host, ClientConfig config) {
		this(config.appId, config.appKey);
		this.host = host;
	}

	public ParamSigner getSigner() {
		return signer;
	}

	public boolean isIncomplete() {
		return TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey);
	}

	public String getHost() {
		return host;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}
}
