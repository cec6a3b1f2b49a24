/*
 * Receives one of three outcomes of a location request.
 */
package launcher;

/**
 * Result of a location lookup by a BaseLocationProvider.
 */
public interface AddressCallback {
    void onAddressReceived(LocationInfo locationInfo);

    void onLocationFailed();

    void onTimeout();
}
