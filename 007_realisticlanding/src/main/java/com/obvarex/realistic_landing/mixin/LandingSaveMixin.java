/*
 * Stores the landing controller's last report in entity NBT under "RealisticLandingReport". The
 * tag is written after saveWithoutId has filled it and read back at the end of load, so a saved
 * entity keeps its latest report.
 */
package com.obvarex.realistic_landing.mixin;

import com.obvarex.realistic_landing.LandingReport;
import com.obvarex.realistic_landing.LandingStateAccess;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class LandingSaveMixin {
    @Inject(method = "saveWithoutId", at = @At("RETURN"))
    private void realisticLanding$saveReport(CompoundTag tag, CallbackInfoReturnable<CompoundTag> cir) {
        // The key is written only when a report exists, so entities without a report save no extra
        // data.
        if ((Object) this instanceof LandingStateAccess access && access.realisticLanding$getController().lastReport() != null) {
            tag.put("RealisticLandingReport", access.realisticLanding$getController().lastReport().save());
        }
    }

    @Inject(method = "load", at = @At("TAIL"))
    private void realisticLanding$loadReport(CompoundTag tag, CallbackInfo ci) {
        if ((Object) this instanceof LandingStateAccess access) {
            // restoreReport is called on every load. getCompound yields an empty tag when the key
            // is absent, so LandingReport.load then decides what an empty compound means.
            access.realisticLanding$getController().restoreReport(
                LandingReport.load(tag.getCompound("RealisticLandingReport")));
        }
    }
}
