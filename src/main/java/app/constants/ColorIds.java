/*
 * Exposes a single public integer constant named resourceId.
 */
package app.constants;

public final class ColorIds {
    public static final int resourceId = 2130968903;
}
