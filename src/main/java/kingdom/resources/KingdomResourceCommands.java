/*
 * Registers an operator-only /kingdomresources command tree that lists resource types, prints a
 * kingdom's stockpile, runs cycles for one or every kingdom, edits single amounts, clears the
 * stockpile and makes the next cycle due. Each kingdom subcommand resolves its target through
 * findKingdom, which reports a miss itself, then delegates to the Kingdom object or
 * KingdomResourceManager and answers in chat. Handlers return 1 on success and 0 on failure as the
 * command result. Handlers that change a kingdom directly follow up with KingdomManager.markDirty
 * so the change is flagged on the server.
 */
package kingdom.resources;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Operator commands for inspecting and managing kingdom resources.
 */
public final class KingdomResourceCommands {
    private KingdomResourceCommands() {
    }

    /**
     * The kingdom name is always the last argument and uses greedyString, so names containing
     * spaces work; any argument after it would be swallowed by the name. LEVEL_GAMEMASTERS limits
     * the whole tree to operators.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("kingdomresources")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("types")
                        .executes(context -> showTypes(context.getSource())))
                .then(Commands.literal("status")
                        .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                .executes(context -> showStatus(context.getSource(),
                                        StringArgumentType.getString(context, "kingdom")))))
                .then(Commands.literal("cycle")
                        .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                .executes(context -> runCycle(context.getSource(),
                                        StringArgumentType.getString(context, "kingdom")))))
                .then(Commands.literal("cycleall")
                        .executes(context -> runAll(context.getSource())))
                .then(Commands.literal("add").then(resourceAmountKingdom(EditAction.ADD)))
                .then(Commands.literal("remove").then(resourceAmountKingdom(EditAction.REMOVE)))
                .then(Commands.literal("set").then(resourceAmountKingdom(EditAction.SET)))
                .then(Commands.literal("reset")
                        .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                .executes(context -> reset(context.getSource(),
                                        StringArgumentType.getString(context, "kingdom")))))
                .then(Commands.literal("reschedule")
                        .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                .executes(context -> reschedule(context.getSource(),
                                        StringArgumentType.getString(context, "kingdom"))))));
    }

    /**
     * Shared branch for add, remove and set: resource keyword, amount, then kingdom name.
     * Brigadier rejects amounts outside 0 to 1,000,000 before edit runs.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> resourceAmountKingdom(EditAction action) {
        return Commands.argument("resource", StringArgumentType.word())
                .then(Commands.argument("amount", IntegerArgumentType.integer(0, 1_000_000))
                        .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                .executes(context -> edit(context.getSource(),
                                        StringArgumentType.getString(context, "resource"),
                                        IntegerArgumentType.getInteger(context, "amount"),
                                        StringArgumentType.getString(context, "kingdom"),
                                        action))));
    }

    /**
     * Lists each resource's lower-cased constant name, the keyword form used as the resource
     * argument, beside its display name. The false flag on sendSuccess keeps replies from being
     * broadcast to other operators.
     */
    private static int showTypes(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("===== Kingdom Resources =====")
                .withStyle(ChatFormatting.GOLD), false);
        for (KingdomResourceType type : KingdomResourceType.values()) {
            sendLine(source, type.name().toLowerCase() + " - " + type.getDisplayName());
        }
        return 1;
    }

    /**
     * Capacity is computed live from current population and buildings, while the delta shown is
     * the value stored by the last completed cycle, so the two can describe different moments.
     */
    private static int showStatus(CommandSourceStack source, String name) {
        Kingdom kingdom = findKingdom(source, name);
        if (kingdom == null) {
            return 0;
        }

        source.sendSuccess(() -> Component.literal("===== " + kingdom.getName() + " Resources =====")
                .withStyle(ChatFormatting.GOLD), false);
        for (KingdomResourceType type : KingdomResourceType.values()) {
            int amount = kingdom.getResourceAmount(type);
            int capacity = KingdomResourceManager.calculateStorageCapacity(kingdom, type);
            int delta = kingdom.getLastResourceDelta(type);
            sendLine(source, type.getDisplayName()
                    + ": " + amount + "/" + capacity
                    + " | Last cycle: " + signed(delta));
        }
        int supply = KingdomResourceManager.calculateSupplyScore(kingdom);
        sendLine(source, "Supply score: " + supply + "/100 | Military readiness modifier: "
                + signed(KingdomResourceManager.getMilitaryReadinessModifier(kingdom)));
        sendLine(source, "Shortages: food=" + kingdom.hasFoodShortage()
                + ", construction=" + kingdom.hasConstructionMaterialShortage()
                + ", military=" + kingdom.hasMilitarySupplyShortage());
        sendLine(source, "Cycles: " + kingdom.getResourceCycleCount()
                + " | Next cycle: " + kingdom.getNextResourceCycleGameTime());
        return 1;
    }

    /**
     * The overworld's game time is the base from which the cycle schedules the next one; a failed
     * result's message is relayed as a command failure.
     */
    private static int runCycle(CommandSourceStack source, String name) {
        Kingdom kingdom = findKingdom(source, name);
        if (kingdom == null) {
            return 0;
        }
        KingdomResourceCycleResult result = KingdomResourceManager.runResourceCycle(
                source.getServer(),
                kingdom,
                source.getServer().overworld().getGameTime());
        if (!result.success()) {
            source.sendFailure(Component.literal(result.message()));
            return 0;
        }
        source.sendSuccess(() -> Component.literal(result.message())
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int runAll(CommandSourceStack source) {
        int processed = KingdomResourceManager.runAll(source.getServer());
        source.sendSuccess(() -> Component.literal(
                "Ran resource cycles for " + processed + " kingdom(s).")
                .withStyle(ChatFormatting.GREEN), false);
        // With no kingdoms the success text still reports 0 kingdoms, but the command result is 0.
        return processed > 0 ? 1 : 0;
    }

    /**
     * Validates the resource keyword before looking up the kingdom, so an unknown resource is
     * reported even when the kingdom name is also wrong.
     */
    private static int edit(CommandSourceStack source,
                            String resourceName,
                            int amount,
                            String kingdomName,
                            EditAction action) {
        KingdomResourceType type = KingdomResourceType.fromName(resourceName);
        if (type == null) {
            source.sendFailure(Component.literal("Unknown resource: " + resourceName));
            return 0;
        }
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }
        int before = kingdom.getResourceAmount(type);
        switch (action) {
            // ADD writes before plus amount straight through setResourceAmount, without consulting
            // the storage capacity used by cycles.
            case ADD -> kingdom.setResourceAmount(type, before + amount);
            // REMOVE goes through consumeResource, the same call cycles use to draw stock.
            case REMOVE -> kingdom.consumeResource(type, amount);
            case SET -> kingdom.setResourceAmount(type, amount);
        }
        // The after value is read back from the kingdom rather than computed, so the reply shows
        // what the kingdom actually holds after the change.
        KingdomManager.markDirty(source.getServer());
        int after = kingdom.getResourceAmount(type);
        source.sendSuccess(() -> Component.literal(type.getDisplayName()
                + " changed from " + before + " to " + after
                + " for " + kingdom.getName() + ".")
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * Clearing is delegated to the kingdom's resetResourceState via the manager; the reply does
     * not list what was cleared.
     */
    private static int reset(CommandSourceStack source, String name) {
        Kingdom kingdom = findKingdom(source, name);
        if (kingdom == null) {
            return 0;
        }
        KingdomResourceManager.resetStockpile(kingdom);
        KingdomManager.markDirty(source.getServer());
        source.sendSuccess(() -> Component.literal(
                "Reset the strategic stockpile for " + kingdom.getName() + ".")
                .withStyle(ChatFormatting.YELLOW), false);
        return 1;
    }

    private static int reschedule(CommandSourceStack source, String name) {
        Kingdom kingdom = findKingdom(source, name);
        if (kingdom == null) {
            return 0;
        }
        // A scheduled time of 0 is the earliest game time, which the reply reports as the next
        // cycle being due; the tick handler's clock is reset in the same step.
        kingdom.scheduleResourceCycle(0L);
        KingdomResourceTickHandler.resetClock();
        KingdomManager.markDirty(source.getServer());
        source.sendSuccess(() -> Component.literal(
                "The next resource cycle is now due for " + kingdom.getName() + ".")
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    /**
     * A null name becomes an empty string and surrounding spaces are trimmed before lookup. On a
     * miss this sends the failure message itself, echoing the untrimmed name, so callers only need
     * to return 0.
     */
    private static Kingdom findKingdom(CommandSourceStack source, String name) {
        Kingdom kingdom = KingdomManager.findKingdomByName(
                source.getServer(),
                name == null ? "" : name.trim());
        if (kingdom == null) {
            source.sendFailure(Component.literal("Kingdom not found: " + name));
        }
        return kingdom;
    }

    /**
     * Positive values gain a plus sign, others print as is: 5 gives "+5", 0 gives "0", -3 gives
     * "-3".
     */
    private static String signed(int value) {
        return value > 0 ? "+" + value : Integer.toString(value);
    }

    private static void sendLine(CommandSourceStack source, String text) {
        source.sendSuccess(() -> Component.literal(text), false);
    }

    /**
     * Selects how edit applies the amount argument to the chosen resource.
     */
    private enum EditAction {
        ADD,
        REMOVE,
        SET
    }
}
