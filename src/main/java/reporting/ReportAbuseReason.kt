package reporting

import androidx.annotation.StringRes
import com.adobe.aero.R

/** Why an experience is reported: the title shown in the list and the id sent with the report. */
enum class ReportAbuseReason(@StringRes val titleRes: Int, val reasonId: String) {
    /**
     * reasonId is sent as the report's reason field. The order of declaration is the order of the
     * list.
     */
    HARASSMENT(R.string.report_abuse_reason_harassment, "harassment"),
    HATE(R.string.report_abuse_reason_hate, "hate"),
    VIOLENCE(R.string.report_abuse_reason_violence, "violence"),
    SEXUAL_CONTENT(R.string.report_abuse_reason_sexual, "sexual_content"),
    SPAM(R.string.report_abuse_reason_spam, "spam"),
    OTHER(R.string.report_abuse_reason_other, "other")
}
