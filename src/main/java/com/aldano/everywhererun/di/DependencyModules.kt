/*
 * Registers core app-wide Koin bindings: the application instance, track database, default
 * preferences and crash reporter as singletons, and a JSON mapper.
 */
package com.aldano.everywhererun.di

import android.preference.PreferenceManager
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.aldano.everywhererun.MainApplication
import com.aldano.everywhererun.db.ITracksDbAdapter
import com.aldano.everywhererun.db.TracksDbAdapter
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

object DependencyModules {
    @JvmField
    val appModule = module {
        single { MainApplication.getInstance() }
        single<ITracksDbAdapter> { TracksDbAdapter() }
        // Consumers must request these preferences with the same qualifier name.
        single(named("DEFAULT_SHARED_PREFERENCES")) { PreferenceManager.getDefaultSharedPreferences(androidContext()) }
        single { FirebaseCrashlytics.getInstance() }
        // Factory, so each injection receives a fresh ObjectMapper.
        factory { ObjectMapper() }
    }
}
