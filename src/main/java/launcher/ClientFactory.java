package launcher;

public class ClientFactory {

    public static PerfTimer create(String name) {
        return create(name, true);
    }

    /**
     * @param begin whether the timer starts now; otherwise it starts on begin()
     */
    public static PerfTimer create(String name, boolean begin) {
        PerfTimer client = new PerfTimer(name);
        if (begin) {
            client.begin();
        }
        return client;
    }
}
