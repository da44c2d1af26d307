// Stand-in host for the kingdom mod: loads the mod as NeoForge would, runs an integrated server with one local
// player, and runs console lines ("/..." as the player, other lines as the server console).
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import kingdom.ModMain;
import kingdom.client.ModClient;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import org.apache.logging.log4j.LogManager;

/**
 * Hosts the mod and an integrated server with one local player inside one process. loadMod builds
 * the mod bus and posts the setup and registration events once. The constructor starts the server,
 * loads level.dat, posts ServerStartedEvent and joins the player with a client. After that,
 * console lines drive everything through run, with tick, saveAll and stop reached from the
 * commands.
 */
public final class StandIn {
    public static final String PLAYER_NAME = "Dev";

    /** The client side of single player, when one runs in this process. */
    public interface Client {
        Player player();

        void execute(Runnable task);

        void tick();

        /** Handles a client verb (":key G", ":frame", ":click ..."); false when the line is none of them. */
        boolean handle(String line);

        /** The local player leaves the world (the client's player and level are cleared). */
        void leave();
    }

    private static IEventBus modBus;
    private static StandIn current;

    private final MinecraftServer server;
    private final ServerPlayer player;
    private int playerPermission = 4;
    private boolean running = true;
    private Client client;

    /** Loads the mod once per process, as NeoForge does at game start. */
    public static synchronized IEventBus loadMod(Path configFolder) {
        if (modBus == null) {
            modBus = BusBuilder.builder().build();
            // ModClient and client setup run in the same process as common setup, as on a physical
            // client, so client-only handlers are always registered.
            new ModMain(modBus, new ModContainer(ModMain.MODID, configFolder));
            new ModClient(modBus);
            modBus.post(new FMLCommonSetupEvent());
            modBus.post(new FMLClientSetupEvent());
            modBus.post(new RegisterPayloadHandlersEvent());
            modBus.post(new RegisterKeyMappingsEvent(Minecraft.getInstance().options));
        }
        return modBus;
    }

    public static StandIn current() {
        return current;
    }

    /** Starts a server on the world in runFolder/world (loading what was saved there) and joins the local player. */
    public static StandIn start(Path runFolder) {
        loadMod(runFolder.resolve("config"));
        return new StandIn(runFolder.resolve("world"));
    }

