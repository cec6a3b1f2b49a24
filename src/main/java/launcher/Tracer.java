package launcher;

public class Tracer {
    public static TraceSection start(String name) {
        return new TraceSection(name);
    }
}
