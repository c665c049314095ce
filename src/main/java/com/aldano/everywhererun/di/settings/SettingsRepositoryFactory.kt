/*
 * Builds the reset view model for its Koin view model definition and gives it the repository
 * registered as a single.
 */
package com.aldano.everywhererun.di.settings

import com.aldano.everywhererun.result.Payload
import com.aldano.everywhererun.settings.business.ResetViewModel
import com.aldano.everywhererun.settings.business.affiliation.SettingsRepository
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

internal object SettingsRepositoryFactory : (Scope, DefinitionParameters) -> ResetViewModel<Payload> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): ResetViewModel<Payload> {
        // Each call makes a new view model, but they all share that one repository instance.
        return ResetViewModel(
            scope.get<SettingsRepository<Payload>>()
        )
    }
}
