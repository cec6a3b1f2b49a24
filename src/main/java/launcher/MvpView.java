/*
 * Marker type for views a presenter can attach to; declares no methods.
 */
package launcher;

public interface MvpView {
}
