/*
 * Resets two static caches by reflection before each test: DatabaseProvider's INSTANCE field is
 * set to null, and the map in FileProvider's sCache field is emptied. reset() is public and
 * static, so other rules can call it too.
 */
package tw.com.meldarix.wghserieslibrary.database;

import java.lang.reflect.Field;

import org.junit.rules.ExternalResource;

/**
 * Gives each test an empty app database: DatabaseProvider keeps one instance per JVM, which under
 * Robolectric would carry the first test's context and data into every later test. AndroidX's
 * FileProvider keeps its path roots in a static cache the same way: that goes too.
 * Use: {@code @Rule public final FreshDatabase db = new FreshDatabase();} (SoapServerRule does it too).
 */
public class FreshDatabase extends ExternalResource {
    @Override
    protected void before() {
        reset();
    }

    public static void reset() {
        try {
            Field f = DatabaseProvider.class.getDeclaredField("INSTANCE");
            f.setAccessible(true);
            f.set(null, null);
            Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test at once instead of leaving the old state
            // in place.
            throw new AssertionError(e);
        }
    }
}
