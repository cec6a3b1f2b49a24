/*
 * One-argument mapping from T to R that declares no checked exceptions.
 */
package launcher;

public interface Function<T, R> {
    R apply(T t);
}
