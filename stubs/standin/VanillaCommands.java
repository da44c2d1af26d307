// Stand-in host for the kingdom mod: the few vanilla commands and the ":map" console verb the stand-in server offers.
package standin;

import java.util.UUID;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Registers simplified versions of several vanilla commands on the server's dispatcher, and parses
 * the ":map" verb. StandIn reaches the dispatcher through register and reaches the verb through
 * handleVerb. The commands act on the one host: they step its ticks, change its player's
 * permission, save it and stop it. create is shared with StandIn, which uses it to rebuild saved
 * entities.
 */
final class VanillaCommands {
    private static final int COORDINATE = 30_000_000;

    private VanillaCommands() {
    }

    /**
     * Only three entity names are known and any other gives null. Vanilla /summon accepts every
     * summonable entity type, with or without a namespace.
     */
    static Entity create(String type, Level level) {
        return switch (type) {
            case "villager" -> new Villager(level);
            case "pillager" -> new Pillager(level);
            case "zombie" -> new Zombie(level);
            default -> null;
        };
    }

    private static int coordinate(CommandContext<CommandSourceStack> ctx, String name) {
        return IntegerArgumentType.getInteger(ctx, name);
    }

    private static Entity entity(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        try {
            Entity entity = ctx.getSource().getLevel().getEntity(UUID.fromString(StringArgumentType.getString(ctx, "uuid")));
            if (entity != null) {
                return entity;
            }
        } catch (IllegalArgumentException e) {
            // not a UUID: reported as no entity
        }
        throw new CommandSyntaxException("No entity was found");
    }

