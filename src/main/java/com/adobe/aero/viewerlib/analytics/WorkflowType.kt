/*
 * Lists the workflow an analytics event belongs to, sent to native code beside the event type;
 * NONE is the default when a caller names no workflow.
 */
package com.adobe.aero.viewerlib.analytics

enum class WorkflowType {
    NONE,
    INIT,
    VIEWER,
    VIEW,
    SUSI,
    NAVIGATION,
    CANVAS,
    DOCUMENTS,
    CLOUD_DOCUMENTS,
    DELETED,
    LEARN,
    HOME,
    SHARE,
    BRUSH_SELECTION,
    EDIT_BRUSH,
    ERASER,
    TRANSFORM,
    COLOR_SETTINGS,
    IMPORT_PSD,
    OPEN_CPSD,
    MIGRATED_DOC,
    LAYER_OPERATION,
    SURFACE,
    UPGRADE,
    APP_SETTINGS,
    ASSET,
    LAUNCH,
    EDIT,
    PREVIEW,
    SCENE,
    TOUR,
    ON_DEMAND_RESOURCE,
    PUBLISH,
    DISCOVER,
    PERFORMANCE,
    BEHAVIORS
}
