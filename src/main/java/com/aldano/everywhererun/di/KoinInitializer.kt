package com.aldano.everywhererun.di

import com.aldano.everywhererun.MainApplication
import com.aldano.everywhererun.di.app.AppModule
import com.aldano.everywhererun.di.settings.settingsModule
import com.aldano.everywhererun.di.social.share.shareModule
import com.aldano.everywhererun.di.sync.syncModule
import com.aldano.everywhererun.di.workoutdetector.workoutDetectorModule
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin

/**
 * Starts Koin once for the process; startKoin fails if Koin is already started.
 */
fun MainApplication.initialize(): KoinApplication {
    return startKoin {
        androidLogger()
        // Must be set before modules resolve, since bindings call androidContext().
        androidContext(this@initialize)
        // Modules load in this order, so a later module defining the same binding overrides or
        // conflicts with an earlier one.
        modules(
            DependencyModules.appModule,
            settingsModule,
            shareModule,
            workoutDetectorModule,
            syncModule,
            AppModule.appModule
        )
    }
}