    static void register(CommandDispatcher<CommandSourceStack> dispatcher, StandIn host) {
        // Coordinates here are whole numbers only, and the entity is placed at the block centre in
        // x and z. Vanilla also takes decimal and relative coordinates. The optional profession
        // and level take the place of vanilla's NBT argument. Without them, a villager gets "none"
        // at level 1.
        dispatcher.register(Commands.literal("summon").requires(s -> s.hasPermission(2))
                .then(Commands.argument("entity", StringArgumentType.word())
                        .then(Commands.argument("x", IntegerArgumentType.integer(-COORDINATE, COORDINATE))
                                .then(Commands.argument("y", IntegerArgumentType.integer(-64, 319))
                                        .then(Commands.argument("z", IntegerArgumentType.integer(-COORDINATE, COORDINATE))
                                                .executes(ctx -> summon(ctx, "none", 1))
                                                .then(Commands.argument("profession", StringArgumentType.word())
                                                        .executes(ctx -> summon(ctx, StringArgumentType.getString(ctx, "profession"), 1))
                                                        .then(Commands.argument("level", IntegerArgumentType.integer(1, 5))
                                                                .executes(ctx -> summon(ctx, StringArgumentType.getString(ctx, "profession"),
                                                                        IntegerArgumentType.getInteger(ctx, "level"))))))))));
        // /kill takes one entity UUID in place of vanilla's target selector. A living target is
        // hurt for Float.MAX_VALUE from a source with no entity, and any other target is removed.
        dispatcher.register(Commands.literal("kill").requires(s -> s.hasPermission(2))
                .then(Commands.argument("uuid", StringArgumentType.string()).executes(ctx -> {
                    Entity target = entity(ctx);
                    if (target instanceof LivingEntity living) {
                        living.hurt(new DamageSource(null), Float.MAX_VALUE);
                    } else {
                        target.level().removeEntity(target);
                    }
                    ctx.getSource().sendSuccess(() -> Component.literal("Killed " + target.getName().getString()), true);
                    return 1;
                })));
        // The damage always counts as an attack by the local player, whoever runs the command. The
        // amount is a whole number from 0 to 1,000,000, where vanilla takes a decimal amount and
        // an optional damage type and source.
        dispatcher.register(Commands.literal("damage").requires(s -> s.hasPermission(2))
                .then(Commands.argument("uuid", StringArgumentType.string())
                        .then(Commands.argument("amount", IntegerArgumentType.integer(0, 1_000_000)).executes(ctx -> {
                            Entity target = entity(ctx);
                            int amount = IntegerArgumentType.getInteger(ctx, "amount");
                            Player attacker = host.player();
                            target.hurt(attacker.damageSources().playerAttack(attacker), amount);
                            ctx.getSource().sendSuccess(() -> Component.literal("Applied " + amount + " damage to "
                                    + target.getName().getString()), true);
                            return 1;
                        }))));
        // All the requested server and client ticks run before the command returns. Vanilla steps
        // them on the running game's clock while the game is frozen.
        dispatcher.register(Commands.literal("tick").requires(s -> s.hasPermission(3))
                .then(Commands.literal("step")
                        .then(Commands.argument("ticks", IntegerArgumentType.integer(1, 1_000_000)).executes(ctx -> {
                            int ticks = IntegerArgumentType.getInteger(ctx, "ticks");
                            host.tick(ticks);
                            ctx.getSource().sendSuccess(() -> Component.literal("Stepped " + ticks + " ticks"), true);
                            return 1;
                        }))));
        // Only the command's own player is moved, to a block centre in x and z. A console source
        // has no player and fails. Vanilla also takes targets and decimal or relative positions.
        dispatcher.register(Commands.literal("tp").requires(s -> s.hasPermission(2))
                .then(Commands.argument("x", IntegerArgumentType.integer(-COORDINATE, COORDINATE))
                        .then(Commands.argument("y", IntegerArgumentType.integer(-64, 319))
                                .then(Commands.argument("z", IntegerArgumentType.integer(-COORDINATE, COORDINATE)).executes(ctx -> {
                                    Entity target = ctx.getSource().getPlayerOrException();
                                    target.setPos(coordinate(ctx, "x") + 0.5, coordinate(ctx, "y"), coordinate(ctx, "z") + 0.5);
                                    ctx.getSource().sendSuccess(() -> Component.literal("Teleported " + target.getName().getString()
                                            + " to " + target.blockPosition().toShortString()), true);
                                    return 1;
                                })))));
        dispatcher.register(Commands.literal("setblock").requires(s -> s.hasPermission(2))
                .then(Commands.argument("x", IntegerArgumentType.integer(-COORDINATE, COORDINATE))
                        .then(Commands.argument("y", IntegerArgumentType.integer(-64, 319))
                                .then(Commands.argument("z", IntegerArgumentType.integer(-COORDINATE, COORDINATE))
                                        .then(Commands.argument("block", StringArgumentType.word()).executes(ctx -> {
                                            Block block = Blocks.byName(StringArgumentType.getString(ctx, "block"));
                                            if (block == null) {
                                                throw new CommandSyntaxException("Unknown block type");
                                            }
                                            BlockPos pos = new BlockPos(coordinate(ctx, "x"), coordinate(ctx, "y"), coordinate(ctx, "z"));
                                            if (!ctx.getSource().getLevel().setBlock(pos, block.defaultBlockState(), 3)) {
                                                throw new CommandSyntaxException("Could not set the block");
                                            }
                                            ctx.getSource().sendSuccess(() -> Component.literal("Changed the block at "
                                                    + pos.toShortString()), true);
                                            return 1;
                                        }))))));
        // /op and /deop only accept the local player's name and set its permission to 4 or 0. No
        // operator list is kept, unlike vanilla.
        dispatcher.register(Commands.literal("op").requires(s -> s.hasPermission(3))
                .then(Commands.argument("player", StringArgumentType.word()).executes(ctx -> setOperator(ctx, host, 4))));
        dispatcher.register(Commands.literal("deop").requires(s -> s.hasPermission(3))
                .then(Commands.argument("player", StringArgumentType.word()).executes(ctx -> setOperator(ctx, host, 0))));
        dispatcher.register(Commands.literal("save-all").requires(s -> s.hasPermission(4)).executes(ctx -> {
            host.saveAll();
            ctx.getSource().sendSuccess(() -> Component.literal("Saved the game"), true);
            return 1;
        }));
        dispatcher.register(Commands.literal("stop").requires(s -> s.hasPermission(4)).executes(ctx -> {
            host.stop();
            return 1;
        }));
    }

