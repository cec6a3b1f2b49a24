package launcher;

public class PerfTimerFactory {

    public static PerfTimer create(String name) {
        return create(name, true);
    }

    /**
     * @param begin whether the timer starts now; otherwise it starts on begin()
     */
    public static PerfTimer create(String name, boolean begin) {
        PerfTimer timer = new PerfTimer(name);
        if (begin) {
            timer.begin();
        }
        return timer;
    }
}
