package com.aldano.everywhererun;

import java.util.HashMap;
import java.util.Map;

public final class AppFlavor {

    /** Enumeration of available App Flavors. */
    public enum Flavor {
        U4FIT("defaultapp", "com.aldano.everywhererun"),
        DEMO("demoapp", "com.aldano.everywhererun.demo"),
        TRAINER("trainerapp", "com.aldano.everywhererun.trainer"),
        BUSINESS("businessapp", "com.aldano.everywhererun.business"),
        BUSINESS_PRO("businessproapp", "com.aldano.everywhererun.businesspro"),
        BUSINESS_ARDEA("businessardeaapp", "com.aldano.everywhererun.businessardea");

        private final String flavorName;
        private final String packageName;

        Flavor(final String flavorName, final String packageName) {
            this.flavorName = flavorName;
            this.packageName = packageName;
        }

        /**
         * Filled in the static block below, after all constants exist. Flavor names must be unique
         * or later ones overwrite earlier ones.
         */
        private static final Map<String, Flavor> flavorsByName = new HashMap<>();

        static {
            for (final Flavor flavor : values()) {
                flavorsByName.put(flavor.getFlavorName(), flavor);
            }
        }

        /**
         * Throws IllegalArgumentException for an unknown name instead of returning null.
         */
        private static Flavor fromFlavorName(final String name) {
            final Flavor flavor = flavorsByName.get(name);
            if (flavor == null) {
                throw new IllegalArgumentException("The passed in native flavor name \"" + name + "\" does not exist");
            }
            return flavor;
        }

        private String getFlavorName() {
            return flavorName;
        }

        @SuppressWarnings("WeakerAccess")
        public String getPackageName() {
            return packageName;
        }
    }

    /**
     * Returns the flavor of the running build ("defaultapp").
     *
     * @return Flavor representing currently running application
     */
    public static Flavor getCurrentFlavor() {
        // The name is fixed, so this always returns U4FIT.
        return Flavor.fromFlavorName("defaultapp");
    }

    /**
     * @return Name of the current flavor constant
     */
    public static String getCurrentFlavorName() {
        return getCurrentFlavor().name();
    }

    /**
     * @return True if any business flavor is running.
     */
    public static boolean isAnyBusiness() {
        return isBusiness() || isBusinessPro() || isBusinessArdea();
    }

    /**
     * @return True if the business flavor is running.
     */
    public static boolean isBusiness() {
        // Compares a fixed string with the flavor name, so this only holds when that flavor's name
        // is "defaultapp". With the names above, only isU4Fit returns true.
        return "defaultapp".equals(Flavor.BUSINESS.getFlavorName());
    }

    /**
     * @return True if the business Ardea flavor is running.
     */
    public static boolean isBusinessArdea() {
        return "defaultapp".equals(Flavor.BUSINESS_ARDEA.getFlavorName());
    }

    /**
     * @return True if the business pro flavor is running.
     */
    public static boolean isBusinessPro() {
        return "defaultapp".equals(Flavor.BUSINESS_PRO.getFlavorName());
    }

    /**
     * @return True if the U4Fit flavor is running.
     */
    public static boolean isU4Fit() {
        return "defaultapp".equals(Flavor.U4FIT.getFlavorName());
    }

    /**
     * @return True if the demo flavor is running.
     */
    public static boolean isDemo() {
        return "defaultapp".equals(Flavor.DEMO.getFlavorName());
    }

    /**
     * @return True if the trainer flavor is running.
     */
    public static boolean isTrainer() {
        return "defaultapp".equals(Flavor.TRAINER.getFlavorName());
    }
    
}
