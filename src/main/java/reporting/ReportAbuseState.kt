package reporting

/** What the report form shows. */
sealed class ReportAbuseState {
    /** A report was sent; [success] tells whether the server took it. */
    data class Submitted(val success: Boolean) : ReportAbuseState()
}
