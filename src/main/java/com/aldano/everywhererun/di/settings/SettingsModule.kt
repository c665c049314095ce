package com.aldano.everywhererun.di.settings

/**
 * Built once at file load; the getter below hands out this same instance.
 */
private val settingsModule: m.a.c.h.a = m.a.d.a.a(false, false, SettingsModuleDefinition)

val getSettingsModule: m.a.c.h.a get() = settingsModule
