package com.dalvatix.khabriya.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Applies the app language. The language is the one stored under
 * SharedPrefranceHelper.languageLocale (a code such as "en" or "hi"), which SelectLangActivity writes.
 */
object LocaleHelper {

    /** Wraps a base context so its resources use the stored language (unchanged when none is stored). */
    fun onAttach(context: Context): Context {
        val language = getLanguage(context) ?: return context
        return updateResources(context, language)
    }

    /** The stored language code, or null when none is stored. */
    fun getLanguage(context: Context): String? =
        SharedPrefranceHelper(context).getValue(SharedPrefranceHelper.languageLocale).ifEmpty { null }

    /** Stores the language and applies it to this context's resources; null or "" changes nothing. */
    fun setLocale(context: Context, language: String?): Context {
        if (language.isNullOrEmpty()) return context
        SharedPrefranceHelper(context).setValue(SharedPrefranceHelper.languageLocale, language)
        return updateResources(context, language)
    }

    @Suppress("DEPRECATION")
    private fun updateResources(context: Context, language: String): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
        return context.createConfigurationContext(configuration)
    }
}
