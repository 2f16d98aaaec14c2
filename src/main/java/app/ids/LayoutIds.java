/*
 * Exposes a single public integer constant named resourceId.
 */
package app.ids;

public final class LayoutIds {
    public static final int resourceId = 2131427916;
}
