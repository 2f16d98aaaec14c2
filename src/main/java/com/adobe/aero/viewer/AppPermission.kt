/*
 * Ties each runtime permission the app requests to the dialog shown before asking and the dialog
 * shown after denial. Both location entries share one denied dialog. Coarse location uses the
 * LOCATION_FINE_UPGRADE explanation dialog instead.
 */
package com.adobe.aero.viewer

import aero.ui.DialogType

// Permissions that we handle explanation and deny dialogs for.
enum class AppPermission(
    val permission: String,
    val explanationDialog: DialogType,
    val deniedDialog: DialogType
) {
    CAMERA(
        android.Manifest.permission.CAMERA,
        DialogType.CAMERA_PERMISSION_EXPLANATION_DIALOG,
        DialogType.CAMERA_PERMISSION_DENIED_DIALOG
    ),
    FINE_LOCATION(
        android.Manifest.permission.ACCESS_FINE_LOCATION,
        DialogType.LOCATION_PERMISSION_EXPLANATION_DIALOG,
        DialogType.LOCATION_PERMISSION_DENIED_DIALOG
    ),
    COARSE_LOCATION(
        android.Manifest.permission.ACCESS_COARSE_LOCATION,
        DialogType.LOCATION_FINE_UPGRADE_PERMISSION_EXPLANATION_DIALOG,
        DialogType.LOCATION_PERMISSION_DENIED_DIALOG
    )
}
