package com.aldano.everywhererun.di.settings

import com.aldano.everywhererun.result.Payload
import com.aldano.everywhererun.settings.business.ResetViewModel
import com.aldano.everywhererun.settings.business.affiliation.SettingsRepository

/**
 * Builds a ResetViewModel around the repository resolved from the same scope; the parameters are
 * never read.
 */
internal object SettingsRepositoryFactory : (m.a.c.l.a, m.a.c.i.a) -> ResetViewModel<Payload> {
    override fun invoke(
        scope: m.a.c.l.a,
        parameters: m.a.c.i.a
    ): ResetViewModel<Payload> {
        return ResetViewModel(
            scope.a<SettingsRepository<Payload>>(SettingsRepository::class, null, null)
        )
    }
}
