// Stand-in for the host (Minecraft client with its integrated server, and NeoForge's mod loading):
// finds and constructs the mods, registers their subscribers, fills registries, fires the setup
// events, keeps a server level and a client level in step, and runs the player's input verbs.
package standin.launcher;

import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Client and server share this one process and thread, and their state moves between them by
 * direct copies rather than packets, unlike the real game, whose integrated server ticks on its
 * own thread.
 */
public final class Host {
    private static Host current;
    public final Map<String, ModContainer> mods = new LinkedHashMap<>();
    public final Map<String, IEventBus> modBuses = new LinkedHashMap<>();
    public MinecraftServer server;
    public ServerLevel serverLevel;
    public ClientLevel clientLevel;
    public ServerPlayer serverPlayer;
    public LocalPlayer player;
    /** Server entity id to its client copy. */
    private final Map<Integer, Entity> clientCopies = new HashMap<>();
    private GuiGraphics lastFrame = new GuiGraphics(427, 240);
    private boolean loggedIn;
    private Entity lastSpawned;

    Host() {
    }

    public static Host current() {
        return current;
    }

    // ---------------------------------------------------------------- start

    void boot() {
        current = this;
        MixinAgent.start();
        List<ModsToml> tomls = ModsToml.all();
        Map<String, List<Class<?>>> subscribers = new LinkedHashMap<>();
        Map<String, Class<?>> modClasses = new LinkedHashMap<>();
        for (ModsToml toml : tomls) {
            IEventBus bus = BusBuilder.builder().build();
            ModContainer container = new ModContainer(toml.modId());
            mods.put(toml.modId(), container);
            modBuses.put(toml.modId(), bus);
            ModList.get().add(container);
            scan(toml, modClasses, subscribers);
        }
        registerHostContent();
        for (Map.Entry<String, Class<?>> entry : modClasses.entrySet()) {
            for (Class<?> subscriber : subscribers.getOrDefault(entry.getKey(), List.of())) {
                registerSubscriber(entry.getKey(), subscriber);
            }
            construct(entry.getKey(), entry.getValue());
        }
        DeferredRegister.fillAll();
        postToMods(new FMLCommonSetupEvent());
        postToMods(new FMLClientSetupEvent());
        postToMods(new RegisterKeyMappingsEvent());
        // mod-bus registration events: menu screens, payloads, renderers, creative tabs
        postToMods(new net.neoforged.neoforge.client.event.RegisterMenuScreensEvent()); // menu screens
        postToMods(new net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent()); // payload handlers
        postToMods(new net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterRenderers()); // entity renderers
        immersive_aircraft.neoforge.CommonNeoForge.TAB.get(); // the host mod's creative tab, then every tab's contents
        for (net.minecraft.world.item.CreativeModeTab tab : net.minecraft.core.registries.BuiltInRegistries.byKey(net.minecraft.core.registries.Registries.CREATIVE_MODE_TAB)) {
            tab.buildContents();
            postToMods(new net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent(tab));
        }
        immersive_aircraft.client.KeyBindings.register(new RegisterKeyMappingsEvent()); // the host mod's own keys

        // the client ticks on its title screen before a world is joined
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());

