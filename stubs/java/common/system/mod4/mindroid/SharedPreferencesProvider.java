// Stand-in for the unit's shared service framework (common.system.mod4): hands out Mindroid
// shared preferences by name.
package common.system.mod4.mindroid;

import mindroid.content.Context;
import mindroid.content.SharedPreferences;

/**
 * Gives the preferences of the given name, usually through Context.getSharedPreferences.
 */
@FunctionalInterface
public interface SharedPreferencesProvider {

    SharedPreferences apply(String name, Mode mode);

    /** The preferences of that name in private mode. */
    default SharedPreferences apply(String name) {
        return apply(name, Mode.PRIVATE);
    }

    /**
     * Preferences modes, each with the value Mindroid's Context expects.
     */
    enum Mode {
        PRIVATE(Context.MODE_PRIVATE);

        private final int mMindroidValue;

        Mode(int mindroidValue) {
            mMindroidValue = mindroidValue;
        }

        public int getMindroidValue() {
            return mMindroidValue;
        }
    }
}
