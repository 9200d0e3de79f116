// Stand-in for NeoForge (host); written from this project's callers.
package net.neoforged.fml.common;

import net.neoforged.api.distmarker.Dist;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    String modid() default "";

    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    /** Ignored by the host: each listener goes to the bus its event belongs to. */
    Bus bus() default Bus.GAME;

    enum Bus {
        GAME,
        MOD
    }
}
