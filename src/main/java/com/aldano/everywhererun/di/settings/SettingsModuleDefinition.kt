package com.aldano.everywhererun.di.settings

import com.aldano.everywhererun.result.Payload
import com.aldano.everywhererun.settings.business.ResetViewModel
import com.aldano.everywhererun.settings.business.affiliation.SettingsRepository
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

/**
 * Registers the reset view model as a new instance per lookup and the repository as one shared
 * instance.
 */
internal object SettingsModuleDefinition : (Module) -> Unit {
    override fun invoke(module: Module) {
        // A view model definition is of factory kind: every resolution calls
        // SettingsRepositoryFactory again, so each caller gets its own view model.
        module.viewModel<ResetViewModel<Payload>>(definition = SettingsRepositoryFactory)

        // Single kind: one repository is created on first use and reused by all view models.
        module.single<SettingsRepository<Payload>>(definition = SettingsDataSourceFactory)
    }
}
