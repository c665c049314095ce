/*
 * Koin bindings for app-wide objects such as external storage.
 */
package com.aldano.everywhererun.di.app

import android.app.Application
import com.aldano.everywhererun.storage.ExternalStorage
import org.koin.dsl.module

val appModule = module {
    // factory builds a new ExternalStorage on each request from the registered Application.
    factory { ExternalStorage(get<Application>()) }
}
