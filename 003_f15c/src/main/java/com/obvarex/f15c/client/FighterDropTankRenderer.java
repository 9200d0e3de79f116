/*
 * Adds a "drop_tank" part handler to a model handler. It draws the part, with unchanged light and
 * factors of 1.0, only when FighterDropTank.installed returns a non-empty stack for the entity;
 * otherwise the tank is not drawn.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.entity.FighterDropTank;

import immersive_aircraft.client.render.entity.renderer.utils.BBModelRenderer;
import immersive_aircraft.client.render.entity.renderer.utils.ModelPartRenderHandler;
import immersive_aircraft.entity.EngineVehicle;

public final class FighterDropTankRenderer {
	private FighterDropTankRenderer() {
	}

	public static <T extends EngineVehicle> ModelPartRenderHandler<T> add(ModelPartRenderHandler<T> model) {
		return model.add("drop_tank", (renderedModel, object, buffers, entity, matrices, light, time, handler)
				-> {
			var stack = FighterDropTank.installed(entity);
			if (!stack.isEmpty()) {
				BBModelRenderer.renderObjectInner(
						renderedModel, object, matrices, buffers, light, time,
						entity, handler, 1.0F, 1.0F, 1.0F, 1.0F);
			}
		});
	}
}
