/*
 * Carries out one request and sends its body stream to the handler set before execute.
 */
package launcher;

/** 
 * 传输。
 *
 */
public interface Transport {

	public void execute() throws NetworkException;
	
	public void setHandler(StreamHandler handler);
	
	public String getCharset();
	
}
