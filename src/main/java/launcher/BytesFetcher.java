/*
 * Runs a transport once with a handler that keeps the whole response body, then returns those
 * bytes.
 */
package launcher;

import java.io.InputStream;

/** 
 * 数据流读取器。
 *
 */
public class BytesFetcher {

	protected final Transport transport;
	private byte[] data = null;

	public BytesFetcher(Transport transport) {
		this.transport = transport;
	}

	public byte[] fetchBytes() throws NetworkException {
		transport.setHandler(new StreamCollector());
		// Cleared first, so a run that never reaches the handler returns null and not an earlier
		// body.
		this.data = null;
		transport.execute();		
		return this.data;
	}

	private class StreamCollector implements StreamHandler {

		@Override
		public void handle(InputStream is) {
			data = HttpUtils.readBytes(is);			
		}
		
	}

}
