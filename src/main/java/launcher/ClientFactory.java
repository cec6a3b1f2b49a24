package launcher;

public class ClientFactory {

    public static ServiceClient create(String name) {
        return create(name, true);
    }

    /**
     * @param begin whether the timer starts now; otherwise it starts on begin()
     */
    public static ServiceClient create(String name, boolean begin) {
        ServiceClient client = new ServiceClient(name);
        if (begin) {
            client.begin();
        }
        return client;
    }
}