    private StandIn(Path worldFolder) {
        current = this;
        server = new MinecraftServer(worldFolder);
        VanillaCommands.register(server.getCommands(), this);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands()));
        loadWorld();
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        ServerLevel level = server.overworld();
        player = new ServerPlayer(level, PLAYER_NAME);
        player.setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes()));
        // The player joins at the top of column 0, 0 rather than at a world spawn point.
        player.setPos(0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0.5);
        server.getPlayerList().getPlayers().add(player);
        level.addFreshEntity(player);
        Console.print(PLAYER_NAME + " joined the game");
        client = new ClientStandIn(player);
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player() {
        return player;
    }

    public Client client() {
        return client;
    }

    public boolean isRunning() {
        return running;
    }

    public void setPlayerPermission(int level) {
        playerPermission = level;
    }

    /** Runs one console line and returns what it printed. */
    public String run(String line) {
        line = line.strip();
        if (line.isEmpty() || !running) {
            return Console.drain();
        }
        if (line.startsWith(":")) {
            if ((client == null || !client.handle(line)) && !VanillaCommands.handleVerb(this, line)) {
                Console.print("[error] Unknown verb: " + line);
            }
            return Console.drain();
        }
        // Lines starting with "/" run as the player, with its current permission (4 until /deop).
        // Other lines run as the console at level 4.
        CommandSourceStack source = line.startsWith("/")
                ? new CommandSourceStack(server, player.serverLevel(), player, playerPermission)
                : new CommandSourceStack(server, server.overworld(), null, 4);
        try {
            server.getCommands().execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            Console.print("[error] " + e.getMessage());
        } catch (RuntimeException e) {
            LogManager.getLogger().error("Command exception: {}", line, e);
            Console.print("[error] An unexpected error occurred trying to execute that command: " + e);
        }
        return Console.drain();
    }

    /** Runs server ticks, each followed by a client tick when a client runs. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks && running; i++) {
            server.tickServer();
            if (client != null) {
                client.tick();
            }
        }
    }

    public void saveAll() {
        for (ServerLevel level : server.getAllLevels()) {
            level.getDataStorage().save();
        }
        saveWorld();
    }

    /** Saves and stops the server; the player leaves. */
    public void stop() {
        if (running) {
            saveAll();
            running = false;
            server.getPlayerList().getPlayers().clear();
            if (client != null) {
                client.leave();
            }
            Console.print("Stopping the server");
        }
    }

    private Path levelFile() {
        return server.getWorldFolder().resolve("level.dat");
    }

    /**
     * Only game time, tick count, changed blocks and some fields of non-player entities are
     * written. These fields are type, UUID, position, rounded health, the baby flag and villager
     * profession and level. That is far less than a vanilla level save holds, and the player is
     * not saved.
     */
    private void saveWorld() {
        ServerLevel level = server.overworld();
        CompoundTag root = new CompoundTag();
        root.putLong("GameTime", level.getGameTime());
        root.putInt("TickCount", server.getTickCount());
        ListTag blocks = new ListTag();
        level.getChangedBlocks().forEach((pos, state) -> {
            CompoundTag block = new CompoundTag();
            block.putInt("X", pos.getX());
            block.putInt("Y", pos.getY());
            block.putInt("Z", pos.getZ());
            block.putString("Block", state.getBlock().getName());
            blocks.add(block);
        });
        root.put("Blocks", blocks);
        ListTag entities = new ListTag();
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof Player) {
                continue;
            }
            CompoundTag tag = new CompoundTag();
            tag.putString("Type", entity.getTypeName());
            tag.putUUID("UUID", entity.getUUID());
            tag.putString("Pos", entity.getX() + " " + entity.getY() + " " + entity.getZ());
            if (entity instanceof LivingEntity living) {
                tag.putInt("Health", Math.round(living.getHealth()));
                tag.putBoolean("Baby", living.isBaby());
            }
            if (entity instanceof Villager villager) {
                tag.putString("Profession", villager.getVillagerData().getProfession().name());
                tag.putInt("Level", villager.getVillagerData().getLevel());
            }
            entities.add(tag);
        }
        root.put("Entities", entities);
        try {
            Files.createDirectories(server.getWorldFolder());
            NbtIo.write(root, levelFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void loadWorld() {
        CompoundTag root;
        try {
            root = NbtIo.read(levelFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (root == null) {
            return;
        }
        ServerLevel level = server.overworld();
        level.setGameTime(root.getLong("GameTime"));
        server.setTickCount(root.getInt("TickCount"));
        ListTag blocks = root.getList("Blocks", 10);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag block = blocks.getCompound(i);
            BlockState state = Blocks.byName(block.getString("Block")).defaultBlockState();
            level.setBlock(new BlockPos(block.getInt("X"), block.getInt("Y"), block.getInt("Z")), state, 3);
        }
        ListTag entities = root.getList("Entities", 10);
        for (int i = 0; i < entities.size(); i++) {
            CompoundTag tag = entities.getCompound(i);
            Entity entity = VanillaCommands.create(tag.getString("Type"), level);
            entity.setUUID(tag.getUUID("UUID"));
            String[] pos = tag.getString("Pos").split(" ");
            entity.setPos(Double.parseDouble(pos[0]), Double.parseDouble(pos[1]), Double.parseDouble(pos[2]));
            if (entity instanceof LivingEntity living) {
                living.setHealth(tag.getInt("Health"));
                living.setBaby(tag.getBoolean("Baby"));
            }
            if (entity instanceof Villager villager) {
                villager.setVillagerData(new VillagerData(VillagerProfession.byName(tag.getString("Profession")), tag.getInt("Level")));
            }
            level.addFreshEntity(entity);
        }
    }

}
