/*
 * Static HTTP proxy host and port, plus the kinds of data value a response can carry.
 */
package launcher;

public class ProxyConfig {

	public static String proxyHost;
	public static int proxyPort;
	public enum ResponseType {
		RESPONSE_INT, RESPONSE_BOOL, RESPONSE_STRING, RESPONSE_JSONOBJECT;
	}	

}
