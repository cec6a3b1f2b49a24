/*
 * Performs one GET request over HttpURLConnection and passes the body stream to the handler set
 * beforehand. It goes through a static HTTP proxy when one is configured. Selected response fields
 * are copied before the status is checked, and the full headers are read only on a 200 reply. Each
 * failure becomes a NetworkException with a numeric code, and finally always releases the
 * connection. Subclasses change the method or the body through configure.
 */
package launcher;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * HTTP请求。
 *
 */
public class HttpRequest2 implements Transport {

	protected URI url;
	protected StreamHandler handler;
	
	/**
	 * Timeouts in milliseconds, one for connecting and one for each read.
	 */
	protected int connectTimeout = 7500;
	protected int readTimeout = 7500;
	protected boolean secure = false;
	
	private String charset = "UTF-8";
	/**
	 * Names of the response fields to keep; null means that only errno is kept.
	 */
	private List<String> keyFilter = null;
	private Map<String, String> requestHeaders;
	private Map<String, String> responseHeaders;
	private Map<String, String> responseFields;
	
	
	public HttpRequest2() {
		
	}
	
	public HttpRequest2(List<String> filter) {
		this.keyFilter = filter;
	}
	
	@Override
	public void execute() throws NetworkException {
		doRequest();
	}
	
	private void doRequest() throws NetworkException {
		HttpURLConnection conn = null;
		try {
			URL httpUrl = url.toURL();
			// A host and a non-zero port are both needed; otherwise openConnection uses its
			// default proxy selection.
			if (ProxyConfig.proxyHost != null && ProxyConfig.proxyPort != 0) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(ProxyConfig.proxyHost, ProxyConfig.proxyPort));
				conn = (HttpURLConnection) httpUrl.openConnection(proxy);
			} else {
				conn = (HttpURLConnection) httpUrl.openConnection();
			}
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);

			try {
				addRequestHeaders(conn);
				configure(conn);
			
				// getResponseCode sends the request and reads the status line, so headers and
				// configure have to be applied before it.
				int code = conn.getResponseCode();
				
				// This runs before the status check, so errno is captured even from replies that
				// are not 200.
				filterHeaders(conn);
				
				// Only 200 counts as success; any other status, such as 204, fails with code
				// 20105.
				if (code != HttpURLConnection.HTTP_OK) {
					throw new NetworkException(20105, "server response exception");
				}
				
				readHeaders(conn);
				
				// The handler has to be set before execute, and it reads the stream while the
				// connection is still open, before finally disconnects it.
				handler.handle(conn.getInputStream());
			} catch (NetworkException e) {
				// Rethrown as is, so the 20105 code is not wrapped again as 20107 by the catch-all
				// below.
				throw e;
			} catch (ProtocolException e) {
				throw new NetworkException(20101, "client protocol exception", e);
			} catch (SocketTimeoutException e) {
				// SocketTimeoutException is an IOException, so it is caught first and gets 20104
				// rather than 20102.
				throw new NetworkException(20104, "client protocol exception", e);
			} catch (SSLException e) {
				// SSLException is also an IOException, so it too must come before the IOException
				// catch.
				throw new NetworkException(20017, "ssl error exception", e);
			} catch (IOException e) {
				throw new NetworkException(20102, "receive response data exception", e);
			}catch (Exception e){
				throw new NetworkException(20107, "unknow exception", e);
			}catch (Throwable e){
				throw new NetworkException(20107, "unknow exception", e);
			}
		} catch (MalformedURLException e) {
			// Failures in building the URL or opening the connection are printed and rethrown as
			// other IO failures (20102).
			e.printStackTrace();
			throw new NetworkException(20102, "receive response data exception", e);
		} catch (IOException e1) {
			e1.printStackTrace();
			throw new NetworkException(20102, "receive response data exception", e1);
		} finally{
			// Runs after success and after any failure, so the connection is released once the
			// handler has consumed the stream.
			ConnectionUtils.disconnect(conn);
		}
	}
	

	/**
	 * Default is GET with no request body; subclasses override this to change the method or turn
	 * on output.
	 */
	protected void configure(HttpURLConnection conn) throws ProtocolException {
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		conn.setDoOutput(false);
	}

	protected void addRequestHeaders(HttpURLConnection conn) {
		if (requestHeaders != null) {
			for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		// These two come after the custom headers and replace any of the same name.
		conn.setRequestProperty("User-Agent", "examplesdk andv3.1.0 " + ClientConfig.getCurrent().getAppId());
		conn.setRequestProperty("Connection", "close");
	}

	protected void readHeaders(HttpURLConnection conn) {
		responseHeaders = HttpUtils.parseResponseHeaders(conn);
	}
	
	/**
	 * Entries are added to responseFields across calls and never cleared, so fields from an
	 * earlier execute stay.
	 */
	protected void filterHeaders(HttpURLConnection conn) {
		if (responseFields == null) {
			responseFields = new HashMap<String, String>();
		}
		Map fields = HttpUtils.parseResponseFields(conn);
		if (keyFilter != null) {
			for (String key : keyFilter) {
				if (fields != null && fields.containsKey(key)) {
					((Map) responseFields).put(key, fields.get(key));
				}
			}
		} else {
			if (fields != null && fields.containsKey("errno")) {
				((Map) responseFields).put("errno", fields.get("errno"));
			}
		}
	}
	
	protected void downgradeToHttp() {
		try {
			String host = url.getHost();
			String path = url.getPath();
			url = new URI("http", host, path, null);
		} catch (URISyntaxException e) {
		}
	}
	
	@Override
	public void setHandler(StreamHandler handler) {
		this.handler = handler;
	}

	@Override
	public String getCharset() {
		return charset;
	}
	
	/**
	 * A null value is ignored, and a repeated key replaces the earlier value.
	 */
	public void addRequestHeader(String key, String value) {
		if (value == null) {
			return;
		}
		if (requestHeaders == null) {
			requestHeaders = new HashMap<String, String>();
		}
		requestHeaders.put(key, value);
	}
	
	/**
	 * 设置请求url，如果包含安全相关的标示则安全请求，否则普通。
	 * @param url http url
	 */
	public void setUrl(URI url) {
		// secure is only ever set here and never cleared, so an http URL set after an https one
		// leaves it true.
		if ("https".equals(url.getScheme())) {
			this.secure = true;
		}
		this.url = url;
	}

}
