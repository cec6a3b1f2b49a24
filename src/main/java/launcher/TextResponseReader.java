/*
 * Fetches the response bytes and decodes them with the transport's charset.
 */
package launcher;

import java.io.UnsupportedEncodingException;

/** 
 * 文本响应读取器。
 *
 */
public class TextResponseReader extends BytesFetcher {
	
	public TextResponseReader(Transport transport) {
		super(transport);
	}

	public String readText() throws UnsupportedEncodingException, NetworkException {
		byte[] bytes = super.fetchBytes();
		// An empty string is returned when no body was handled or when decoding runs out of
		// memory.
		String result = "";
		if(bytes != null){
      try {
        result = new String(bytes, transport.getCharset());
      } catch (OutOfMemoryError e) {
        
      }
		}
		return result;	
	}

}
