/*
 * Declares a single int constant, resourceId, that callers read by name.
 */
package layouts;

public final class LayoutIds {
  public static final int resourceId=2131427476;
}
