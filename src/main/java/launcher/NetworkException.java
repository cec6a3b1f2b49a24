/*
 * An exception that carries a numeric error code, which callers use to tell failure kinds apart,
 * for example 20104 for a timeout.
 */
package launcher;

/** 
 * 包含错误码的异常。
 *
 */
public class NetworkException extends Exception {

	private static final long serialVersionUID = 7698630310529292336L;
	private final int code;
	
	public NetworkException(int code, String message) {
		super(message);
		this.code = code;
	}
	
	public NetworkException(int code, String message, Throwable throwable) {
		super(message, throwable);
		this.code = code;
	}
	
	public int getCode() {
		return this.code;
	}

}
