/*
 * Starts Koin for the application with the core, settings, share, workout detector and sync
 * modules; the JvmName lets Java call it as KoinInitializer.initialize.
 */
@file:JvmName("KoinInitializer")

package com.aldano.everywhererun.di

import com.aldano.everywhererun.MainApplication
import com.aldano.everywhererun.di.app.appModule
import com.aldano.everywhererun.di.settings.getSettingsModule
import com.aldano.everywhererun.social.facebook.share.di.shareModule
import com.aldano.everywhererun.di.sync.syncModule
import com.aldano.everywhererun.di.workoutdetector.getWorkoutDetectorModule
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

fun MainApplication.initialize(): KoinApplication {
    return startKoin {
        // Only errors from Koin itself are logged.
        androidLogger(Level.ERROR)
        androidContext(this@initialize)
        // DependencyModules.appModule and the imported appModule are separate modules, and both
        // are loaded.
        modules(
            DependencyModules.appModule,
            getSettingsModule,
            shareModule,
            getWorkoutDetectorModule,
            syncModule,
            appModule
        )
    }
}
