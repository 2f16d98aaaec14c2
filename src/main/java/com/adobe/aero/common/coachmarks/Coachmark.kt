/*
 * Models each coachmark as a Boolean preference whose stored value means it has already been
 * shown, which is why the handler refuses a coachmark whose isEnabled() is true. Reads and writes
 * go through a lazily built PrefDelegate keyed by "Coachmark_<name>". load() seeds that delegate
 * from a DataStore snapshot, and setShown() and persist() write back only when the constant's
 * flags allow it.
 */
package com.adobe.aero.common.coachmarks

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import app.pref.FlagPref
import app.pref.Pref
import app.pref.PrefDelegate

enum class Coachmark(private val persistable: Boolean, private val cacheable: Boolean) : Pref<Boolean> {
    SCENE_SETUP_PAN(false, false),
    SURFACE_FOUND(false, false),
    CUSTOM_COACHMARK(false, false),
    ;

    private val prefKeyName: String = "Coachmark_$name"
    private var shownCache: Boolean = false

    override val defaultValue: Boolean
        get() = false
    override val dataStoreKey: Preferences.Key<Boolean> by lazy {
        booleanPreferencesKey(prefKey())
    }
    private val delegate: PrefDelegate<Boolean> by lazy {
        PrefDelegate(this, dataStoreKey)
    }

    fun prefKey(): String {
        return prefKeyName
    }

    fun isEnabled(): Boolean {
        // When FlagPref.FORCE_COACHMARKS reports enabled, every coachmark reads as not yet shown,
        // so the handler never skips it as already seen.
        return if (FlagPref.FORCE_COACHMARKS.isEnabled()) {
            false
        } else {
            delegate.get(defaultValue)
        }
    }

    fun persist(value: Boolean) {
        if (persistable) {
            delegate.setValue(value)
        }
    }

    /**
     * The in-memory cache is updated only for cacheable constants, and persist() stores only for
     * persistable ones, so with both flags false nothing is kept.
     */
    fun setShown(shown: Boolean = true) {
        if (cacheable) {
            shownCache = shown
        }
        persist(shown)
    }

    companion object {
        fun load(preferences: Preferences) {
            for (coachmark in values()) {
                // Load from datastore
                if (preferences.contains(coachmark.dataStoreKey)) {
                    // Keys missing from the snapshot leave the delegate untouched, so it falls
                    // back to defaultValue false.
                    preferences[coachmark.dataStoreKey]?.let {
                        coachmark.delegate.setCachedValue(it)
                    }
                }
            }
        }
    }
}
