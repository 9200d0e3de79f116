// Stand-in for NeoForge's RenderLevelStageEvent (host); written from this project's callers.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Fired at each stage of drawing the level. */
public class RenderLevelStageEvent extends Event {
    private final Stage stage;

    public RenderLevelStageEvent(Stage stage) {
        this.stage = stage;
    }

    public Stage getStage() {
        return stage;
    }

    /** 1.21.11's per-stage event: after the entities are drawn, with the frame's pose and camera state. */
    public static class AfterEntities extends RenderLevelStageEvent {
        private final net.minecraft.client.renderer.state.LevelRenderState levelRenderState;
        private final com.mojang.blaze3d.vertex.PoseStack poseStack;

        public AfterEntities(net.minecraft.client.renderer.state.LevelRenderState levelRenderState, com.mojang.blaze3d.vertex.PoseStack poseStack) {
            super(Stage.AFTER_ENTITIES);
            this.levelRenderState = levelRenderState;
            this.poseStack = poseStack;
        }

        public net.minecraft.client.renderer.state.LevelRenderState getLevelRenderState() {
            return levelRenderState;
        }

        public com.mojang.blaze3d.vertex.PoseStack getPoseStack() {
            return poseStack;
        }
    }

    public static final class Stage {
        public static final Stage AFTER_SKY = new Stage("after_sky");
        public static final Stage AFTER_ENTITIES = new Stage("after_entities");
        public static final Stage AFTER_LEVEL = new Stage("after_level");
        private final String name;

        private Stage(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
