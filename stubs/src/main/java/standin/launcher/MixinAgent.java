// Stand-in for the host's mod loader: a java agent that applies the mixin configs named by every
// META-INF/neoforge.mods.toml on the class path, with real Mixin, before any target class loads.
package standin.launcher;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;

/**
 * Boots Mixin with each mod's configs and transforms classes as they load, skipping listed
 * packages and redefinitions; the side is always CLIENT, whereas NeoForge's loader sets it from
 * the dist being run.
 */
public final class MixinAgent {
    private static final List<String> FAILURES = new ArrayList<>();
    private static boolean started;

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) {
        start();
        IMixinTransformer transformer = StandinMixinService.transformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String internalName, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                if (internalName == null || redefined != null || skipped(internalName)) {
                    return null;
                }
                String name = internalName.replace('/', '.');
                try {
                    byte[] out = transformer.transformClassBytes(name, name, bytes);
                    return out == bytes ? null : out;
                } catch (Throwable t) {
                    synchronized (FAILURES) {
                        FAILURES.add(name + ": " + t);
                    }
                    System.err.println("[mixin] failed to transform " + name);
                    t.printStackTrace();
                    return null;
                }
            }
        });
    }

    static boolean skipped(String internalName) {
        return internalName.startsWith("java/") || internalName.startsWith("javax/") || internalName.startsWith("jdk/")
                || internalName.startsWith("sun/") || internalName.startsWith("com/sun/")
                || internalName.startsWith("org/spongepowered/") || internalName.startsWith("org/objectweb/")
                || internalName.startsWith("standin/launcher/") || internalName.startsWith("org/junit/")
                || internalName.startsWith("org/apache/maven/") || internalName.startsWith("com/google/");
    }

    /** Boots Mixin once per JVM with every config that the mods on the class path list. */
    static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        System.setProperty("mixin.service", StandinMixinService.class.getName());
        System.setProperty("mixin.bootstrapService", StandinMixinService.Bootstrap.class.getName());
        MixinBootstrap.init();
        for (ModsToml mod : ModsToml.all()) {
            for (String config : mod.mixins()) {
                Mixins.addConfiguration(config);
            }
        }
        StandinMixinService.enterDefaultPhase();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
    }

    /** Transformation failures so far; a run or test fails when this is not empty. */
    public static List<String> failures() {
        synchronized (FAILURES) {
            return List.copyOf(FAILURES);
        }
    }
}
