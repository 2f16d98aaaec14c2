package tracking;

/**
 * An event an EventSink logs.
 */
public final class LoggedEvent {
    /** Kinds of logged events. */
    public enum Type {
    }

    /**
     * Private, so no code outside this class can create an instance.
     */
    private LoggedEvent() {
    }
}
