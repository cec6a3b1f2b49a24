/*
 * Supplies the text body of one log report; it is built when the report is sent.
 */
package launcher;

public interface LogPayload {
    public String buildBody();
}
