/*
 * Configures every HttpRequest with a 60,000 ms connect timeout, a 60,000 ms read timeout and
 * retry switched off, each value read through a getter a subclass can override.
 */
package launcher;

public class DefaultRequestConfig implements RequestConfigurer {
    @Override
    public void configure(HttpRequest request) {
        request.setConnectTimeout(getConnectTimeout());
        request.setReadTimeout(getReadTimeout());
        request.setRetryEnabled(isRetryEnabled());
    }

    public int getConnectTimeout() {
        return 60 * 1000;
    }

    public int getReadTimeout() {
        return 60 * 1000;
    }

    public boolean isRetryEnabled() {
        return false;
    }
}
