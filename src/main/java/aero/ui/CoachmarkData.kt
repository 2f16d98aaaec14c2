/*
 * Holds a coachmark message and an optional, nullable timeout value.
 */
package aero.ui

data class CoachmarkData(val message: String, val timeout: Float? = null)
