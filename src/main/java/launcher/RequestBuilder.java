/*
 * Builds an HttpRequest from the inherited url, method and params, then applies the configurer,
 * any non-null headers and the customize hook in that order; StringRequest stores the response
 * body as its result.
 */
package launcher;

public abstract class RequestBuilder<T> extends AbstractRequest<T> {

    public static class StringRequest extends RequestBuilder<String> {
        @Override
        void readResponse(HttpRequest request) {
            result = request.getBody();
        }
    }

    @Override
    HttpRequest buildRequest() {
        final HttpRequest request = HttpRequest.create(url, method, params);
        configurer.configure(request);
        if (headers != null) {
            request.setHeaders(headers);
        }
        return customize(request);
    }

    public HttpRequest customize(HttpRequest request) {
        return request;
    }
}
