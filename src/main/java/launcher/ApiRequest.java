package launcher;

import java.net.URI;
import java.util.Map;

/** 
 * Api 请求
 *
 */
public interface ApiRequest {
	/**
	 * 获得请求的 URL
	 */
	public URI getUrl();
	
	/**
	 * 获得请求参数
	 * @return 请求参数
	 */
	public Map<String, String> getParams();
	
	/**
	 * 获得请求 Cookie
	 * @return 请求 Cookie
	 */
	public String getCookie();
	
	/**
	 * BaseRequest treats the argument as response text and returns it decoded through
	 * RequestHelper.
	 */
	public String decodeResponse(String response);
	
	/**
	 * 返回请求方法名，用于签名计算
	 * @return 方法名
	 */
	public String getMethodName();
	
}
