/*
 * Exposes a single public integer constant named resourceId.
 */
package app.constants;

public final class StringIds {
    public static final int resourceId = 2132018389;
}
