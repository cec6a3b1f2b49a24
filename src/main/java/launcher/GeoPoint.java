/*
 * A location given as latitude and longitude in double precision.
 */
package launcher;

public interface GeoPoint {
    public double latitude();
    public double longitude();
}
