/*
 * Suppresses the takeoff HUD of another mod whenever any screen is open, by cancelling renderHud
 * before its body runs.
 */
package com.obvarex.realistic_landing.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.obvarex.realistic_takeoff.TakeoffHud", remap = false)
public abstract class TakeoffMenuMixin {
    @Inject(method = "renderHud", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void realisticLanding$hideTakeoffInMenus(GuiGraphics graphics, CallbackInfo ci) {
        if (Minecraft.getInstance().screen != null) ci.cancel();
    }
}
