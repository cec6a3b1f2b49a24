package launcher;

public class Preconditions {
    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    public static void checkAssignable(Class<?> type, Class<?> actual, String message) {
        if (!type.isAssignableFrom(actual)) {
            throw new IllegalArgumentException(message);
        }
    }
}
