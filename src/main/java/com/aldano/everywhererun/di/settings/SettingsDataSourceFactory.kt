package com.aldano.everywhererun.di.settings

import com.aldano.everywhererun.MainApplication
import com.aldano.everywhererun.result.Payload
import com.aldano.everywhererun.settings.business.affiliation.AffiliationResetRepository
import com.aldano.everywhererun.settings.business.affiliation.SettingsRepository

internal object SettingsDataSourceFactory : (m.a.c.l.a, m.a.c.i.a) -> SettingsRepository<Payload> {
    override fun invoke(
        scope: m.a.c.l.a,
        parameters: m.a.c.i.a
    ): SettingsRepository<Payload> {
        // The repository is tied to the application instance resolved from the scope, so that
        // instance must be registered somewhere.
        return AffiliationResetRepository(scope.a<MainApplication>(MainApplication::class, null, null))
    }
}
