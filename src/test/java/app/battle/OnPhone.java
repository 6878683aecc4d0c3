package app.battle;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Runs a test class as MicroEmulator runs the MIDlet: the game's and the test's classes are loaded
 * through MicroEmulator's MIDlet class loader, whose rewriting makes every resource read find the
 * JAR's files, on a device without a window. MicroEmulator's connector registry (ImplFactory) stays the
 * phone's one, so a test may register its own connection for a scheme (PaymentTest's "sms").
 */
public class OnPhone extends BlockJUnit4ClassRunner {

    public OnPhone(Class<?> test) throws Exception {
        // JUnit runs the copy loaded through the MIDlet loader, not the class it passed in.
        super(load(test));
    }

    static Class<?> load(Class<?> test) throws Exception {
        // The device must exist before any game class loads.
        Phone.start();
        MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
        config.setDelegationType("relaxed");
        config.addAppClassPath("target/classes");
        config.addAppClassPath("target/test-classes");
        MIDletClassLoader loader = new MIDletClassLoader(OnPhone.class.getClassLoader());
        loader.configure(config, true);
        // These skip the loader's rewriting, so they stay the parent's classes: the runner only
        // finds tests whose annotations are its own org.junit types, and ImplFactory stays the
        // phone's registry.
        String[] parents = {"org.microemu.Injected", "org.microemu.app.util.MIDletThread", "org.microemu.app.util.MIDletTimer",
            "org.microemu.app.util.MIDletTimerTask", "org.junit.Test", "org.junit.Before", "org.junit.BeforeClass", "org.junit.runner.RunWith",
            "org.microemu.microedition.ImplFactory", "org.microemu.microedition.Implementation", "org.microemu.microedition.io.ConnectorDelegate"};
        for (int i = 0; i < parents.length; i++) {
            loader.disableClassPreporcessing(parents[i]);
        }
        // Resource reads from the rewritten classes go through this loader, which finds the JAR's
        // files.
        MIDletResourceLoader.classLoader = loader;
        return loader.loadClass(test.getName());
    }
}
