package model;

/**
 * Where stored events are sent.
 */
public final class EventTarget {
}