        server = new MinecraftServer();
        serverLevel = server.overworld();
        clientLevel = new ClientLevel();
        Minecraft client = Minecraft.getInstance();
        client.level = clientLevel;
        // server starting: commands
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.server.ServerStartingEvent());

        login();
        if (!MixinAgent.failures().isEmpty()) {
            throw new IllegalStateException("Mixin failures: " + MixinAgent.failures());
        }
    }

    /** The host mod's own content the parts fly: a plain airplane. */
    private void registerHostContent() {
        net.minecraft.world.level.block.Blocks.AIR.getClass(); // vanilla blocks register at boot (setblock finds them)
        ResourceLocation biplane = ResourceLocation.fromNamespaceAndPath("immersive_aircraft", "biplane");
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(biplane)) {
            EntityType<immersive_aircraft.entity.AirplaneEntity> type = new EntityType<>(
                    (t, level) -> new immersive_aircraft.entity.AirplaneEntity(t, level, true), MobCategory.MISC, 3.0F, 2.0F);
            BuiltInRegistries.ENTITY_TYPE.register(biplane, type);
        }
        // a rotorcraft (an aircraft that is no airplane) to fly from standard input
        ResourceLocation gyrodyne = ResourceLocation.fromNamespaceAndPath("immersive_aircraft", "gyrodyne");
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(gyrodyne)) {
            BuiltInRegistries.ENTITY_TYPE.register(gyrodyne, new EntityType<immersive_aircraft.entity.AircraftEntity>(
                    (t, level) -> new immersive_aircraft.entity.AircraftEntity(t, level, true) {}, MobCategory.MISC, 2.0F, 2.0F));
        }
        // a plain mob, a ground target for the entity seekers from standard input
        ResourceLocation pig = ResourceLocation.fromNamespaceAndPath("minecraft", "pig");
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(pig)) {
            BuiltInRegistries.ENTITY_TYPE.register(pig, new EntityType<net.minecraft.world.entity.LivingEntity>(
                    net.minecraft.world.entity.LivingEntity::new, MobCategory.CREATURE, 0.9F, 0.9F));
        }
    }

    private void login() {
        serverPlayer = new ServerPlayer(server, serverLevel, "Dev");
        serverPlayer.setPos(0, 0, 0);
        serverLevel.addFreshEntity(serverPlayer);
        player = new LocalPlayer(clientLevel, "Dev");
        // The client player takes the server player's id and UUID straight away, where the real
        // game hands them over in login packets.
        player.setUUID(serverPlayer.getUUID());
        player.setId(serverPlayer.getId());
        player.setPos(0, 0, 0);
        clientLevel.addFreshEntity(player);
        clientCopies.put(serverPlayer.getId(), player);
        Minecraft.getInstance().player = player;
        loggedIn = true;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(player));
    }

    private void scan(ModsToml toml, Map<String, Class<?>> modClasses, Map<String, List<Class<?>>> subscribers) {
        for (String name : classNames(toml.root())) {
            try (InputStream in = ClassLoader.getSystemResourceAsStream(name.replace('.', '/') + ".class")) {
                if (in == null) {
                    continue;
                }
                boolean[] found = new boolean[2];
                new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        found[0] |= descriptor.equals("Lnet/neoforged/fml/common/Mod;");
                        found[1] |= descriptor.equals("Lnet/neoforged/fml/common/EventBusSubscriber;");
                        return null;
                    }
                }, ClassReader.SKIP_CODE);
                if (found[0]) {
                    Class<?> type = Class.forName(name, false, ClassLoader.getSystemClassLoader());
                    modClasses.put(type.getAnnotation(Mod.class).value(), type);
                } else if (found[1]) {
                    Class<?> type = Class.forName(name, false, ClassLoader.getSystemClassLoader());
                    String modId = type.getAnnotation(EventBusSubscriber.class).modid();
                    subscribers.computeIfAbsent(modId.isEmpty() ? toml.modId() : modId, k -> new ArrayList<>()).add(type);
                }
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException("Cannot scan " + name, e);
            }
        }
    }

    private static List<String> classNames(String root) {
        List<String> names = new ArrayList<>();
        try {
            if (root.startsWith("jar:")) {
                URL url = new URL(root);
                try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                    for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                        addClassName(names, entry.getName());
                    }
                }
            } else {
                Path base = Path.of(URI.create(root));
                try (Stream<Path> files = Files.walk(base)) {
                    files.filter(Files::isRegularFile).forEach(f -> addClassName(names, base.relativize(f).toString().replace('\\', '/')));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot list " + root, e);
        }
        return names;
    }

    private static void addClassName(List<String> names, String path) {
        if (path.endsWith(".class") && !path.contains("-") && !path.startsWith("META-INF")) {
            names.add(path.substring(0, path.length() - 6).replace('/', '.'));
        }
    }

    /** Each static @SubscribeEvent method goes to the mod's bus for mod-bus events, else to the game bus. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void registerSubscriber(String modId, Class<?> type) {
        EventBusSubscriber annotation = type.getAnnotation(EventBusSubscriber.class);
        if (!List.of(annotation.value()).contains(Dist.CLIENT)) {
            return;
        }
        for (Method method : type.getDeclaredMethods()) {
            // Methods that fail these checks are skipped silently, unlike the real event bus,
            // which throws for a @SubscribeEvent method that does not take a single event
            // parameter.
            if (!method.isAnnotationPresent(SubscribeEvent.class) || !Modifier.isStatic(method.getModifiers())
                    || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            method.setAccessible(true);
            Class eventType = method.getParameterTypes()[0];
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBuses.get(modId) : NeoForge.EVENT_BUS;
            bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), eventType, event -> invoke(method, event));
        }
    }

    private static void invoke(Method method, Object event) {
        try {
            method.invoke(null, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        }
    }

    private Object construct(String modId, Class<?> type) {
        // Only the first declared constructor is used, and any parameter other than the bus, the
        // container or Dist gets null; real mod loading rejects a constructor parameter it cannot
        // supply.
        Constructor<?> constructor = type.getDeclaredConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> param = constructor.getParameterTypes()[i];
            args[i] = param == IEventBus.class ? modBuses.get(modId)
                    : param == ModContainer.class ? mods.get(modId)
                    : param == Dist.class ? Dist.CLIENT : null;
        }
        try {
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod " + modId + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mod " + modId + " cannot be constructed", e);
        }
    }

    /** Posts one event to every mod's own bus. */
    public <T extends Event & IModBusEvent> T postToMods(T event) {
        for (IEventBus bus : modBuses.values()) {
            bus.post(event);
        }
        return event;
    }

    // ---------------------------------------------------------------- world

    /** Called when an entity joins the server level: its client copy joins the client level. */
    public static void serverEntityAdded(Entity entity) {
        Host host = current;
        // Players are left out because login makes the local player itself and enters it in
        // clientCopies.
        if (host == null || host.clientLevel == null || entity instanceof net.minecraft.world.entity.player.Player) {
            return;
        }
        // Every entity added to the server gets its client copy, and a StartTracking event, at
        // once, unlike the real game, where spawning and tracking on the client follow the
        // player's tracking range.
        Entity copy = entity.getType().create(host.clientLevel);
        if (copy == null) {
            return;
        }
        copy.setId(entity.getId());
        copy.setUUID(entity.getUUID());
        copy.copySyncedStateFrom(entity);
        copy.setOldPosAndRot();
        entity.getEntityData().copyTo(copy.getEntityData());
        host.clientLevel.addFreshEntity(copy);
        host.clientCopies.put(entity.getId(), copy);
        if (host.serverPlayer != null) { // the player starts tracking the new entity
            NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.StartTracking(host.serverPlayer, entity));
        }
    }

    public Entity clientCopy(Entity serverEntity) {
        return clientCopies.get(serverEntity.getId());
    }

    public Entity serverEntity(int id) {
        return serverLevel.getEntity(id);
    }

    /** One game tick: the client acts and sends what it controls, the server ticks and sends the rest, then a frame is drawn. */
    public void tick() {
        // The client acts before the server within the same tick, so what it sets reaches the
        // server through syncToServer with no delay, unlike the real game, where it waits on
        // packets.
        Minecraft client = Minecraft.getInstance();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        clientLevel.tickEntities();
        if (client.screen != null) {
            client.screen.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        client.getSoundManager().tick(); // playing sounds tick with the client
        syncToServer();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(server));
        server.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        syncToClient();
        // Exactly one frame is drawn per tick, at partial tick 1, where the real client draws
        // frames between ticks; waitRealTime comes closer to that.
        render(1.0F);
    }

    private void syncToServer() {
        for (Map.Entry<Integer, Entity> entry : clientCopies.entrySet()) {
            Entity serverEntity = serverLevel.getEntity(entry.getKey());
            Entity copy = entry.getValue();
            if (serverEntity != null && (copy == player || copy.isControlledByLocalInstance())) {
                // The server takes the local copy's state with no movement check, where the real
                // server validates the move packets a client sends.
                serverEntity.copySyncedStateFrom(copy);
            }
        }
    }

    private void syncToClient() {
        for (Map.Entry<Integer, Entity> entry : new ArrayList<>(clientCopies.entrySet())) {
            Entity serverEntity = serverLevel.getEntity(entry.getKey());
            Entity copy = entry.getValue();
            if (serverEntity == null) {
                if (copy != player) {
                    // A copy whose server entity is gone is discarded in the same tick, where the
                    // real server sends the client a remove packet.
                    copy.discard();
                    clientCopies.remove(entry.getKey());
                }
                continue;
            }
            if (copy != player && !copy.isControlledByLocalInstance()) {
                copy.copySyncedStateFrom(serverEntity);
            }
            if (serverEntity.getEntityData().isDirty()) {
                serverEntity.getEntityData().copyTo(copy.getEntityData());
            }
        }
    }

    /** Draws a frame: the camera is placed, then the HUD events run; the text they draw is kept. */
    public GuiGraphics render(float partialTick) {
        Minecraft client = Minecraft.getInstance();
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderFrameEvent.Pre()); // frame start
        CameraType view = client.options.getCameraType();
        client.gameRenderer.getMainCamera().setup(clientLevel, client.getCameraEntity(), !view.isFirstPerson(), view.isMirrored(), partialTick);
        renderLevel(partialTick); // the level is drawn before the HUD
        GuiGraphics graphics = new GuiGraphics(client.getWindow().getGuiScaledWidth(), client.getWindow().getGuiScaledHeight());
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics, DeltaTracker.of(partialTick)));
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, DeltaTracker.of(partialTick)));
        if (client.screen != null) {
            client.screen.render(graphics, 0, 0, partialTick);
        }
        lastFrame = graphics;
        return graphics;
    }

    /**
     * draws the level: the level stages, every client entity through its registered renderer
     * (players get RenderPlayerEvent.Pre), into one buffer source per frame.
     */
    private void renderLevel(float partialTick) {
        // Only these few level stages are posted and no terrain is drawn, unlike the real level
        // renderer, which fires further stages around its terrain passes.
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderLevelStageEvent(
                net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_SKY));
        net.minecraft.client.renderer.MultiBufferSource.BufferSource buffers = net.minecraft.client.renderer.MultiBufferSource
                .immediateWithBuffers(new LinkedHashMap<>(), new com.mojang.blaze3d.vertex.ByteBufferBuilder(256));
        for (Entity entity : clientLevel.getAllEntities()) {
            com.mojang.blaze3d.vertex.PoseStack pose = new com.mojang.blaze3d.vertex.PoseStack();
            if (entity instanceof net.minecraft.world.entity.player.Player player) {
                NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderPlayerEvent.Pre(player, pose, partialTick));
            }
            renderEntity(entity, partialTick, pose, buffers);
        }
        buffers.endBatch();
        // 1.21.11's after-entities stage, with the camera's place and turn
        net.minecraft.client.Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        net.minecraft.client.renderer.state.LevelRenderState levelState = new net.minecraft.client.renderer.state.LevelRenderState();
        levelState.cameraRenderState.pos = camera.getPosition();
        levelState.cameraRenderState.orientation = new org.joml.Quaternionf().rotationYXZ(
                (float) Math.PI - (float) Math.toRadians(camera.getYRot()), (float) -Math.toRadians(camera.getXRot()), 0.0F);
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderLevelStageEvent.AfterEntities(levelState,
                new com.mojang.blaze3d.vertex.PoseStack()));
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderLevelStageEvent(
                net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_LEVEL));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void renderEntity(Entity entity, float partialTick, com.mojang.blaze3d.vertex.PoseStack pose,
            net.minecraft.client.renderer.MultiBufferSource buffers) {
        net.minecraft.client.renderer.entity.EntityRenderer renderer = net.minecraft.client.renderer.entity.EntityRenderers.get((EntityType) entity.getType());
        if (renderer != null) {
            renderer.render(entity, entity.getYRot(), partialTick, pose, buffers, net.minecraft.client.renderer.LightTexture.FULL_BRIGHT);
            // 1.21.11 renderers draw from a render state extracted from the entity
            net.minecraft.client.renderer.entity.state.EntityRenderState state = renderer.createRenderState();
            renderer.extractRenderState(entity, state, partialTick);
            renderer.submit(state, pose, new net.minecraft.client.renderer.SubmitNodeCollector() {
            }, new net.minecraft.client.renderer.state.CameraRenderState());
        }
    }

    /** real time passes as in the running game: a tick every 50 ms, frames (about 60 a second) between. */
    public String waitRealTime(double seconds) {
        long start = System.nanoTime();
        int ticks = 0;
        int frames = 0;
        for (long elapsed = 0; elapsed < seconds * 1e9; elapsed = System.nanoTime() - start, frames++) {
            if (elapsed >= ticks * 50_000_000L) {
                tick();
                ticks++;
            } else {
                render(Math.min(1.0F, (elapsed - (ticks - 1) * 50_000_000L) / 50_000_000F));
            }
            java.util.concurrent.locks.LockSupport.parkNanos(16_000_000L);
        }
        return "waited " + seconds + " s: " + ticks + " ticks, " + frames + " frames";
    }

    public GuiGraphics lastFrame() {
        return lastFrame;
    }

    /** Spawns an entity on the server (and so its client copy) and returns the server one. */
    public Entity spawn(String typeId, double x, double y, double z) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(typeId));
        if (type == null) {
            throw new IllegalArgumentException("Unknown entity type " + typeId);
        }
        Entity entity = type.create(serverLevel);
        entity.moveTo(x, y, z, 0.0F, 0.0F);
        serverLevel.addFreshEntity(entity);
        lastSpawned = entity;
        return entity;
    }

    /** The player boards an entity on both sides. */
    public void ride(Entity serverEntity) {
        // Both sides mount directly, where the real client learns of a mount from a passengers
        // packet the server sends.
        serverPlayer.startRiding(serverEntity, true);
        player.startRiding(clientCopy(serverEntity), true);
    }

    public void dismount() {
        serverPlayer.stopRiding();
        player.stopRiding();
    }

    public KeyMapping key(String name) {
        KeyMapping mapping = Minecraft.getInstance().options.findKeyMapping(name);
        if (mapping == null) {
            throw new IllegalArgumentException("No key mapping " + name);
        }
        return mapping;
    }

    public void logout() {
        if (loggedIn) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
            loggedIn = false;
        }
    }

    // ---------------------------------------------------------------- input verbs

    public static final String HELP = String.join("\n",
            "/<command>                 run a chat command",
            "tick [n]                   let n game ticks pass (default 1)",
            "press <key> [ticks]        hold a key mapping for some ticks (default 1), then release it",
            "hold <key> | release <key> press or lift a key mapping and keep it so",
            "keys                       list the key mappings",
            "spawn <entity> [x y z]     spawn an entity (e.g. immersive_aircraft:biplane)",
            "ride [entity id] | dismount board an entity (default: the last one spawned or placed), or leave it",
            "look <yaw> <pitch>         turn the player (and the vehicle it pilots)",
            "setblock <x> <y> <z> <block>",
            "give <item> [count]        put items into the player's inventory",
            "select <slot>              choose the hotbar slot",
            "view first|back|front      camera perspective",
            "config <modid>             open the mod's settings screen (the mod list's Config button)",
            "screen                     the open screen and its widgets",
            "click <label> | click #<n> click the screen's widget whose label starts with this text, or the n-th one listed",
            "slide <label> <0..1>       move a slider of the screen",
            "esc                        close the open screen",
            "see                        what the player sees: HUD text, messages, vehicle, inventory",
            "pad ...                    the virtual gamepad: pad connect | disconnect | axis lx|ly|rx|ry|lt|rt <v> | button <n> down|up",
            "wait <seconds>             let real time pass: ticks every 50 ms, frames between (camera look and smoothing run on frame time)",
            "mods                       the loaded mods",
            "logout                     leave the world (saves what mods save on logout)",
            "use <x> <y> <z> [face]     right-click a block face with the held item (places a held block)",
            "break <x> <y> <z>          break a block as the player; pick <x> <y> <z> pick-block",
            "sneak on|off               hold or release sneak; op [level] set the player's operator level",
            "tabs                       the creative tabs and their items",
            "block <x> <y> <z>          the block there with its outline and collision shapes; tp <x> <y> <z> move the player",
            "load [slot [count]]        the ridden vehicle's slots; put the held stack (or count of it) into one",
            "open <screen class>        open a mod's screen that nothing in its code opens (e.g. com.obvarex.aerial_rockets.CoordinateScreen)",
            "clipboard <text>           put text on the system clipboard (for a screen's Paste button)",
            "quit");

    /** Runs one line of player input and returns what it shows. */
    public String run(String line) {
        String[] a = line.strip().split("\\s+");
        try {
            return switch (a[0].toLowerCase(Locale.ROOT)) {
                case "help" -> HELP;
                case "tick" -> {
                    int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                    for (int i = 0; i < n; i++) {
                        tick();
                    }
                    yield "ticked " + n;
                }
                case "press" -> {
                    KeyMapping key = key(a[1]);
                    int n = a.length > 2 ? Integer.parseInt(a[2]) : 1;
                    key.press();
                    for (int i = 0; i < n; i++) {
                        tick();
                    }
                    key.setDown(false);
                    tick();
                    yield "pressed " + a[1] + " for " + n + " tick(s)";
                }
                case "hold" -> {
                    key(a[1]).press();
                    yield "holding " + a[1];
                }
                case "release" -> {
                    key(a[1]).setDown(false);
                    yield "released " + a[1];
                }
                case "keys" -> {
                    StringBuilder out = new StringBuilder();
                    for (KeyMapping key : Minecraft.getInstance().options.keyMappings) {
                        out.append(key.getName()).append(key.isDown() ? " (down)" : "").append('\n');
                    }
                    yield out.toString().strip();
                }
                case "spawn" -> {
                    double x = a.length > 4 ? Double.parseDouble(a[2]) : player.getX() + 3;
                    double y = a.length > 4 ? Double.parseDouble(a[3]) : player.getY();
                    double z = a.length > 4 ? Double.parseDouble(a[4]) : player.getZ();
                    Entity entity = spawn(a[1], x, y, z);
                    yield "spawned " + a[1] + " id " + entity.getId() + " at " + entity.position();
                }
                case "ride" -> {
                    Entity target = a.length > 1 ? serverEntity(Integer.parseInt(a[1])) : lastSpawned;
                    if (target == null) {
                        yield "no entity " + (a.length > 1 ? a[1] : "spawned yet");
                    }
                    ride(target);
                    yield "riding " + target.getType() + " id " + target.getId();
                }
                case "dismount" -> {
                    dismount();
                    yield "on foot";
                }
                case "look" -> {
                    float yaw = Float.parseFloat(a[1]);
                    float pitch = Float.parseFloat(a[2]);
                    player.setYRot(yaw);
                    player.setXRot(pitch);
                    yield "looking yaw " + yaw + " pitch " + pitch;
                }
                case "setblock" -> {
                    BlockPos pos = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                    Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(a[4]));
                    if (block == null) {
                        yield "unknown block " + a[4];
                    }
                    // The block is set on each level by hand; in the real game the server sends
                    // block updates to the client instead.
                    serverLevel.setBlockAndUpdate(pos, block.defaultBlockState());
                    clientLevel.setBlockAndUpdate(pos, block.defaultBlockState());
                    yield "set " + a[4] + " at " + pos;
                }
                case "give" -> {
                    Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(a[1]));
                    if (item == null) {
                        yield "unknown item " + a[1];
                    }
                    int count = a.length > 2 ? Integer.parseInt(a[2]) : 1;
                    // Each side's inventory gets its own stack, where the real server keeps the
                    // client's inventory in step through slot packets.
                    serverPlayer.getInventory().add(new ItemStack(item, count));
                    player.getInventory().add(new ItemStack(item, count));
                    yield "gave " + count + " " + a[1];
                }
                case "select" -> {
                    // The hotbar slot is set on both sides directly, with no packet between them.
                    serverPlayer.getInventory().selected = Integer.parseInt(a[1]);
                    player.getInventory().selected = Integer.parseInt(a[1]);
                    yield "slot " + a[1];
                }
                case "view" -> {
                    CameraType type = switch (a[1]) {
                        case "back" -> CameraType.THIRD_PERSON_BACK;
                        case "front" -> CameraType.THIRD_PERSON_FRONT;
                        default -> CameraType.FIRST_PERSON;
                    };
                    Minecraft.getInstance().options.setCameraType(type);
                    yield "view " + type;
                }
                case "config" -> {
                    ModContainer container = mods.get(a[1]);
                    if (container == null) {
                        yield "no mod " + a[1];
                    }
                    var factory = container.getCustomExtension(IConfigScreenFactory.class);
                    if (factory.isEmpty()) {
                        yield a[1] + " has no settings screen";
                    }
                    Minecraft.getInstance().setScreen(factory.get().createScreen(container, null));
                    render(1.0F);
                    yield screenText();
                }
                case "screen" -> screenText();
                case "click" -> {
                    AbstractWidget widget = widget(line.strip().substring(6).strip());
                    if (widget == null) {
                        yield "no such widget";
                    }
                    if (!widget.mouseClicked(widget.getX() + 1, widget.getY() + 1, 0)) {
                        yield "that widget is inactive";
                    }
                    render(1.0F);
                    yield screenText();
                }
                case "slide" -> {
                    String label = line.strip().substring(6, line.strip().lastIndexOf(' ')).strip();
                    AbstractWidget widget = widget(label);
                    if (!(widget instanceof net.minecraft.client.gui.components.AbstractSliderButton slider)) {
                        yield "no such slider";
                    }
                    slider.setValue(Double.parseDouble(a[a.length - 1]));
                    render(1.0F);
                    yield screenText();
                }
                case "esc" -> {
                    if (Minecraft.getInstance().screen != null) {
                        Minecraft.getInstance().screen.keyPressed(256, 0, 0);
                    }
                    yield screenText();
                }
                case "see" -> see();
                case "mods" -> "mods: " + String.join(", ", mods.keySet());
                case "logout" -> {
                    logout();
                    yield "logged out";
                }
                case "pad" -> standin.gamepad.VirtualGamepad.command(a);
                case "wait" -> waitRealTime(Double.parseDouble(a[1]));
                case "use" -> use(a);
                case "break" -> WorldVerbs.breakBlock(this, a);
                case "pick" -> WorldVerbs.pick(this, a);
                case "sneak" -> WorldVerbs.sneak(this, a);
                case "op" -> WorldVerbs.op(this, a);
                case "tabs" -> WorldVerbs.tabs();
                case "block" -> WorldVerbs.block(this, a);
                case "tp" -> WorldVerbs.tp(this, a);
                case "load" -> VehicleVerbs.load(this, a);
                case "open" -> {
                    try {
                        yield VehicleVerbs.open(this, a);
                    } catch (ReflectiveOperationException e) {
                        yield "error: " + e;
                    }
                }
                case "clipboard" -> {
                    Minecraft.getInstance().keyboardHandler.setClipboard(line.strip().substring(9).strip());
                    yield "clipboard: " + Minecraft.getInstance().keyboardHandler.getClipboard();
                }
                default -> line.startsWith("/") ? WorldVerbs.command(this, line) : "unknown verb; type help";
            };
        } catch (RuntimeException e) {
            return "error: " + e;
        }
    }

    /** Right-click with the held item; an entity it places (a jet) becomes the one `ride` boards. */
    private String use(String[] a) {
        int before = serverLevel.getAllEntities().size();
        String used = WorldVerbs.use(this, a);
        List<Entity> all = serverLevel.getAllEntities();
        for (int i = all.size() - 1; i >= before; i--) {
            if (!(all.get(i) instanceof net.minecraft.world.entity.player.Player)) {
                lastSpawned = all.get(i);
                return used + "\nplaced " + lastSpawned.getType() + " id " + lastSpawned.getId();
            }
        }
        return used;
    }

    private AbstractWidget widget(String label) {
        var screen = Minecraft.getInstance().screen;
        if (screen == null) {
            return null;
        }
        List<AbstractWidget> shown = screen.widgets().stream().filter(w -> w.visible).toList(); // hidden widgets take no clicks
        if (label.matches("#\\d+")) { // "#n" is the n-th widget that `screen` lists (for equal labels)
            int n = Integer.parseInt(label.substring(1));
            return n >= 1 && n <= shown.size() ? shown.get(n - 1) : null;
        }
        for (AbstractWidget widget : shown) {
            if (widget.getMessage().getString().toLowerCase(Locale.ROOT).startsWith(label.toLowerCase(Locale.ROOT))) {
                return widget;
            }
        }
        return null;
    }

    public String screenText() {
        var screen = Minecraft.getInstance().screen;
        if (screen == null) {
            return "no screen open";
        }
        StringBuilder out = new StringBuilder("screen: " + screen.getTitle().getString() + "\n");
        int n = 0;
        for (AbstractWidget widget : screen.widgets()) {
            if (!widget.visible) {
                continue;
            }
            out.append("  #").append(++n).append(" [").append(widget.getMessage().getString()).append(']').append(widget.active ? "" : " (inactive)").append('\n');
        }
        return out.toString().strip();
    }

    public String see() {
        render(1.0F);
        StringBuilder out = new StringBuilder();
        Minecraft client = Minecraft.getInstance();
        out.append("screen: ").append(client.screen == null ? "none" : client.screen.getTitle().getString()).append('\n');
        out.append("hud: ").append(String.join(" | ", lastFrame.drawnText)).append('\n');
        int from = Math.max(0, player.shownMessages.size() - 5);
        out.append("messages: ").append(String.join(" | ", player.shownMessages.subList(from, player.shownMessages.size()))).append('\n');
        Entity vehicle = player.getVehicle();
        if (vehicle != null) {
            out.append(String.format(Locale.ROOT, "vehicle: %s id %d at %s motion %s yaw %.1f pitch %.1f %s%n", vehicle.getType(),
                    vehicle.getId(), vehicle.position(), vehicle.getDeltaMovement(), vehicle.getYRot(), vehicle.getXRot(),
                    vehicle.onGround() ? "on ground" : "airborne"));
            if (vehicle instanceof immersive_aircraft.entity.VehicleEntity v) { // the pilot's inputs, throttle and roll
                out.append(String.format(Locale.ROOT, "inputs: x %.2f y %.2f z %.2f%s%n", v.getMovementX(), v.getMovementY(), v.getMovementZ(),
                        v instanceof immersive_aircraft.entity.AircraftEntity air ? String.format(Locale.ROOT, " engine target %.2f roll %.1f",
                                air.getEngineTarget(), air.getZRot()) : ""));
            }
            if (serverEntity(vehicle.getId()) instanceof immersive_aircraft.entity.VehicleEntity hurt) { // health (the server's, as the game syncs it)
                out.append(String.format(Locale.ROOT, "health %.1f%n", hurt.getHealth()));
            }
        } else {
            out.append("position: ").append(player.position()).append('\n');
        }
        out.append("camera: ").append(client.gameRenderer.getMainCamera().getPosition()).append('\n');
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty()) {
                items.append(i).append(": ").append(stack).append("  ");
            }
        }
        out.append("inventory: ").append(items.toString().strip());
        return out.toString();
    }
}
