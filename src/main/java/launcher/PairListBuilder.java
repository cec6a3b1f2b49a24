/*
 * Builds one string of key=value pairs and bare items joined by a pipe. For example,
 * appendPair("a","1").appendItem("b") gives a=1|b.
 */
package launcher;

public class PairListBuilder {
    private String keyValueSeparator = "=";
    private String separator = "|";
    private StringBuilder builder;

    public PairListBuilder(int initialCapacity) {
        builder = new StringBuilder(initialCapacity);
    }

    public PairListBuilder() {
        this(128);
    }

    public PairListBuilder appendPair(String key, String value) {
        // The separator depends on buffer length, not on how many calls came before. Appending an
        // empty item first therefore leaves the next entry without a leading separator.
        if (builder.length() != 0) {
            builder.append(this.separator);
        }

        // StringBuilder appends a null key or value as the text null.
        builder.append(key).append(keyValueSeparator).append(value);
        return this;
    }

    public PairListBuilder appendItem(String item) {
        if (builder.length() != 0) {
            builder.append(this.separator);
        }

        builder.append(item);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
