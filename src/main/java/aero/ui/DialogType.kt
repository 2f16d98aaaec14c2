package aero.ui

/**
 * Enum for indicating the different dialogs available to the user
 */
enum class DialogType {
    /**
     * Values cover error dialogs, permission explanations and prompts, and the geo-anchor distance
     * show and hide signals.
     */
    BRANCH_ERROR_DIALOG,
    CAMERA_PERMISSION_EXPLANATION_DIALOG,
    CAMERA_PERMISSION_DENIED_DIALOG,
    LOCATION_FINE_UPGRADE_PERMISSION_EXPLANATION_DIALOG,
    LOCATION_PERMISSION_EXPLANATION_DIALOG,
    LOCATION_PERMISSION_DENIED_DIALOG,
    INCOMPATIBLE_ERROR_DIALOG,
    SCENE_NOT_READY_ERROR_DIALOG,
    LOAD_SCENE_ERROR_DIALOG,
    DOWNLOAD_ERROR_DIALOG,
    OFFLINE_ERROR_DIALOG,
    FAILED_TO_START_RENDER_DIALOG,
    LOCATION_PERMISSION_PROMPT, // Proposed Permission Dialog for location
    /**
     * The matching HIDE value retracts this dialog once the user is back in range.
     */
    SHOW_OUT_OF_DISTANCE_ERROR_DIALOG, // When user is out of radius for launching geo anchors
    HIDE_OUT_OF_DISTANCE_ERROR_DIALOG, // When user returns to radius of geo anchors and dismisses the out of distance dialog
    EXPERIENCE_DIALOG,
    CAMERA_PERMISSION_PROMPT // Proposed Permission Dialog for camera
}
