/*
 * Callback that receives a response body stream to consume.
 */
package launcher;

import java.io.InputStream;

/** 
 * 读取流。
 *
 */
public interface StreamHandler {

	public void handle(InputStream is);
	
}
