/*
 * Builds the repository behind the settings single definition, wrapping the application object in
 * an AffiliationResetRepository.
 */
package com.aldano.everywhererun.di.settings

import com.aldano.everywhererun.MainApplication
import com.aldano.everywhererun.result.Payload
import com.aldano.everywhererun.settings.business.affiliation.AffiliationResetRepository
import com.aldano.everywhererun.settings.business.affiliation.SettingsRepository
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

internal object SettingsDataSourceFactory : (Scope, DefinitionParameters) -> SettingsRepository<Payload> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): SettingsRepository<Payload> {
        // Resolution parameters are ignored, and the application instance must already be
        // registered in Koin or this lookup fails.
        return AffiliationResetRepository(scope.get<MainApplication>(MainApplication::class, null, null))
    }
}
