/*
 * Exposes one shared default holder whose static enabled switch starts true and is read through
 * getEnabled.
 */
package app.flags;

public interface FeatureFlags {
    Defaults DEFAULTS = Defaults.instance;

    final class Defaults {
        public static final Defaults instance = new Defaults();
        public static boolean enabled = true;

        public final boolean getEnabled() {
            return enabled;
        }
    }
}