    private static int summon(CommandContext<CommandSourceStack> ctx, String profession, int villagerLevel)
            throws CommandSyntaxException {
        ServerLevel level = ctx.getSource().getLevel();
        Entity entity = create(StringArgumentType.getString(ctx, "entity"), level);
        if (entity == null) {
            throw new CommandSyntaxException("Can't summon that entity");
        }
        if (entity instanceof Villager villager) {
            VillagerProfession kind = VillagerProfession.byName(profession);
            if (kind == null) {
                throw new CommandSyntaxException("Unknown profession " + profession);
            }
            villager.setVillagerData(new VillagerData(kind, villagerLevel));
        }
        entity.setPos(coordinate(ctx, "x") + 0.5, coordinate(ctx, "y"), coordinate(ctx, "z") + 0.5);
        level.addFreshEntity(entity);
        ctx.getSource().sendSuccess(() -> Component.literal("Summoned new " + entity.getName().getString() + " "
                + entity.getUUID()), true);
        return 1;
    }

    private static int setOperator(CommandContext<CommandSourceStack> ctx, StandIn host, int level)
            throws CommandSyntaxException {
        String name = StringArgumentType.getString(ctx, "player");
        if (!name.equals(StandIn.PLAYER_NAME)) {
            throw new CommandSyntaxException("No player was found");
        }
        host.setPlayerPermission(level);
        ctx.getSource().sendSuccess(() -> Component.literal(level > 0 ? "Made " + name + " a server operator"
                : "Made " + name + " no longer a server operator"), true);
        return 1;
    }

    /** ":map <x> <z> <radius>": a top-down map of the top blocks, with entities drawn over them. */
    static boolean handleVerb(StandIn host, String line) {
        String[] words = line.substring(1).split(" ");
        if (!words[0].equals("map") || words.length != 4) {
            return false;
        }
        int cx = Integer.parseInt(words[1]);
        int cz = Integer.parseInt(words[2]);
        int radius = Math.min(Integer.parseInt(words[3]), 100);
        ServerLevel level = host.server().overworld();
        char[][] rows = new char[radius * 2 + 1][radius * 2 + 1];
        for (int dz = -radius; dz <= radius; dz++) {
            for (int dx = -radius; dx <= radius; dx++) {
                int x = cx + dx;
                int z = cz + dz;
                int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                char c = level.getBlockState(new BlockPos(x, y, z)).getBlock().getMapChar();
                for (int up = y + 1; up <= y + 3; up++) {
                    char above = level.getBlockState(new BlockPos(x, up, z)).getBlock().getMapChar();
                    c = above != '.' ? above : c;
                }
                rows[dz + radius][dx + radius] = c;
            }
        }
        for (Entity entity : level.getAllEntities()) {
            int dx = entity.blockPosition().getX() - cx + radius;
            int dz = entity.blockPosition().getZ() - cz + radius;
            if (dx >= 0 && dz >= 0 && dx < rows.length && dz < rows.length) {
                rows[dz][dx] = entity instanceof Player ? 'P' : entity instanceof Monster ? 'M'
                        : entity.getCustomName() != null ? 'S' : 'v';
            }
        }
        Console.print("Map " + (cx - radius) + ".." + (cx + radius) + " x " + (cz - radius) + ".." + (cz + radius)
                + " (north up; P player, v villager, S named villager, M monster)");
        for (char[] row : rows) {
            Console.print(new String(row));
        }
        return true;
    }
}
