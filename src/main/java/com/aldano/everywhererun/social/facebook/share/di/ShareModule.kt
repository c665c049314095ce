/*
 * Wires, through Koin, the objects used to share workout results and purchases. Each definition is
 * a lambda that ignores its parameters, pulls any dependencies from the scope and is registered as
 * either a view model or a single. View models depend on repositories, and the workout-result
 * repository depends on the tracks database, a post content builder and the Application. Because
 * resolution happens at lookup time, the order of definitions in the block does not matter.
 */
package com.aldano.everywhererun.social.facebook.share.di

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.aldano.everywhererun.result.Payload
import com.aldano.everywhererun.db.ITracksDbAdapter
import com.aldano.everywhererun.social.facebook.share.purchase.SharePurchaseViewModel
import com.aldano.everywhererun.social.facebook.share.purchase.repository.SharePurchaseRepository
import com.aldano.everywhererun.social.facebook.share.purchase.repository.SharePurchaseRepositoryImpl
import com.aldano.everywhererun.social.facebook.share.utils.ShareLinkContentBuilder
import com.aldano.everywhererun.social.facebook.share.workoutresult.ShareWorkoutResultViewModel
import com.aldano.everywhererun.social.facebook.share.workoutresult.repository.ResultPostContentBuilder
import com.aldano.everywhererun.social.facebook.share.workoutresult.repository.ShareWorkoutResultRepository
import com.aldano.everywhererun.social.facebook.share.workoutresult.repository.ShareWorkoutResultRepositoryImpl
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * With createdAtStart false, singles are built lazily on their first request rather than when the
 * module loads.
 */
val shareModule = module(createdAtStart = false, override = false) {

    //
    // Share Workout Result View Model. Depends on repository.
    //
    val safeWorkoutViewModelFactory =
        { scope: Scope, _: DefinitionParameters ->
            val safeRepo: ShareWorkoutResultRepository<Payload> = scope.get()
            ShareWorkoutResultViewModel(safeRepo)
        }
    // Koin keys definitions by class, so the Payload argument on the repository type is not
    // checked at lookup. Any definition bound to ShareWorkoutResultRepository satisfies the
    // lookup.
    viewModel<ShareWorkoutResultViewModel<Payload>>(definition = safeWorkoutViewModelFactory)

    //
    // Share Workout Result Repository
    //
    val safeRepositoryFactory =
        { scope: Scope, _: DefinitionParameters ->
            val db: ITracksDbAdapter = scope.get()
            val postContentBuilder: ResultPostContentBuilder = scope.get()
            val application: Application = scope.androidApplication()

            ShareWorkoutResultRepositoryImpl(db, postContentBuilder, application)
        }
    // As a single, one repository instance is shared by every ShareWorkoutResultViewModel. If
    // ITracksDbAdapter cannot be resolved from the scope, the first lookup throws.
    single<ShareWorkoutResultRepository<Payload>>(definition = safeRepositoryFactory)

    //
    // ResultPostContentBuilder
    //
    val safeBuilderFactory =
        { _: Scope, _: DefinitionParameters ->
            ResultPostContentBuilder()
        }
    // Takes no dependencies, so the one shared instance is built on first request.
    single<ResultPostContentBuilder>(definition = safeBuilderFactory)

    //
    // ShareLinkContentBuilder
    //
    val shareLinkBuilderFactory =
        { scope: Scope, _: DefinitionParameters ->
            val application: Application = scope.androidApplication()
            ShareLinkContentBuilder(application)
        }
    single<ShareLinkContentBuilder>(definition = shareLinkBuilderFactory)

    //
    // Shared preferences.
    // Qualifier for shared preferences.
    //
    val sharedPreferencesQualifier = named("SHARED_PREF_AUTO_SHARE_DEPENDENCY_NAME")
    // The qualifier keeps this binding apart from any other SharedPreferences binding. Callers
    // must request it with the same named qualifier, or they get a different binding or a lookup
    // failure.
    val sharedPreferencesFactory =
        { scope: Scope, _: DefinitionParameters ->
            val application: Application = scope.androidApplication()
            val pm = application.getSharedPreferences("shared_pref_auto_share_checkbox", Context.MODE_PRIVATE)
            pm
        }
    single<SharedPreferences>(qualifier = sharedPreferencesQualifier, definition = sharedPreferencesFactory)

    //
    // Share Purchase View Model
    //
    val safePurchaseViewModelFactory =
        { scope: Scope, _: DefinitionParameters ->
            val safeRepo: SharePurchaseRepository<Payload> = scope.get()
            SharePurchaseViewModel(safeRepo)
        }
    viewModel<SharePurchaseViewModel<Payload>>(definition = safePurchaseViewModelFactory)

    //
    // Share Purchase repository
    //
    val safePurchaseRepositoryFactory =
        { scope: Scope, _: DefinitionParameters ->
            val application: Application = scope.androidApplication()
            SharePurchaseRepositoryImpl(application)
        }
    // Built from the Application alone, and shared by every SharePurchaseViewModel.
    single<SharePurchaseRepository<Payload>>(definition = safePurchaseRepositoryFactory)
}
