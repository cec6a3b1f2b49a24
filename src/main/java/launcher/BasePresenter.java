/*
 * Keeps a reference to the attached view until detachView sets it to null. getView returns null
 * after that, so callers check isViewAttached before using it.
 */
package launcher;

/**
 * Holds the attached view between attachView and detachView.
 */
public abstract class BasePresenter<V extends MvpView> implements MvpPresenter<V> {
    private V view;

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }
}
