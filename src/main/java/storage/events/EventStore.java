/*
 * Closeable store of events keyed by target: callers list targets, load, insert, update or delete
 * stored events in batches, check size and membership, and read or record a per-target next call
 * time.
 */
package storage.events;

import java.io.Closeable;

import model.EventData;
import model.EventTarget;

public interface EventStore extends Closeable {

    Iterable<EventTarget> listTargets();

    Iterable<StoredEvent> loadEvents(final EventTarget target);

    int size();

    StoredEvent insert(final EventTarget target, final EventData data);


    void updateEvents(final Iterable<StoredEvent> id);

    void deleteEvents(final Iterable<StoredEvent> id);

    boolean containsTarget(final EventTarget target);

    long getNextCallTime(final EventTarget target);

    void recordNextCallTime(final EventTarget target, final long execTime);
}
