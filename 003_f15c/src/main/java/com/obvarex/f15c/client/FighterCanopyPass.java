/*
 * Sends canopy faces to a separate immediate buffer source while the level is drawn, and flushes
 * it once the level is done. stage sets the world flag at AFTER_SKY, building the buffers on first
 * use, then draws the batch and clears the flag at AFTER_LEVEL. Outside that window, getBuffer
 * uses the caller's buffer source instead.
 */
package com.obvarex.f15c.client;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "f15c_immersive_aircraft", value = Dist.CLIENT)
public final class FighterCanopyPass {
	/**
	 * The jas39 canopy uses the paired render type; every other texture uses the plain one.
	 */
	private static RenderType canopyType(ResourceLocation texture) {
		return texture.getPath().endsWith("jas39_canopy.png")
				? FighterRenderTypes.CANOPY_PAIRED.apply(texture)
				: FighterRenderTypes.CANOPY.apply(texture);
	}

	private static final LinkedHashMap<RenderType, ByteBufferBuilder> STORAGE = new LinkedHashMap<>();
	private static MultiBufferSource.BufferSource buffers;
	private static boolean world;

	public static void initialize() {
		// The buffers are built only once; later calls do nothing.
		if (buffers != null) {
			return;
		}
		// Each listed aircraft gets a dedicated 64 KiB builder for its canopy render type. Any
		// other render type shares the 4 KiB fallback builder.
		for (String id : new String[]{"f15c", "f16", "jas39", "mig29", "fa18e", "f14", "f35", "typhoon", "su35"}) {
			STORAGE.put(canopyType(ResourceLocation.fromNamespaceAndPath(
					"f15c_immersive_aircraft", "textures/entity/" + id + "_canopy.png")), new ByteBufferBuilder(65536));
		}
		buffers = MultiBufferSource.immediateWithBuffers(STORAGE, new ByteBufferBuilder(4096));
	}

	@SubscribeEvent
	public static void stage(RenderLevelStageEvent event) {
		if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
			initialize();
			world = true;
		}
		if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
			if (buffers != null) {
				// Draws every canopy batched since AFTER_SKY.
				buffers.endBatch();
			}
			world = false;
		}
	}

	// While the level renders, canopies are batched here and flushed after the level stage.
	public static VertexConsumer getBuffer(MultiBufferSource original, ResourceLocation texture) {
		MultiBufferSource source = world && buffers != null ? buffers : original;
		return source.getBuffer(canopyType(texture));
	}

	private FighterCanopyPass() {
	}
}
