/*
 * Holds the settings definitions as one Koin module, and each getter call returns that same
 * instance.
 */
package com.aldano.everywhererun.di.settings

import org.koin.core.module.Module
import org.koin.dsl.module

private val settingsModule: Module = module(false, false, SettingsModuleDefinition)

val getSettingsModule: Module get() = settingsModule
