package com.aldano.everywhererun.di.settings

import com.aldano.everywhererun.result.Payload
import com.aldano.everywhererun.settings.business.ResetViewModel
import com.aldano.everywhererun.settings.business.affiliation.SettingsRepository
import m.a.c.e.b
import m.a.c.e.d_2
import m.a.c.e.e_2

/**
 * Registers the reset view model as a new instance per lookup and the repository as one shared
 * instance.
 */
internal object SettingsModuleDefinition : (m.a.c.h.a) -> Unit {
    override fun invoke(module: m.a.c.h.a) {
        val resetViewModelDefinition = b<ResetViewModel<Payload>>(null, null, ResetViewModel::class)
        resetViewModelDefinition.a(SettingsRepositoryFactory)
        // Factory kind: every resolution calls SettingsRepositoryFactory again, so each caller
        // gets its own view model.
        resetViewModelDefinition.a(d_2.Factory)
        module.a(resetViewModelDefinition, e_2(false, false))
        m.a.b.a.c.a.a(resetViewModelDefinition)

        val repositoryDefinition = b<SettingsRepository<Payload>>(null, null, SettingsRepository::class)
        repositoryDefinition.a(SettingsDataSourceFactory)
        // Single kind: one repository is created on first use and reused by all view models.
        repositoryDefinition.a(d_2.Single)
        module.a(repositoryDefinition, e_2(false, false))
    }
}
