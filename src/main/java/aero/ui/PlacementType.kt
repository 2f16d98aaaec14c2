/*
 * Lists three placement kinds: surface, image and geo.
 */
package aero.ui

enum class PlacementType {
    SURFACE, IMAGE, GEO
}
