package model;

/**
 * The payload of a stored event.
 */
public final class EventData {
}
