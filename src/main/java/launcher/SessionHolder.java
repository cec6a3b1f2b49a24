/*
 * The static instance is public and starts as null, and getInstance returns it as it is.
 */
package launcher;

public class SessionHolder {
    private GeoPoint location;

    public static SessionHolder instance;

    public GeoPoint getLocation() {
        return location;
    }

    public static SessionHolder getInstance() {
        return instance;
    }
}
