/*
 * Starts MicroEmulator's default device once per JVM, using the Headless launcher's non-public
 * emulator field to call initParams directly with in-memory record storage.
 */
package app.battle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDevice;

/** Sets MicroEmulator's default device up without a window, so MIDP images load in tests. */
public class Phone {

    public static synchronized void start() throws Exception {
        // A non-null device means setup already ran, so later calls return at once; the
        // synchronized method keeps concurrent callers from initializing twice.
        if (DeviceFactory.getDevice() != null) {
            return;
        }
        // Set before Headless is built so AWT needs no display.
        System.setProperty("java.awt.headless", "true");
        Headless headless = new Headless();
        Field emulator = Headless.class.getDeclaredField("emulator");
        emulator.setAccessible(true);
        List<String> params = new ArrayList<String>();
        params.add("--rms");
        params.add("memory");
        ((Common) emulator.get(headless)).initParams(params,
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    }
}
