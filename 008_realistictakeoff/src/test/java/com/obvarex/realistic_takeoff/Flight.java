package com.obvarex.realistic_takeoff;

import immersive_aircraft.entity.AirplaneEntity;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import standin.launcher.Host;

/** Starts the program once and flies a stand-in biplane as the player. */
final class Flight {
    private static Host host;
    private static int nextX;

    final AirplaneEntity server;
    final AirplaneEntity client;
    final List<TakeoffPhase> phases = new ArrayList<>();
    final List<TakeoffWarning> warnings = new ArrayList<>();

    static synchronized Host start() {
        if (host == null) {
            // The engine switch is on for these runs, so the idle detent is in force.
            try {
                Files.createDirectories(Path.of("config"));
                Files.writeString(Path.of("config", "realistic-takeoff.properties"), "engine_switch=true\n");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            host = standin.launcher.Launcher.start();
        }
        return host;
    }

    /** A fresh biplane on its own strip of the flat world, boarded by the player, engine started with 007's key J (007 owns engine control). */
    Flight() {
        Host h = start();
        h.dismount();
        nextX += 400;
        server = (AirplaneEntity) h.spawn("immersive_aircraft:biplane", nextX, 0, 0);
        h.ride(server);
        client = (AirplaneEntity) h.clientCopy(server);
        h.run("press key.realistic_landing.engine");
        h.tick();
    }

    /** Starts the program in a JVM of its own in dir (with its config/), types the lines as the player and returns what it printed. */
    static String program(Path dir, String... lines) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(a -> a.startsWith("-javaagent:")).forEach(command::add);
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), "standin.launcher.Launcher"));
        Process program = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        try (var in = program.outputWriter(StandardCharsets.UTF_8)) {
            in.write(String.join("\n", lines) + "\nquit\n");
        }
        String out = new String(program.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        program.waitFor();
        return out;
    }

    Host host() {
        return host;
    }

    TakeoffController controller() {
        return ((TakeoffStateAccess) client).realisticTakeoff$getController();
    }

    void key(String name, boolean down) {
        host.key(name).setDown(down);
    }

    /** One tick, recording each new phase and warning. */
    void tick() {
        host.tick();
        TakeoffController c = controller();
        if (phases.isEmpty() || phases.getLast() != c.phase()) {
            phases.add(c.phase());
        }
        if (c.warning() != TakeoffWarning.NONE && !warnings.contains(c.warning())) {
            warnings.add(c.warning());
        }
    }

    /** Full throttle, then ticks until the phase is reached (at most limit ticks). */
    void fullThrottleUntil(TakeoffPhase phase, int limit) {
        key("key.jump", true);
        for (int i = 0; i < limit && controller().phase() != phase; i++) {
            tick();
        }
        key("key.jump", false);
    }

    /** Holds the nose at about the given pitch (pulling back below it) until the phase is reached. */
    void flyPitchUntil(float pitch, TakeoffPhase phase, int limit) {
        for (int i = 0; i < limit && controller().phase() != phase; i++) {
            key("key.back", -client.getXRot() < pitch);
            tick();
        }
        key("key.back", false);
    }

    String hud() {
        return String.join(" | ", host.lastFrame().drawnText);
    }
}
