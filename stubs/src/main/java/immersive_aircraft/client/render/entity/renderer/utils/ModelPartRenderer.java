// Stand-in for Immersive Aircraft's ModelPartRenderer (host mod); written from this project's callers.
package immersive_aircraft.client.render.entity.renderer.utils;

/** What a model part does when drawn: its own transform, and optionally its own drawing. */
public record ModelPartRenderer<T>(ModelPartRenderHandler.AnimationConsumer<T> animationConsumer,
        ModelPartRenderHandler.RenderConsumer<T> renderConsumer) {
}
