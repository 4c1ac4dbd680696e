// Stand-in for Minecraft 1.20.1's dedicated server Main: the console host. It loads the mod as
// Forge does, starts a server with its one local game client, ticks 20 times a second and runs the
// console lines read from standard input (see README.md).
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.Container;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import xaero.map.gui.GuiMap;

public final class Main {
    private Main() {}

    /** The items each creative tab received when the host built it. */
    public static final Map<ResourceKey<CreativeModeTab>, List<ItemLike>> TAB_CONTENTS = new LinkedHashMap<>();
    /** The fake players the console put in the world, by name; machines of other mods act through them. */
    private static final Map<String, FakePlayer> FAKE_PLAYERS = new HashMap<>();
    private static boolean modsLoaded;

    /**
     * The game's dedicated server Main parses options such as --nogui and --world and reads
     * server.properties; this one takes only the game directory as its first argument, run by
     * default.
     */
    public static void main(String[] args) throws Exception {
        MinecraftServer server = start(Path.of(args.length > 0 ? args[0] : "run"));
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        thread.scheduleAtFixedRate(() -> safely(() -> tick(server, 1)), 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        boolean running = true;
        for (String line; running && (line = in.readLine()) != null; ) {
            String l = line;
            running = submit(thread, () -> run(server, l));
        }
        if (running) submit(thread, () -> { stop(server); return false; });
        thread.shutdownNow();
    }

    private static boolean submit(ExecutorService thread, java.util.concurrent.Callable<Boolean> task) throws Exception {
        return thread.submit(task).get();
    }

    private static void safely(Runnable r) {
        try {
            r.run();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /** Loads the mod (once per process), reads its config and starts a server in gameDir/world. */
    public static synchronized MinecraftServer start(Path gameDir) throws Exception {
        if (!modsLoaded) {
            loadMods();
            modsLoaded = true;
        }
        FAKE_PLAYERS.clear();
        ModLoadingContext.get().configs.forEach((file, spec) -> spec.load(gameDir.resolve("config").resolve(file)));
        MinecraftServer server = new MinecraftServer(gameDir.resolve("world").toFile());
        ServerLifecycleHooks.setCurrentServer(server);
        Minecraft.m_91087_().playAs(null);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        System.out.println("Server started in " + gameDir.resolve("world"));
        return server;
    }

    /** Logs everyone out, saves the world and stops the server. */
    public static void stop(MinecraftServer server) {
        for (ServerPlayer p : server.m_6846_().m_11314_()) quit(server, p);
        server.saveAll();
        ServerLifecycleHooks.setCurrentServer(null);
        System.out.println("Server stopped; the world is saved");
    }

    /** Finds the @Mod class named in META-INF/mods.toml, constructs it and fires the mod bus events. */
    private static void loadMods() throws Exception {
        Blocks.bootstrap();
        EntityType.bootstrap();
        URL toml = Main.class.getResource("/META-INF/mods.toml");
        String modId;
        try (InputStream in = toml.openStream()) {
            List<Config> mods = new TomlParser().parse(in).get("mods");
            modId = mods.get(0).get("modId");
        }
        ModList.get().loaded.addAll(List.of("minecraft", "forge", modId, "openpartiesandclaims", "valkyrienskies", "xaeroworldmap"));
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModLoadingContext.get().activeModId = modId;
        for (Class<?> c : classesBeside(toml)) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) c.getDeclaredConstructor().newInstance();
        }
        for (Class<?> c : classesBeside(toml)) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !sub.modid().equals(modId) || !Arrays.asList(sub.value()).contains(DistExecutor.DIST)) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }
        for (var registry : List.of(ForgeRegistries.BLOCKS, ForgeRegistries.ITEMS, ForgeRegistries.ENTITY_TYPES, ForgeRegistries.MENU_TYPES)) {
            modBus.post(new RegisterEvent(registry));
        }
        modBus.post(new FMLClientSetupEvent());
        for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.ALL) {
            BuildCreativeModeTabContentsEvent e = new BuildCreativeModeTabContentsEvent(tab);
            modBus.post(e);
            TAB_CONTENTS.put(tab, e.entries);
            System.out.println("Creative tab " + tab.m_135782_() + " received " + e.entries.stream()
                    .map(i -> String.valueOf(i instanceof Item item ? ForgeRegistries.ITEMS.getKey(item) : i)).toList());
        }
        System.out.println("Loaded mod " + modId);
    }

    /** The classes in the folder or jar that holds the given resource. */
    private static List<Class<?>> classesBeside(URL resource) throws Exception {
        List<String> names = new ArrayList<>();
        if (resource.getProtocol().equals("jar")) {
            try (var jar = ((JarURLConnection) resource.openConnection()).getJarFile()) {
                jar.stream().forEach(e -> names.add(e.getName()));
            }
        } else {
            Path root = Path.of(resource.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.forEach(p -> names.add(root.relativize(p).toString().replace(File.separatorChar, '/')));
            }
        }
        List<Class<?>> out = new ArrayList<>();
        for (String n : names) {
            if (!n.endsWith(".class") || n.contains("$")) continue;
            out.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, Main.class.getClassLoader()));
        }
        return out;
    }

    /** n game ticks: the server's, then the client's. */
    public static void tick(MinecraftServer server, int n) {
        for (int i = 0; i < n; i++) {
            NetworkHooks.deliverPending();
            server.tick();
            Minecraft.m_91087_().tick();
        }
    }

    /** Runs one console line, then delivers the packets it sent; false once the server stopped. */
    public static boolean run(MinecraftServer server, String line) {
        try {
            boolean running = runLine(server, line.trim());
            NetworkHooks.deliverPending();
            return running;
        } catch (Exception e) {
            System.out.println("Error: " + e);
            return true;
        }
    }

    private static boolean runLine(MinecraftServer server, String line) {
        if (line.isEmpty()) return true;
        if (line.startsWith("/")) {
            server.runCommand(new CommandSourceStack(server, null), line.substring(1));
            return true;
        }
        int gt = line.indexOf("> ");
        if (gt > 0 && !line.substring(0, gt).contains(" ")) {
            ServerPlayer p = player(server, line.substring(0, gt));
            String said = line.substring(gt + 2);
            if (said.startsWith("/")) {
                server.runCommand(new CommandSourceStack(server, p), said.substring(1));
            } else if (!MinecraftForge.EVENT_BUS.post(new ServerChatEvent(p, Component.m_237113_(said)))) {
                server.m_6846_().m_240416_(Component.m_237113_("<" + p.m_36316_().getName() + "> " + said), false);
            }
            return true;
        }
        String[] a = line.split(" ");
        Minecraft mc = Minecraft.m_91087_();
        switch (a[0]) {
            case "join" -> join(server, a);
            case "quit" -> quit(server, player(server, a[1]));
            case "op" -> {
                // Ops get level 2 here; the game's op list grants the server's
                // op-permission-level, which is 4 by default.
                player(server, a[1]).permissionLevel = 2;
                System.out.println("Made " + a[1] + " a server operator");
            }
            case "tp" -> {
                ServerPlayer p = player(server, a[1]);
                ServerLevel level = a.length > 5 ? server.m_129880_(ResourceKey.m_135785_(
                        net.minecraft.core.registries.Registries.f_256858_, new ResourceLocation(a[5]))) : p.m_284548_();
                if (level == null) throw new IllegalArgumentException("No dimension " + a[5]);
                p.m_8999_(level, num(a[2]), num(a[3]), num(a[4]), p.m_146908_(), p.m_146909_());
                System.out.println("Teleported " + a[1] + " to " + a[2] + ", " + a[3] + ", " + a[4] + " in " + level.m_46472_().m_135782_());
            }
            case "setblock" -> {
                Level level = clientLevel(server);
                level.setBlock(pos(a, 1), block(a[4]).m_49966_(), true);
                System.out.println("Changed the block at " + pos(a, 1) + " to " + a[4]);
            }
            case "break" -> breakBlock(player(server, a[1]), pos(a, 2));
            case "place" -> place(player(server, a[1]), pos(a, 2), block(a[5]));
            case "use" -> use(player(server, a[1]), pos(a, 2));
            case "take" -> {
                ServerPlayer p = player(server, a[1]);
                if (!(p.f_36096_ instanceof ChestMenu menu)) throw new IllegalStateException(a[1] + " has no container open");
                System.out.println(a[1] + " took " + menu.m_7648_(p, Integer.parseInt(a[2])) + " from slot " + a[2]);
            }
            case "hit" -> hit(player(server, a[1]), pos(a, 2));
            case "interact" -> interact(player(server, a[1]), pos(a, 2));
            case "fake" -> {
                ServerLevel level = clientLevel(server);
                FakePlayer f = new FakePlayer(level, new GameProfile(Player.offlineId(a[1]), a[1]));
                f.moveTo(null, num(a[2]), num(a[3]), num(a[4]), 0f, 0f);
                FAKE_PLAYERS.put(a[1], f);
                System.out.println("Fake player " + a[1] + " is at " + f.m_20183_() + " with UUID " + f.m_20148_());
            }
            case "players" -> {
                for (ServerPlayer p : server.m_6846_().m_11314_()) {
                    String name = p.m_36316_().getName();
                    PlayerTeam team = server.getScoreboard().getPlayersTeam(name);
                    Component prefix = team == null ? null : team.getPlayerPrefix();
                    System.out.println((prefix == null ? "" : prefix.getString()) + name + (team == null ? " (no team)" : " (team " + team.m_5758_() + ")"));
                }
            }
            case "hurt" -> {
                ServerPlayer p = player(server, a[1]);
                if (!MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(p, new DamageSource("generic")))) {
                    // The damage comes straight from the line and skips armour and any change a
                    // handler makes; the game's LivingHurtEvent carries an amount that handlers
                    // can alter before it applies.
                    p.setHealth(p.m_21223_() - Float.parseFloat(a[2]));
                }
                System.out.println(a[1] + " has " + p.m_21223_() + " health");
            }
            case "explode" -> explode(server, pos(a, 1), a.length > 4 ? player(server, a[4]) : null);
            case "ship" -> {
                ServerLevel level = clientLevel(server);
                VSGameUtilsKt.putShip(level, Long.parseLong(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]), Integer.parseInt(a[5]));
                System.out.println("Ship " + a[1] + " occupies chunks " + a[2] + "," + a[3] + " to " + a[4] + "," + a[5]);
            }
            case "tick" -> tick(server, Integer.parseInt(a[1]));
            case "client" -> {
                mc.playAs(player(server, a[1]));
                System.out.println("The client plays as " + a[1]);
            }
            case "map" -> {
                ServerPlayer p = mc.serverPlayer;
                if (p == null) throw new IllegalStateException("The client plays as nobody (use: client <name>)");
                mc.m_91152_(new GuiMap(p.m_20185_(), p.m_20189_(), 1.0));
                System.out.println("Opened the world map");
            }
            case "show" -> show(mc, a.length > 2 ? Integer.parseInt(a[1]) : -1, a.length > 2 ? Integer.parseInt(a[2]) : -1);
            case "click" -> click(mc, line.substring(6));
            case "type" -> {
                editBoxes(mc).get(Integer.parseInt(a[1]) - 1).m_94144_(line.split(" ", 3)[2]);
                System.out.println("Typed into box " + a[1]);
            }
            case "close" -> {
                if (mc.f_91080_ != null) mc.f_91080_.m_7379_();
                System.out.println(mc.f_91080_ == null ? "No screen open" : "Now showing " + mc.f_91080_.getTitle().getString());
            }
            case "save" -> {
                server.saveAll();
                System.out.println("Saved the world");
            }
            case "stop" -> {
                stop(server);
                return false;
            }
            default -> System.out.println("Unknown line: " + line);
        }
        return true;
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer p = server.m_6846_().getPlayerByName(name);
        if (p == null) p = FAKE_PLAYERS.get(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    /** The client player's level, else the overworld. */
    private static ServerLevel clientLevel(MinecraftServer server) {
        ServerPlayer p = Minecraft.m_91087_().serverPlayer;
        return p != null ? p.m_284548_() : server.m_129783_();
    }

    private static double num(String s) { return Double.parseDouble(s); }

    private static BlockPos pos(String[] a, int i) {
        return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    private static Block block(String id) {
        Block b = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(id));
        if (b == null) throw new IllegalArgumentException("Unknown block " + id);
        return b;
    }

    private static String name(BlockState state) {
        return String.valueOf(ForgeRegistries.BLOCKS.getKey(state.m_60734_()));
    }

    private static void join(MinecraftServer server, String[] a) {
        if (server.m_6846_().getPlayerByName(a[1]) != null) throw new IllegalStateException(a[1] + " is already online");
        ServerPlayer p = new ServerPlayer(server, server.m_129783_(), new GameProfile(Player.offlineId(a[1]), a[1]));
        // Without all three coordinates the player stands at 0.5, 64, 0.5, not at a saved position
        // or the world spawn as in the game.
        p.moveTo(null, a.length > 4 ? num(a[2]) : 0.5, a.length > 4 ? num(a[3]) : 64, a.length > 4 ? num(a[4]) : 0.5, 0f, 0f);
        server.m_129783_().addEntity(p);
        server.m_6846_().m_11314_().add(p);
        server.m_129927_().add(p.m_36316_());
        System.out.println(a[1] + " joined the game");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
    }

    private static void quit(MinecraftServer server, ServerPlayer p) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        if (Minecraft.m_91087_().serverPlayer == p) Minecraft.m_91087_().playAs(null);
        server.m_6846_().m_11314_().remove(p);
        p.m_9236_().removeEntity(p);
        System.out.println(p.m_36316_().getName() + " left the game");
    }

    private static void breakBlock(ServerPlayer p, BlockPos pos) {
        Level level = p.m_9236_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60713_(Blocks.AIR)) throw new IllegalStateException("There is no block at " + pos);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, p))) {
            System.out.println("Breaking " + name(state) + " at " + pos + " was canceled");
        } else {
            level.m_46961_(pos, true);
            System.out.println(p.m_36316_().getName() + " broke " + name(state) + " at " + pos);
        }
    }

    /** Placed first, then the event; a canceled placement is undone without the block noticing. */
    private static void place(ServerPlayer p, BlockPos pos, Block block) {
        Level level = p.m_9236_();
        BlockState old = level.m_8055_(pos);
        BlockState state = block.m_49966_();
        level.setBlock(pos, state, false);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, p))) {
            level.setBlock(pos, old, false);
            System.out.println("Placing " + name(state) + " at " + pos + " was canceled");
            return;
        }
        System.out.println(p.m_36316_().getName() + " placed " + name(state) + " at " + pos);
        block.m_6402_(level, pos, state, p, new ItemStack(ForgeRegistries.ITEMS.getValue(ForgeRegistries.BLOCKS.getKey(block)), 1));
    }

    private static void use(ServerPlayer p, BlockPos pos) {
        BlockState state = p.m_9236_().m_8055_(pos);
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, pos))) {
            System.out.println("Using " + name(state) + " at " + pos + " was canceled");
        } else if (p.m_9236_().m_7702_(pos) instanceof Container container) {
            System.out.println(p.m_36316_().getName() + " opened " + name(state) + " at " + pos);
            p.openMenu(new ChestMenu(p.nextContainerId(), container));
        } else {
            System.out.println(p.m_36316_().getName() + " used " + name(state) + " at " + pos);
        }
    }

    private static void hit(ServerPlayer p, BlockPos pos) {
        LivingEntity mob = mobAt(p, pos);
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(p, mob))) {
            System.out.println("Attacking the " + mob.m_7755_().getString() + " at " + pos + " was canceled");
        } else {
            // Health drops by exactly 1 and no LivingHurtEvent follows, whereas in the game a
            // landed attack deals the attacker's damage through hurting the mob, which posts that
            // event.
            mob.setHealth(mob.m_21223_() - 1);
            System.out.println(p.m_36316_().getName() + " hit the " + mob.m_7755_().getString() + " (health " + mob.m_21223_() + ")");
        }
    }

    private static void interact(ServerPlayer p, BlockPos pos) {
        LivingEntity mob = mobAt(p, pos);
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, mob))) {
            System.out.println("Using the " + mob.m_7755_().getString() + " at " + pos + " was canceled");
        } else {
            System.out.println(p.m_36316_().getName() + " used the " + mob.m_7755_().getString() + " at " + pos);
        }
    }

    /** The stand-in world puts a pig on the block when no mob stands there. */
    private static LivingEntity mobAt(ServerPlayer p, BlockPos pos) {
        LivingEntity mob = null;
        for (Entity e : p.m_9236_().entities()) {
            if (e instanceof LivingEntity l && !(e instanceof Player) && e.m_20183_().equals(pos)) mob = l;
        }
        if (mob == null) {
            mob = new Pig(p.m_9236_());
            mob.moveTo(null, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0f, 0f);
            p.m_9236_().addEntity(mob);
        }
        return mob;
    }

    /** Every block within 3 blocks of the centre is caught; the event may spare some. */
    private static void explode(MinecraftServer server, BlockPos c, ServerPlayer owner) {
        Level level = owner != null ? owner.m_9236_() : server.m_129783_();
        List<BlockPos> affected = new ArrayList<>();
        // The game's explosion picks blocks by casting rays whose strength is spent on blast
        // resistance; here every non-air block with x²+y²+z² ≤ 9 in the 7×7×7 cube is caught.
        for (int x = -3; x <= 3; x++) for (int y = -3; y <= 3; y++) for (int z = -3; z <= 3; z++) {
            BlockPos p = new BlockPos(c.getX() + x, c.getY() + y, c.getZ() + z);
            if (x * x + y * y + z * z <= 9 && !level.m_8055_(p).m_60713_(Blocks.AIR)) affected.add(p);
        }
        Entity tnt = owner == null ? null : new PrimedTnt(level, owner);
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, new Explosion(tnt), affected));
        List<String> destroyed = new ArrayList<>();
        for (BlockPos p : affected) {
            destroyed.add(name(level.m_8055_(p)) + " at " + p);
            level.m_46961_(p, true);
        }
        System.out.println("The explosion destroyed " + destroyed.size() + " blocks" + (destroyed.isEmpty() ? "" : ": " + destroyed));
    }

    private static List<EditBox> editBoxes(Minecraft mc) {
        List<EditBox> out = new ArrayList<>();
        if (mc.f_91080_ != null) {
            for (GuiEventListener l : mc.f_91080_.m_6702_()) if (l instanceof EditBox b && b.f_93624_) out.add(b);
        }
        return out;
    }

    private static void show(Minecraft mc, int mouseX, int mouseY) {
        if (mc.f_91080_ == null) {
            System.out.println("No screen open");
            return;
        }
        GuiGraphics g = mc.render(mouseX, mouseY);
        System.out.println("Screen: " + mc.f_91080_.getTitle().getString());
        int box = 0;
        for (GuiEventListener l : mc.f_91080_.m_6702_()) {
            if (!(l instanceof AbstractWidget w) || !w.f_93624_) continue;
            String label = w.m_6035_().getString();
            String kind = w instanceof EditBox b ? "box " + ++box + ": " + label + " = \"" + b.m_94155_() + "\""
                    : w instanceof CycleButton<?> c ? "cycle: " + c.getCaption().getString() + " = " + label
                    : "button: " + label;
            String tip = w.getTooltip() == null ? "" : " (" + w.getTooltip().getMessage().getString() + ")";
            System.out.println("  [" + kind + (w.f_93623_ ? "" : ", inactive") + "]" + tip);
        }
        for (String text : g.drawn) System.out.println("  " + text);
    }

    /** "label" presses the first button labelled exactly so, else the first whose label starts so; "label#n" the n-th labelled exactly so. */
    private static void click(Minecraft mc, String label) {
        String[] nth = label.matches(".+#\\d+") ? label.split("#(?=\\d+$)") : new String[] {label, "0"};
        List<AbstractWidget> exact = new ArrayList<>(), starting = new ArrayList<>();
        if (mc.f_91080_ != null) {
            for (GuiEventListener l : List.copyOf(mc.f_91080_.m_6702_())) {
                if (!(l instanceof AbstractWidget w) || w instanceof EditBox || !w.f_93623_ || !w.f_93624_) continue;
                String text = w.m_6035_().getString(), caption = w instanceof CycleButton<?> c ? c.getCaption().getString() : text;
                if (text.equals(nth[0]) || caption.equals(nth[0])) exact.add(w);
                else if (text.startsWith(nth[0]) || caption.startsWith(nth[0])) starting.add(w);
            }
        }
        int n = Integer.parseInt(nth[1]);
        AbstractWidget w = n > 0 ? (n <= exact.size() ? exact.get(n - 1) : null)
                : !exact.isEmpty() ? exact.get(0) : starting.isEmpty() ? null : starting.get(0);
        if (w == null) {
            System.out.println(n > 0 ? "No active button number " + n + " is labelled \"" + nth[0] + "\"" : "No active button starts with \"" + label + "\"");
            return;
        }
        System.out.println("Clicked " + w.m_6035_().getString());
        w.onClick();
    }
}
