/*
 * Presenter contract that binds to and releases a view of type V.
 */
package launcher;

public interface MvpPresenter<V extends MvpView> {

    void attachView(V view);

    void detachView();

}
