/*
 * Maps each app link to a string resource and resolves it on first use, with suffixed entries
 * passing through LocaleUrlSuffix to gain a language-based region suffix.
 */
package app.url

import app.App
import com.adobe.aero.R

enum class AppUrl(urlRes: Int, shouldSuffix: Boolean) {
    DO_NOT_SELL(R.string.do_not_sell_url, false),
    FEEDBACK(R.string.feedback_url, false),
    HELP(R.string.help_url, false),
    PRIVACY_POLICY(R.string.privacy_policy_url, true),
    SUPPORTED_DEVICES(R.string.supported_devices_url, false),
    TERMS_OF_USE(R.string.terms_of_use_url, true),
    THIRD_PARTY(R.string.third_party_url, true),
    REPORT_ABUSE(R.string.terms_of_use_url, true),
    AERO_DESKTOP(R.string.desktop_url, false),
    GALLERIES(R.string.galleries_url, false),
    PROMOTED_EXPERIENCE_URL(R.string.promoted_experience_url, false);

    /**
     * Resolved once per constant on the first read of url, so a suffixed link keeps the locale
     * current at that moment, and App.app() must be available by then.
     */
    private val urlLazy: Lazy<String> = lazy {
        if (shouldSuffix) LocaleUrlSuffix.getLocalizedUrl(
            App.app(),
            urlRes
        ) else App.app().resources.getString(urlRes)
    }

    val url: String
        get() = urlLazy.value
}
