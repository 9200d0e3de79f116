/*
 * Sets up rendering for countermeasure entities using a bare base render state and a zero shadow
 * radius, so no ground shadow is drawn beneath them.
 */
package com.obvarex.aerial_rockets;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public final class CountermeasureRenderer extends EntityRenderer<CountermeasureEntity, EntityRenderState> {
	public CountermeasureRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.shadowRadius = 0.0f;
	}

	@Override
	public EntityRenderState createRenderState() {
		return new EntityRenderState();
	}
}
