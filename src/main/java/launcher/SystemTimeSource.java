/*
 * Time source backed by the wall clock, reporting milliseconds since the epoch.
 */
package launcher;

class SystemTimeSource implements TimeSource {

    @Override
    public long now() {
        return System.currentTimeMillis();
    }

    @Override
    public String getUnit() {
        return "ms";
    }
}
