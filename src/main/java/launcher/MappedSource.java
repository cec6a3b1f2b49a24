/*
 * Maps a single upstream result into a new value before passing it on. Subscribing wraps the
 * downstream observer in a MappingObserver and subscribes that to the source. The observer applies
 * the mapper and passes the value to the same downstream observer. Upstream errors pass straight
 * through; exceptions thrown while mapping are reported, then delivered as errors.
 */
package launcher;

/**
 * 将上游结果经mapper转换后交给下游。
 *
 * @param <T> 上游元素类型
 * @param <U> 下游元素类型
 */
class MappedSource<T, U> extends Single<U> {

    private final Single<T> source;
    private final Function<? super T, ? extends U> mapper;

    MappedSource(Single<T> source, Function<? super T, ? extends U> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public void subscribeActual(SingleObserver<? super U> observer) {
        // Each downstream subscription triggers its own subscription to the source.
        source.subscribe(new MappingObserver<T, U>(observer, mapper));
    }

    private static class MappingObserver<T, U> implements SingleObserver<T> {

        final SingleObserver<? super U> downstream;

        final Function<? super T, ? extends U> mapper;

        private MappingObserver(SingleObserver<? super U> observer,
                                final Function<? super T, ? extends U> mapper) {
            this.downstream = observer;
            this.mapper = mapper;
        }

        @Override
        public void onResult(T result) {
            U u;

            try {
                u = Single.requireNonNull(mapper.apply(result));
            } catch (Throwable e) {
                // 转换过程中的异常上报后交给下游
                ErrorReporter.report(e);
                onError(e);
                // Returning here keeps the downstream from getting both an error and a result.
                return;
            }

            // Kept outside the try, so an exception from the downstream is not reported or treated
            // as a mapping failure.
            downstream.onResult(u);
        }

        @Override
        public void onError(Throwable error) {
            downstream.onError(error);
        }
    }
}
