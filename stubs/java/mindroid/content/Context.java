// Stand-in for the Mindroid framework's Context: here only the access to the shared
// preferences, which live as files in one folder.
package mindroid.content;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Context {

    public static final int MODE_PRIVATE = 0;

    private final File mPreferencesDir;
    private final Map<String, SharedPreferences> mSharedPreferences = new HashMap<>();

    public Context(File preferencesDir) {
        mPreferencesDir = preferencesDir;
    }

    /** The same name gives the same instance, backed by the file &lt;dir&gt;/&lt;name&gt;.properties. */
    public SharedPreferences getSharedPreferences(String name, int mode) {
        synchronized (mSharedPreferences) {
            return mSharedPreferences.computeIfAbsent(name,
                    n -> new SharedPreferences(new File(mPreferencesDir, n + ".properties")));
        }
    }
}
