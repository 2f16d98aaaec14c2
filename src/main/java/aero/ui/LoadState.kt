package aero.ui

/**
 * Order follows the load flow, from body loading through completion to placement.
 */
enum class LoadState {
    LOADING_BODY,               // Starting load experience process
    PREPARING_BODY,             // Starting load experience process
    FINISHED_DOWNLOADING_SCENE,
    LOADING_COMPLETED_SUCCESS,
    LOADING_COMPLETED_FAILURE,
    ANCHOR_FIND,                // Continue on load button pressed
    SCENE_PLACED                // Place button pressed in scene mode
}
