/*
 * Contract for recording timestamped, typed events with the calling package, giving access to the
 * event database and a flush call.
 */
package storage.events;

import tracking.EventDatabase;
import tracking.LoggedEvent;

public interface EventSink {

    void logEvent(final long timestamp, final LoggedEvent.Type event, final String callingPackage);

    EventDatabase getDatabase();

    void flush();

}
