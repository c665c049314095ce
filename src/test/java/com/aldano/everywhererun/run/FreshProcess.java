package com.aldano.everywhererun.run;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Robolectric keeps library classes loaded from one test to the next, while a device starts every
 * app in a fresh process. Before each test's Application is created, this clears the process-wide
 * singletons that MainApplication.onCreate sets up once per process (Koin, WorkManager, FirebaseApp),
 * so every test starts the app as a new process does.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // The context loader is the test sandbox's loader. Loading through it reaches the class
        // instances the app under test uses.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            Class<?> koin = Class.forName("org.koin.core.context.GlobalContext", true, loader);
            // Stops the Koin context left by the previous test, so starting Koin in onCreate does
            // not find one already running.
            koin.getMethod("stop").invoke(koin.getField("INSTANCE").get(null));
            Class<?> workManager = Class.forName("androidx.work.impl.WorkManagerImpl", true, loader);
            // Both cached instances are nulled, so WorkManager's initialization in onCreate finds
            // none set.
            for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
                Field field = workManager.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            Class.forName("com.google.firebase.FirebaseApp", true, loader).getMethod("clearInstancesForTest").invoke(null);
        } catch (ReflectiveOperationException e) {
            // A missing class, method or field stops the run, rather than letting a test start
            // with the previous test's singletons.
            throw new IllegalStateException(e);
        }
    }
}
