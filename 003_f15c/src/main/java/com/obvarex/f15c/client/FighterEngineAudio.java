/*
 * Runs the looping jet engine sounds for supported fighters on the client, driven by one
 * tick(Minecraft) call per client tick. tick scans the rendered entities, maps each supported
 * aircraft to a sound profile, and keeps three JetLoop layers per aircraft (rumble, turbine,
 * afterburner) in the shared ACTIVE map. It starts the layers when the engine or afterburner runs,
 * and stops them when sounds are disabled, the engine stays quiet, the aircraft is removed or the
 * level changes. Each JetLoop recomputes its own volume, pitch and emitter position on every sound
 * tick from engine power, afterburner level, per-type multipliers, cockpit view and Doppler shift.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.F15CConfig;
import com.obvarex.f15c.ModernFightersSounds;
import com.obvarex.f15c.entity.F14Entity;
import com.obvarex.f15c.entity.F15CEntity;
import com.obvarex.f15c.entity.F16Entity;
import com.obvarex.f15c.entity.F35Entity;
import com.obvarex.f15c.entity.FA18EEntity;
import com.obvarex.f15c.entity.GripenEntity;
import com.obvarex.f15c.entity.JetAudioMix;
import com.obvarex.f15c.entity.Mig29Entity;
import com.obvarex.f15c.entity.ReferenceFlightState;
import com.obvarex.f15c.entity.Su35Entity;
import com.obvarex.f15c.entity.TyphoonEntity;

import immersive_aircraft.entity.AircraftEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector4f;

public final class FighterEngineAudio {

    /**
     * The array index equals the layer passed to JetLoop, so loops[0] is rumble, loops[1] turbine
     * and loops[2] afterburner; activeVoices relies on each entry holding three loops.
     */
    private static final Map<AircraftEntity, JetLoop[]> ACTIVE = new HashMap<>();
    /**
     * Level seen on the previous tick; any change, including to or from null, stops and drops
     * every entry so loops from an old level never carry over.
     */
    private static ClientLevel world;
    /**
     * Only used to pace the restart check to once every 40 ticks.
     */
    private static int ticks;

    public static void tick(Minecraft mc) {
        ticks++;
        if (mc.level != world) {
            ACTIVE.values().forEach(loops -> {
                for (JetLoop loop : loops) mc.getSoundManager().stop(loop);
            });
            ACTIVE.clear();
            world = mc.level;
        }
        if (world == null || mc.player == null) return;

        // Drops aircraft that were removed or now belong to another level, stopping their sounds
        // first so the sound manager does not keep playing orphaned loops.
        ACTIVE.entrySet().removeIf(entry -> {
            if (!entry.getKey().isRemoved() && entry.getKey().level() == world) return false;
            for (JetLoop loop : entry.getValue()) mc.getSoundManager().stop(loop);
            return true;
        });

        for (Entity entity : world.entitiesForRendering()) {
            if (!(entity instanceof AircraftEntity aircraft)) continue;
            String profile = profile(aircraft);
            if (profile == null) continue;
            boolean enabled = F15CConfig.get().engineSoundsEnabled;
            float power = aircraft.getEnginePower();
            // The start threshold (power above 0.015 or burner above 0.002) sits above the stop
            // threshold below (power under 0.005 for more than 35 quiet ticks), so an engine
            // idling near zero does not rapidly start and stop its loops.
            if (enabled && (power > 0.015f || burner(aircraft) > 0.002f) && !ACTIVE.containsKey(aircraft)) {
                JetLoop[] loops = {
                        new JetLoop(aircraft, profile, 0),
                        new JetLoop(aircraft, profile, 1),
                        new JetLoop(aircraft, profile, 2)
                };
                ACTIVE.put(aircraft, loops);
                for (JetLoop loop : loops) mc.getSoundManager().play(loop);
            }
            JetLoop[] loops = ACTIVE.get(aircraft);
            // Every 40 ticks, any layer the sound manager no longer reports as active is replaced
            // in place with a fresh loop for the same layer; this is skipped while master volume
            // is 0.
            if (loops != null && ticks % 40 == 0 && enabled
                    && (power > 0.015f || burner(aircraft) > 0.002f)
                    && mc.options.getSoundSourceVolume(SoundSource.MASTER) > 0f) {
                for (int i = 0; i < loops.length; i++) {
                    if (!mc.getSoundManager().isActive(loops[i])) {
                        mc.getSoundManager().stop(loops[i]);
                        loops[i] = new JetLoop(aircraft, profile, i);
                        mc.getSoundManager().play(loops[i]);
                    }
                }
            }
            // Only layer 0's quietTicks is checked; for example, after the engine is cut to 0 with
            // no afterburner, the loops are stopped on the first check once that counter reaches
            // 36.
            if (loops != null && (!enabled || (power < 0.005f && loops[0].quietTicks > 35))) {
                for (JetLoop loop : loops) mc.getSoundManager().stop(loop);
                ACTIVE.remove(aircraft);
            }
        }
    }

    /**
     * The first matching instanceof check wins; null means the aircraft gets no engine audio and
     * is skipped by tick.
     */
    private static String profile(AircraftEntity aircraft) {
        if (aircraft instanceof FA18EEntity) return "eagle";
        if (aircraft instanceof F14Entity) return "fulcrum";
        if (aircraft instanceof F35Entity) return "falcon";
        if (aircraft instanceof TyphoonEntity) return "griffin";
        if (aircraft instanceof Su35Entity) return "fulcrum";
        if (aircraft instanceof Mig29Entity) return "fulcrum";
        if (aircraft instanceof F15CEntity) return "eagle";
        if (aircraft instanceof F16Entity) return "falcon";
        if (aircraft instanceof GripenEntity) return "griffin";
        return null;
    }

    /**
     * Aircraft that do not implement ReferenceFlightState count as having no afterburner.
     */
    private static float burner(AircraftEntity aircraft) {
        return aircraft instanceof ReferenceFlightState state ? state.getAfterburnerVisualLevel(1f) : 0f;
    }

    /**
     * Per-type pitch multiplier for each layer; unlisted types get 1. For FA18EEntity, layers 0
     * and 2 share 1.035.
     */
    private static float profilePitch(AircraftEntity aircraft, int layer) {
        if (aircraft instanceof FA18EEntity) return layer == 1 ? 1.080f : 1.035f;
        if (aircraft instanceof F14Entity) return layer == 0 ? 0.880f : layer == 1 ? 0.940f : 0.920f;
        if (aircraft instanceof F35Entity) return layer == 0 ? 0.950f : layer == 1 ? 0.980f : 0.970f;
        if (aircraft instanceof TyphoonEntity) return layer == 0 ? 0.960f : layer == 1 ? 1.060f : 1.050f;
        if (aircraft instanceof Su35Entity) return layer == 0 ? 0.930f : layer == 1 ? 0.970f : 1.080f;
        return 1f;
    }

    /**
     * Per-type gain multiplier for each layer; unlisted types get 1.
     */
    private static float profileGain(AircraftEntity aircraft, int layer) {
        if (aircraft instanceof FA18EEntity) return layer == 0 ? 0.920f : layer == 1 ? 1.040f : 1.000f;
        if (aircraft instanceof F14Entity) return layer == 0 ? 1.080f : layer == 1 ? 0.940f : 1.020f;
        if (aircraft instanceof F35Entity) return layer == 0 ? 0.940f : layer == 1 ? 1.060f : 0.980f;
        if (aircraft instanceof TyphoonEntity) return layer == 0 ? 0.980f : layer == 1 ? 1.080f : 1.030f;
        if (aircraft instanceof Su35Entity) return layer == 0 ? 1.100f : layer == 1 ? 0.960f : 1.060f;
        return 1f;
    }

    /**
     * Distance behind the aircraft origin for the afterburner emitter, used only for layer 2;
     * unlisted types, F16Entity among them, get the final fallback.
     */
    private static float nozzleAft(AircraftEntity aircraft) {
        if (aircraft instanceof F35Entity) return 4.8015003f;
        if (aircraft instanceof TyphoonEntity) return 5.315116f;
        if (aircraft instanceof Su35Entity) return 6.9220557f;
        if (aircraft instanceof FA18EEntity) return 6.680793f;
        if (aircraft instanceof F14Entity) return 6.694502f;
        if (aircraft instanceof F15CEntity) return 6.37836f;
        if (aircraft instanceof Mig29Entity) return 5.6628f;
        if (aircraft instanceof GripenEntity) return 5.75f;
        return 5.5514174f;
    }

    /**
     * Height of the afterburner emitter in the aircraft frame, paired with nozzleAft and with the
     * same fallback rule.
     */
    private static float nozzleHeight(AircraftEntity aircraft) {
        if (aircraft instanceof F35Entity) return 1.9066098f;
        if (aircraft instanceof TyphoonEntity) return 1.8190501f;
        if (aircraft instanceof Su35Entity) return 1.757019f;
        if (aircraft instanceof FA18EEntity) return 1.5684125f;
        if (aircraft instanceof F14Entity) return 1.7785304f;
        if (aircraft instanceof F15CEntity) return 1.77283f;
        if (aircraft instanceof Mig29Entity) return 1.3178144f;
        if (aircraft instanceof GripenEntity) return 1.8253303f;
        return 1.5007674f;
    }

    /**
     * Counts tracked layers, not sounds the manager is actually playing.
     */
    public static int activeVoices() {
        return ACTIVE.size() * 3;
    }

    /**
     * One positional, looping sound layer bound to one aircraft; it fades its own volume and pitch
     * toward targets each tick and stops itself once the aircraft is gone.
     */
    private static final class JetLoop extends AbstractTickableSoundInstance {
        private final AircraftEntity aircraft;
        private final int layer;
        private int quietTicks;

        JetLoop(AircraftEntity aircraft, String profile, int layer) {
            // The layer picks the sound name, so only 0, 1 and 2 are valid; any other value throws
            // an index error.
            super(ModernFightersSounds.loop(profile, new String[]{"rumble", "turbine", "afterburner"}[layer]),
                    SoundSource.NEUTRAL, SoundInstance.createUnseededRandom());
            this.aircraft = aircraft;
            this.layer = layer;
            this.looping = true;
            this.delay = 0;
            this.relative = false;
            this.attenuation = Attenuation.LINEAR;
            // Starts at volume 0 and fades in through the lerp in tick, which avoids a sudden
            // burst when the loop begins.
            this.volume = 0f;
            this.pitch = 1f;
            this.x = aircraft.getX();
            this.y = aircraft.getY() + 1.5d;
            this.z = aircraft.getZ();
            // Running tick once here sets the emitter position and the first faded volume before
            // the sound manager plays it.
            tick();
        }

        @Override
        public boolean canStartSilent() {
            return true;
        }

        @Override
        public void tick() {
            // Stopping here marks the instance done; the owning tick also removes the entry for
            // the same reasons.
            if (aircraft.isRemoved() || aircraft.level() != Minecraft.getInstance().level) {
                stop();
                return;
            }
            float power = Mth.clamp(aircraft.getEnginePower(), 0f, 1f);
            float wet = Mth.clamp(burner(aircraft), 0f, 1f);
            // Counts consecutive quiet ticks; any audible power or afterburner resets it, and
            // FighterEngineAudio.tick reads it to decide when to stop the loops.
            if (power < 0.005f && wet < 0.002f) quietTicks++;
            else quietTicks = 0;
            // When engine sounds are disabled the target gain is 0, so the loop fades out until
            // tick stops it.
            float gain = F15CConfig.get().engineSoundsEnabled
                    ? JetAudioMix.gain(layer, power, wet) * profileGain(aircraft, layer) : 0f;
            float pitch = JetAudioMix.pitch(layer, power) * profilePitch(aircraft, layer);

            Minecraft mc = Minecraft.getInstance();
            // True only when the local player views from their own eyes in first person while
            // riding this aircraft; such a player hears damped layers and no Doppler or
            // directional effect.
            boolean cockpit = mc.player != null
                    && mc.getCameraEntity() == mc.player
                    && mc.player.getVehicle() == aircraft
                    && mc.options.getCameraType().isFirstPerson();
            if (cockpit) gain *= layer == 2 ? 0.620f : 0.780f;
            float configGain = layer == 2
                    ? F15CConfig.get().afterburnerSoundVolume
                    : F15CConfig.get().engineSoundVolume;
            Vector3f forward = aircraft.getForwardDirection();
            // Rumble and turbine are placed 1 block aft and 1.5 up; the afterburner is placed at
            // the per-type nozzle. Negative local z is transformed into world space by the vehicle
            // transform.
            float aft = layer == 2 ? nozzleAft(aircraft) : 1.0f;
            float height = layer == 2 ? nozzleHeight(aircraft) : 1.5f;
            Vector4f emitter = aircraft.getVehicleTransform()
                    .transform(new Vector4f(0f, height, -aft, 1f));
            this.x = emitter.x();
            this.y = emitter.y();
            this.z = emitter.z();
            Entity camera = mc.getCameraEntity();
            if (camera != null && !cockpit) {
                // radialSpeed is the aircraft velocity relative to the listener, or to the
                // listener's vehicle when riding, projected onto the direction from the emitter
                // toward the listener.
                Vec3 toListener = camera.getEyePosition()
                        .subtract(x, y, z).normalize();
                Entity movingListener = camera.getVehicle() != null ? camera.getVehicle() : camera;
                float radialSpeed = (float) aircraft.getDeltaMovement().subtract(movingListener.getDeltaMovement())
                        .dot(toListener);
                pitch *= JetAudioMix.doppler(radialSpeed);
                // The afterburner is loudest behind the aircraft: with the listener straight aft,
                // toListener is about -forward, so the dot is 1 and the factor is 1.0; in front or
                // to the side the factor falls to 0.78.
                if (layer == 2) {
                    gain *= 0.780f + 0.220f * Math.max(0f,
                            -(float) toListener.dot(new Vec3(forward.x(), forward.y(), forward.z())));
                }
            }
            // Volume rises 22% of the gap per tick and falls 16%, toward a target clamped to 0 to
            // 2.24; for example, from 0 with target 1 it goes 0.22, then 0.3916.
            this.volume = Mth.lerp(gain * configGain > this.volume ? 0.22f : 0.16f,
                    this.volume,
                    Mth.clamp(gain * configGain, 0f, 2.240f));
            // Pitch moves 12% of the way to its target per tick, which smooths Doppler and
            // throttle jumps.
            this.pitch = Mth.lerp(0.12f, this.pitch, pitch);
        }
    }
}
