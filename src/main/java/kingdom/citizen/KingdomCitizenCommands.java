/*
 * Registers the /kingdomjobs command tree for viewing and adjusting a kingdom's civilian
 * workforce. The roles, status and list branches are open to any sender, while rebalance and
 * assign require gamemaster permission. Status compares live role counts from KingdomJobManager
 * with desired counts from KingdomWorkforcePlan. Rebalance and assign go through
 * KingdomCitizenManager, which marks the data dirty when it changes. Each handler resolves the
 * kingdom first and returns 0 when it is missing, after findKingdom has already reported the
 * failure.
 */
package kingdom.citizen;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class KingdomCitizenCommands {
    /**
     * Caps the list output; any citizens past this count are summarized as a single line.
     */
    private static final int MAX_LISTED_CITIZENS = 25;

    private KingdomCitizenCommands() {
    }

    /**
     * A greedy argument swallows the rest of the line, so the kingdom name comes last and assign
     * takes citizen and role before it.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("kingdomjobs")
                        .then(Commands.literal("roles")
                                .executes(context -> showRoles(context.getSource())))
                        .then(Commands.literal("status")
                                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                        .executes(context -> showStatus(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "kingdom")
                                        ))))
                        .then(Commands.literal("list")
                                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                        .executes(context -> listCitizens(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "kingdom")
                                        ))))
                        .then(Commands.literal("rebalance")
                                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                        .executes(context -> rebalance(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "kingdom")
                                        ))))
                        .then(Commands.literal("assign")
                                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .then(Commands.argument("citizen", StringArgumentType.word())
                                        .then(Commands.argument("role", StringArgumentType.word())
                                                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                                        .executes(context -> assignRole(
                                                                context.getSource(),
                                                                StringArgumentType.getString(context, "citizen"),
                                                                StringArgumentType.getString(context, "role"),
                                                                StringArgumentType.getString(context, "kingdom")
                                                        ))))))
        );
    }

    /**
     * Fixed text, not generated from KingdomCitizenRole, so a new civilian role has to be added to
     * this string as well.
     */
    private static int showRoles(CommandSourceStack source) {
        source.sendSuccess(
                () -> Component.literal("Civilian roles: farmer, builder, blacksmith, merchant, healer, scholar, worker")
                        .withStyle(ChatFormatting.GOLD),
                false
        );
        return 1;
    }

    private static int showStatus(CommandSourceStack source, String kingdomName) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }

        KingdomWorkforcePlan plan = KingdomWorkforcePlan.calculate(kingdom);
        Map<KingdomCitizenRole, Integer> current = KingdomJobManager.countRoles(kingdom);
        source.sendSuccess(
                () -> Component.literal("===== " + kingdom.getName() + " Workforce =====")
                        .withStyle(ChatFormatting.GOLD),
                false
        );
        sendLine(source, "Population: " + kingdom.getPopulation());
        sendLine(source, "Assignment cycles: " + kingdom.getCitizenAssignmentCount());
        sendLine(source, "Next assignment game time: " + kingdom.getNextCitizenAssignmentGameTime());
        // Only UNASSIGNED is skipped; ruler, commander and guard are still printed as actual over
        // desired.
        for (KingdomCitizenRole role : KingdomCitizenRole.values()) {
            if (role == KingdomCitizenRole.UNASSIGNED) {
                continue;
            }
            // Roles with no citizens may be absent from the count map, so they default to 0.
            int actual = current.getOrDefault(role, 0);
            int desired = plan.desiredCount(role);
            sendLine(source, role.getDisplayName() + ": " + actual + " / desired " + desired);
        }
        return 1;
    }

    private static int listCitizens(CommandSourceStack source, String kingdomName) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }

        // Copied into a list and sorted by UUID string, so the order is the same between calls.
        List<Map.Entry<UUID, KingdomCitizenRole>> entries = new ArrayList<>(kingdom.getCitizenRoles().entrySet());
        entries.sort(Comparator.comparing(entry -> entry.getKey().toString()));
        // For example, 40 citizens print the first 25 and then "...and 15 more"; 10 citizens all
        // print with no tail line.
        int limit = Math.min(MAX_LISTED_CITIZENS, entries.size());
        for (int index = 0; index < limit; index++) {
            Map.Entry<UUID, KingdomCitizenRole> entry = entries.get(index);
            sendLine(source, entry.getKey() + " — " + entry.getValue().getDisplayName());
        }
        if (entries.size() > limit) {
            sendLine(source, "...and " + (entries.size() - limit) + " more citizen(s).");
        }
        return 1;
    }

    private static int rebalance(CommandSourceStack source, String kingdomName) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }

        // Besides reassigning roles, this records an assignment cycle and reschedules the next
        // automatic one.
        int changes = KingdomCitizenManager.rebalance(source.getServer(), kingdom);
        // Broadcast to operators (true) because state changes; gray when nothing changed, yet the
        // command still returns 1.
        source.sendSuccess(
                () -> Component.literal("Rebalanced " + changes + " citizen role assignment(s) in "
                        + kingdom.getName() + ".").withStyle(changes > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY),
                true
        );
        return 1;
    }

    private static int assignRole(
            CommandSourceStack source,
            String citizenValue,
            String roleValue,
            String kingdomName
    ) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }

        UUID citizenId;
        try {
            // Malformed UUID text fails here with its own message.
            citizenId = UUID.fromString(citizenValue);
        } catch (IllegalArgumentException exception) {
            source.sendFailure(Component.literal("Invalid citizen UUID."));
            return 0;
        }

        // An unknown role name maps to UNASSIGNED, which is not civilian, so it is rejected by the
        // check below rather than by a parse error.
        KingdomCitizenRole role = KingdomCitizenRole.fromName(roleValue);
        if (!role.isCivilianRole()) {
            source.sendFailure(Component.literal("That role cannot be manually assigned. Use a civilian role."));
            return 0;
        }

        // False when the citizen is not a villager of this kingdom, is its king, a general or a
        // soldier, or when setCitizenRole reports no change.
        boolean changed = KingdomCitizenManager.setRole(source.getServer(), kingdom, citizenId, role);
        if (!changed) {
            source.sendFailure(Component.literal("The role was not changed. Confirm that the UUID belongs to a civilian in this kingdom."));
            return 0;
        }

        source.sendSuccess(
                () -> Component.literal("Assigned " + citizenId + " as "
                        + role.getDisplayName() + " in " + kingdom.getName() + ".")
                        .withStyle(ChatFormatting.GREEN),
                true
        );
        return 1;
    }

    private static Kingdom findKingdom(CommandSourceStack source, String kingdomName) {
        Kingdom kingdom = KingdomManager.findKingdomByName(source.getServer(), kingdomName);
        if (kingdom == null) {
            source.sendFailure(Component.literal("Kingdom not found."));
        }
        return kingdom;
    }

    private static void sendLine(CommandSourceStack source, String text) {
        source.sendSuccess(() -> Component.literal(text), false);
    }
}
