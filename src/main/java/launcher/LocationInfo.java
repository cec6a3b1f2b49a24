/*
 * Implemented by LocatedAddress, which forwards each getter to its geocoded address.
 */
package launcher;

/**
 * Administrative address of a located position.
 */
public interface LocationInfo {
    String getCode();

    String getProvince();

    String getCity();

    String getDistrict();
}
