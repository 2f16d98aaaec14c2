/*
 * Describes one experience. Sideloaded ones set only localFile, while linked ones fill the string
 * fields.
 */
package com.adobe.aero.viewer

import java.io.File

data class ExperienceData(
    var title: String = "",
    var description: String = "",
    var thumbnailLink: String = "",
    var branchLink: String = "",
    var localFile: File? = null,
    var apiLink: String = "",
    var cpLink: String = "",
    var documentId: String = ""
)
