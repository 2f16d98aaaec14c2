package app.url

import android.content.Context
import java.util.Locale

object LocaleUrlSuffix {
    // Maps the default locale's language to the suffix used in localized urls;
    // languages not listed below use the language code itself
    private val regionSuffix: String
        get() {
            val language = Locale.getDefault().language
            // Locale.language holds only the language code, so the underscore region keys never
            // match here.
            return when (val lowercaseLanguage = language.lowercase(Locale.US)) {
                "vi" -> "vn" //Vietnam
                "ja" -> "jp" //Japan
                "ko" -> "kr" //South Korea
                "zh", "zh_hk", "zh_mo", "zh_tw" -> "tw" //Taiwan
                "zh_cn", "zh_sg" -> "cn" //China
                "id", "in", "th", "hi" -> "sea" //South East Asia
                "pt" -> "br" //Brazil
                "sv" -> "se" //Sweden
                "en" -> "" //default
                else -> lowercaseLanguage.lowercase(Locale.US)
            }
        }

    // Appends "_" and the region suffix to the url, unless the suffix is empty
    fun getLocalizedUrl(context: Context, nonLocalizedUrlId: Int): String {
        val url = context.resources.getString(nonLocalizedUrlId)

        // Read at call time, so the result follows the current default locale.
        val append = regionSuffix
        if (append.isNotEmpty()) {
            // For Japanese, a url "x" becomes "x_jp"; for English it stays "x".
            return "${url}_$append"
        }
        return url
    }
}
