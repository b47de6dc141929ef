// Stand-in for the Mindroid framework's SharedPreferences: string key/value pairs kept in a
// java.util.Properties file, so values survive a restart.
package mindroid.content;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class SharedPreferences {

    /** Collects changes; commit() applies them and writes the file. */
    public interface Editor {
        /**
         * This stub's Editor offers only putString and commit, whereas the framework's Editor,
         * like Android's, also has remove, clear, apply and typed setters such as putInt and
         * putBoolean.
         */
        Editor putString(String key, String value);

        boolean commit();
    }

    private final File mFile;
    private final Properties mProperties = new Properties();

    SharedPreferences(File file) {
        mFile = file;
        if (file.isFile()) {
            try (InputStream in = Files.newInputStream(file.toPath())) {
                mProperties.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read preferences " + file, e);
            }
        }
    }

    public String getString(String key, String defValue) {
        synchronized (mProperties) {
            return mProperties.getProperty(key, defValue);
        }
    }

    public Editor edit() {
        return new EditorImpl();
    }

    private final class EditorImpl implements Editor {
        private final Map<String, String> mChanges = new LinkedHashMap<>();

        @Override
        public Editor putString(String key, String value) {
            mChanges.put(key, value);
            return this;
        }

        @Override
        public boolean commit() {
            synchronized (mProperties) {
                mChanges.forEach((key, value) -> {
                    if (value == null) {
                        mProperties.remove(key);
                    } else {
                        mProperties.setProperty(key, value);
                    }
                });
                mChanges.clear();
                File dir = mFile.getAbsoluteFile().getParentFile();
                if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                    return false;
                }
                try (OutputStream out = Files.newOutputStream(mFile.toPath())) {
                    mProperties.store(out, null);
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }
        }
    }
}
