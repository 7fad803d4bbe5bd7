package util

import java.util.Locale

/**
 * The country's name in the given language, from java.util.Locale; an empty string without a code.
 */
fun countryNameFor(language: String, countryCode: String?): String =
    if (countryCode.isNullOrEmpty()) "" else Locale("", countryCode).getDisplayCountry(Locale(language))
