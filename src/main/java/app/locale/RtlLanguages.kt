package app.locale

/**
 * Codes of the languages written right to left.
 */
object RtlLanguages {
    val languageCodes = setOf("ar", "dv", "fa", "ha", "he", "iw", "ji", "ks", "ku", "ps", "sd", "ug", "ur", "yi")
}
