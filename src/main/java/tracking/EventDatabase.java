package tracking;

/**
 * The database an EventSink writes to.
 */
public interface EventDatabase {
}
