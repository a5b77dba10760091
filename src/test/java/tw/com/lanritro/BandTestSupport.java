/*
 * Nulls every static, non-final, non-primitive field of the listed classes through reflection.
 * This stops a test from seeing an instance or object left behind by an earlier test in the same
 * JVM.
 */
package tw.com.lanritro;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Clears the singletons of the band SDK stand-ins and of GSH420Manager, which outlive a test. */
public final class BandTestSupport {
    /**
     * Classes are named as strings and loaded with Class.forName, so a name that does not resolve
     * makes reset throw ClassNotFoundException.
     */
    private static final String[] SINGLETONS = {"com.yc.pedometer.sdk.BandDevice", "com.yc.pedometer.sdk.BLEServiceOperate",
            "com.yc.pedometer.sdk.WriteCommandToBLE", "com.yc.pedometer.sdk.UTESQLOperate", "com.yc.pedometer.sdk.DataProcessing",
            "com.yc.pedometer.update.Updates", "tw.com.lanleto.gsh420r.GSH420Manager", "com.calrovia.ble.LsBleManager"};

    private BandTestSupport() {
    }

    public static void reset() throws Exception {
        for (String name : SINGLETONS)
            for (Field f : Class.forName(name).getDeclaredFields())
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
    }
}
