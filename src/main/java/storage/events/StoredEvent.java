package storage.events;

/**
 * An event kept in an EventStore.
 */
public final class StoredEvent {
}
