/*
 * Exposes KeyMapping's private clickCount field, so other code can read or overwrite a key's
 * pending press count.
 */
package com.obvarex.immersive_controls.mixin;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(KeyMapping.class)
public interface KeyMappingAccessorMixin {
    @Accessor("clickCount")
    int immersiveControls$getClickCount();

    @Accessor("clickCount")
    void immersiveControls$setClickCount(int value);
}
