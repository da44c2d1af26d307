/*
 * Brings a saved kingdom tag tree up to the current schema version by running one in-place upgrade
 * step per version, from the stored "DataVersion" (0 when absent) up to 14. migrate is the only
 * entry point. It picks the step for the current version, writes the new version number after each
 * step, and adds up the per-step change counts and messages into a KingdomMigrationReport. Each
 * step works on the shared "Kingdoms" list, recreating it empty when missing and otherwise filling
 * in or repairing per-kingdom keys. Steps rely on earlier ones, so they must run in version order;
 * for example, step 7→8 reads the ConstructionProjects list created in step 5→6. The private
 * helpers at the bottom add defaults, sync flags and rebuild lists, and each returns how many
 * writes it made.
 */
package kingdom.data;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kingdom.ai.KingdomAiPersonality;
import kingdom.citizen.KingdomCitizenRole;
import kingdom.world.KingdomBuildingType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Converts persisted kingdom data between explicit schema versions.
 *
 * <p>Data without a version field is treated as version 0 and is upgraded
 * step by step to the current version.</p>
 */
public final class KingdomDataMigrator {
    /**
     * Root key that holds the schema version as an int tag; it is read by readStoredVersion and
     * rewritten after every migration step.
     */
    public static final String DATA_VERSION_KEY = "DataVersion";
    /**
     * Target version of the migration loop. Every version below it needs a matching case in
     * migrate's switch, because each case moves data exactly one version forward.
     */
    public static final int CURRENT_DATA_VERSION = 14;

    /**
     * Not meant to be instantiated, because every member is static.
     */
    private KingdomDataMigrator() {
    }

    /**
     * Mutates root in place and returns a report of the starting version, final version, total
     * change count and step messages. The change count includes one extra write per step for the
     * version key, so data stored at version 12 gets two steps plus two version writes added to
     * whatever the steps themselves changed. Data already at version 14 runs no step.
     */
    public static KingdomMigrationReport migrate(CompoundTag root) {
        // A null root is rejected before any work, so the caller always gets either a report or an
        // exception.
        if (root == null) {
            throw new IllegalArgumentException("Kingdom saved-data tag cannot be null.");
        }

        int originalVersion = readStoredVersion(root);
        // Data from a newer schema is refused before anything is written, which leaves the tag
        // untouched for a newer build to read.
        if (originalVersion > CURRENT_DATA_VERSION) {
            throw new IllegalStateException("This world uses Civilization Expansion kingdom data version "
                    + originalVersion + ", but this mod only supports up to "
                    + CURRENT_DATA_VERSION + ". Update the mod before opening this world.");
        }

        // version advances one step per loop pass, while originalVersion stays fixed for the
        // report.
        int version = originalVersion;
        int changes = 0;
        List<String> messages = new ArrayList<>();
        while (version < CURRENT_DATA_VERSION) {
            // Each case runs exactly one step and sets version to the next number, so data at
            // version 3 goes through the cases 3, 4, …, 13 in that order.
            switch (version) {
                case 0 -> {
                    changes += migrateVersion0To1(root, messages);
                    version = 1;
                }
                case 1 -> {
                    changes += migrateVersion1To2(root, messages);
                    version = 2;
                }
                case 2 -> {
                    changes += migrateVersion2To3(root, messages);
                    version = 3;
                }
                case 3 -> {
                    changes += migrateVersion3To4(root, messages);
                    version = 4;
                }
                case 4 -> {
                    changes += migrateVersion4To5(root, messages);
                    version = 5;
                }
                case 5 -> {
                    changes += migrateVersion5To6(root, messages);
                    version = 6;
                }
                case 6 -> {
                    changes += migrateVersion6To7(root, messages);
                    version = 7;
                }
                case 7 -> {
                    changes += migrateVersion7To8(root, messages);
                    version = 8;
                }
                case 8 -> {
                    changes += migrateVersion8To9(root, messages);
                    version = 9;
                }
                case 9 -> {
                    changes += migrateVersion9To10(root, messages);
                    version = 10;
                }
                case 10 -> {
                    changes += migrateVersion10To11(root, messages);
                    version = 11;
                }
                case 11 -> {
                    changes += migrateVersion11To12(root, messages);
                    version = 12;
                }

                case 12 -> {
                    changes += migrateVersion12To13(root, messages);
                    version = 13;
                }

                case 13 -> {
                    changes += migrateVersion13To14(root, messages);
                    version = 14;
                }
                // Only reached for a version that is below the target but has no case; throwing
                // here stops the loop from spinning forever on a version it cannot advance.
                default -> throw new IllegalStateException("No kingdom data migration exists for version " + version + ".");
            }
            // Writing the version after each step means the stored number always names the last
            // step that actually finished in this tree.
            root.putInt(DATA_VERSION_KEY, version);
            changes++;
        }

        // Makes sure the returned tag always carries an int version key, even on a path where the
        // loop ran no step.
        if (!root.contains(DATA_VERSION_KEY, Tag.TAG_INT)) {
            root.putInt(DATA_VERSION_KEY, CURRENT_DATA_VERSION);
            changes++;
        }

        return new KingdomMigrationReport(originalVersion, version, changes, messages);
    }

    /**
     * Returns the stored int version, or 0 when the key is missing or not stored as an int tag.
     */
    private static int readStoredVersion(CompoundTag root) {
        if (!root.contains(DATA_VERSION_KEY, Tag.TAG_INT)) {
            // Data without a stored version is treated as legacy version 0.
            return 0;
        }
        // Negative stored versions are clamped, so a stored -3 reads as 0 and the data goes
        // through the full chain from the first step.
        return Math.max(0, root.getInt(DATA_VERSION_KEY));
    }

    /**
     * First step, for data that has no version. It adds the default level and the empty lists each
     * kingdom needs, then rewrites every presence flag so it matches whether its backing ID or
     * coordinates actually exist.
     */
    private static int migrateVersion0To1(CompoundTag root, List<String> messages) {
        int changes = 0;
        // With no Kingdoms list (or a value of another type under that key) an empty list is
        // stored. The step returns at once because there is nothing to repair.
        if (!root.contains("Kingdoms", Tag.TAG_LIST)) {
            root.put("Kingdoms", new ListTag());
            messages.add("Created the missing Kingdoms list.");
            return 1;
        }

        // Kingdom compounds are read from this list and edited in place, so every change below
        // ends up in root without writing the list back.
        ListTag kingdoms = root.getList("Kingdoms", Tag.TAG_COMPOUND);
        for (int index = 0; index < kingdoms.size(); index++) {
            CompoundTag kingdom = kingdoms.getCompound(index);
            // ensureString also replaces a blank string, so an empty KingdomLevel becomes
            // "VILLAGE".
            changes += ensureString(kingdom, "KingdomLevel", "VILLAGE");
            changes += ensureList(kingdom, "Villagers", Tag.TAG_STRING);
            changes += ensureList(kingdom, "Soldiers", Tag.TAG_STRING);
            changes += ensureList(kingdom, "SoldierKills", Tag.TAG_COMPOUND);
            changes += ensureList(kingdom, "DynamicBuildings", Tag.TAG_COMPOUND);
            // Each flag is derived from the data rather than trusted. For example, HasKing is
            // forced to false when no KingId UUID is stored, even if the old flag said true.
            changes += synchronizeBoolean(kingdom, "HasKing", kingdom.hasUUID("KingId"));
            changes += synchronizeBoolean(kingdom, "HasGeneral", kingdom.hasUUID("GeneralId"));
            changes += synchronizeBoolean(kingdom, "HasPlayerRuler", kingdom.hasUUID("PlayerRulerId"));
            // All three coordinates must be present as ints for the keep to count as placed; a
            // missing KeepY alone makes HasKeepPosition false.
            boolean hasKeepPosition = kingdom.contains("KeepX", Tag.TAG_INT)
                    && kingdom.contains("KeepY", Tag.TAG_INT)
                    && kingdom.contains("KeepZ", Tag.TAG_INT);
            changes += synchronizeBoolean(kingdom, "HasKeepPosition", hasKeepPosition);
            changes += synchronizeBoolean(kingdom, "IsConquered", kingdom.hasUUID("ConqueredBy"));
        }
        messages.add("Migrated legacy unversioned kingdom data to version 1.");
        return changes;
    }

    /**
     * Version 2 repairs cross-references between fields inside each kingdom. The calls run in a
     * fixed order because the soldier cleanup depends on which leader IDs survive
     * normalizeLeadership.
     */
    private static int migrateVersion1To2(CompoundTag root, List<String> messages) {
        if (!root.contains("Kingdoms", Tag.TAG_LIST)) {
            root.put("Kingdoms", new ListTag());
            messages.add("Recreated the missing Kingdoms list.");
            return 1;
        }

        int changes = 0;
        ListTag kingdoms = root.getList("Kingdoms", Tag.TAG_COMPOUND);
        for (int index = 0; index < kingdoms.size(); index++) {
            CompoundTag kingdom = kingdoms.getCompound(index);
            // Leadership is cleaned first, so a king removed because a player ruler takes
            // precedence no longer blocks that citizen from staying a soldier.
            changes += normalizeLeadership(kingdom);
            // The cleaned soldier set is computed once and shared, so the Soldiers list and the
            // SoldierKills list are filtered against the same members.
            Set<UUID> validSoldiers = normalizeSoldiers(kingdom);
            changes += rebuildSoldiers(kingdom, validSoldiers);
            changes += rebuildSoldierKills(kingdom, validSoldiers);
            // Buildings, keep and conquest state are independent of the soldier set and can run in
            // any order after it.
            changes += rebuildBuildings(kingdom);
            changes += normalizeKeepState(kingdom);
            changes += normalizeConquest(kingdom);
        }
        messages.add("Normalized kingdom leaders, soldiers, kills, buildings, keeps, and conquest data for version 2.");
        return changes;
    }

    /**
     * Version 3 adds the AI state fields to each kingdom without overwriting values that are
     * already present and valid.
     */
    private static int migrateVersion2To3(CompoundTag root, List<String> messages) {
        if (!root.contains("Kingdoms", Tag.TAG_LIST)) {
            root.put("Kingdoms", new ListTag());
            messages.add("Recreated the missing Kingdoms list for AI migration.");
            return 1;
        }
        int changes = 0;
        ListTag kingdoms = root.getList("Kingdoms", Tag.TAG_COMPOUND);
        for (int index = 0; index < kingdoms.size(); index++) {
            CompoundTag kingdom = kingdoms.getCompound(index);
            // A kingdom without an Id UUID passes null to defaultFor, and the personality it
            // returns is stored only when AiPersonality is missing or blank.
            UUID kingdomId = kingdom.hasUUID("Id") ? kingdom.getUUID("Id") : null;
            KingdomAiPersonality personality = KingdomAiPersonality.defaultFor(kingdomId);
            changes += ensureString(kingdom, "AiPersonality", personality.name());
            changes += ensureString(kingdom, "AiPriority", "STABILIZE");
            // A next-decision time of 0 puts the first AI evaluation at or before any current game
            // time.
            if (!kingdom.contains("NextAiDecisionGameTime", Tag.TAG_LONG)) {
                kingdom.putLong("NextAiDecisionGameTime", 0L);
                changes++;
            }
            if (!kingdom.contains("AiDecisionCount", Tag.TAG_INT)) {
                kingdom.putInt("AiDecisionCount", 0);
                changes++;
            }
            if (!kingdom.contains("CurrentAiDecision", Tag.TAG_COMPOUND)) {
                // The placeholder decision carries GameTime -1, which marks it as never evaluated.
                kingdom.put("CurrentAiDecision", createInitialAiDecisionTag());
                changes++;
            }
            changes += ensureList(kingdom, "AiDecisionHistory", Tag.TAG_COMPOUND);
        }
        messages.add("Added persistent AI personalities, priorities, decision timing, and decision history for version 3.");
        return changes;
    }

    /**
     * Version 4 builds citizen roles from the existing leader and soldier IDs, plus the scheduling
     * counters for role assignment.
     */
    private static int migrateVersion3To4(CompoundTag root, List<String> messages) {
        if (!root.contains("Kingdoms", Tag.TAG_LIST)) {
            root.put("Kingdoms", new ListTag());
            messages.add("Recreated the missing Kingdoms list for citizen workforce migration.");
            return 1;
        }
        int changes = 0;
        ListTag kingdoms = root.getList("Kingdoms", Tag.TAG_COMPOUND);
        for (int index = 0; index < kingdoms.size(); index++) {
            CompoundTag kingdom = kingdoms.getCompound(index);
            // Roles are derived only when the list is missing; an existing CitizenRoles list is
            // kept as it is, even if it is empty.
            if (!kingdom.contains("CitizenRoles", Tag.TAG_LIST)) {
                ListTag roles = new ListTag();
                // Tracks who already has a role, so each villager gets one role, and the earlier,
                // higher rank wins.
                Set<UUID> assigned = new LinkedHashSet<>();
                Set<UUID> villagers = readUuidStringList(kingdom, "Villagers");
                if (kingdom.hasUUID("KingId")) {
                    UUID kingId = kingdom.getUUID("KingId");
                    // Only a king who is also listed as a villager gets RULER; a KingId that is
                    // absent from Villagers gets no role.
                    if (villagers.contains(kingId) && assigned.add(kingId)) {
                        roles.add(createCitizenRoleTag(kingId, KingdomCitizenRole.RULER));
                    }
                }
                if (kingdom.hasUUID("GeneralId")) {
                    UUID generalId = kingdom.getUUID("GeneralId");
                    if (villagers.contains(generalId) && assigned.add(generalId)) {
                        roles.add(createCitizenRoleTag(generalId, KingdomCitizenRole.COMMANDER));
                    }
                }
                // Worked example: villagers [A, B, C], king A, soldiers [B, D]. A becomes RULER, B
                // becomes GUARD, D is skipped because it is not a villager, and C becomes WORKER
                // in the next loop.
                for (UUID soldierId : readUuidStringList(kingdom, "Soldiers")) {
                    if (villagers.contains(soldierId) && assigned.add(soldierId)) {
                        roles.add(createCitizenRoleTag(soldierId, KingdomCitizenRole.GUARD));
                    }
                }
                // Every villager still unassigned at this point becomes a WORKER, in the order of
                // the Villagers list.
                for (UUID villagerId : villagers) {
                    if (assigned.add(villagerId)) {
                        roles.add(createCitizenRoleTag(villagerId, KingdomCitizenRole.WORKER));
                    }
                }
                kingdom.put("CitizenRoles", roles);
                changes++;
            }
            // Both scheduling fields default to zero, so the first assignment pass is due at once.
            if (!kingdom.contains("NextCitizenAssignmentGameTime", Tag.TAG_LONG)) {
                kingdom.putLong("NextCitizenAssignmentGameTime", 0L);
                changes++;
            }
            if (!kingdom.contains("CitizenAssignmentCount", Tag.TAG_INT)) {
                kingdom.putInt("CitizenAssignmentCount", 0);
                changes++;
            }
        }
        messages.add("Added persistent citizen workforce roles and assignment scheduling for version 4.");
        return changes;
    }

    /**
     * Version 5 gives each kingdom a neutral starting reaction, reaction timing and an empty
     * reaction history.
     */
    private static int migrateVersion4To5(CompoundTag root, List<String> messages) {
        if (!root.contains("Kingdoms", Tag.TAG_LIST)) {
            root.put("Kingdoms", new ListTag());
            messages.add("Recreated the missing Kingdoms list for reaction-state migration.");
            return 1;
        }
        int changes = 0;
        ListTag kingdoms = root.getList("Kingdoms", Tag.TAG_COMPOUND);
        for (int index = 0; index < kingdoms.size(); index++) {
            CompoundTag kingdom = kingdoms.getCompound(index);
            // An existing reaction compound is kept, so only kingdoms that lack one get the
            // neutral STABLE entry.
            if (!kingdom.contains("CurrentReaction", Tag.TAG_COMPOUND)) {
                kingdom.put("CurrentReaction", createInitialReactionTag());
                changes++;
            }
            if (!kingdom.contains("NextReactionGameTime", Tag.TAG_LONG)) {
                kingdom.putLong("NextReactionGameTime", 0L);
                changes++;
            }
            if (!kingdom.contains("ReactionCount", Tag.TAG_INT)) {
                kingdom.putInt("ReactionCount", 0);
                changes++;
            }
            changes += ensureList(kingdom, "ReactionHistory", Tag.TAG_COMPOUND);
        }
        messages.add("Added persistent kingdom needs, emergency reactions, reaction timing, and reaction history for version 5.");
        return changes;
    }

    /**
     * Version 6 adds an empty construction-project queue and planning schedule. Step 7→8 later
     * iterates over this queue.
     */
    private static int migrateVersion5To6(CompoundTag root, List<String> messages) {
        if (!root.contains("Kingdoms", Tag.TAG_LIST)) {
            root.put("Kingdoms", new ListTag());
            messages.add("Recreated the missing Kingdoms list for construction-planning migration.");
            return 1;
        }
        int changes = 0;
        ListTag kingdoms = root.getList("Kingdoms", Tag.TAG_COMPOUND);
        for (int index = 0; index < kingdoms.size(); index++) {
            CompoundTag kingdom = kingdoms.getCompound(index);
            changes += ensureList(kingdom, "ConstructionProjects", Tag.TAG_COMPOUND);
            if (!kingdom.contains("NextConstructionPlanningGameTime", Tag.TAG_LONG)) {
                kingdom.putLong("NextConstructionPlanningGameTime", 0L);
                changes++;
            }
            if (!kingdom.contains("ConstructionPlanningCount", Tag.TAG_INT)) {
                kingdom.putInt("ConstructionPlanningCount", 0);
                changes++;
            }
        }
        messages.add("Added persistent construction project queues and planning schedules for version 6.");
        return changes;
    }

    /**
     * Version 7 adds an empty road-route list and road-work timing to each kingdom.
     */
    private static int migrateVersion6To7(CompoundTag root, List<String> messages) {
        if (!root.contains("Kingdoms", Tag.TAG_LIST)) {
            root.put("Kingdoms", new ListTag());
            messages.add("Recreated the missing Kingdoms list for road-network migration.");
            return 1;
        }
        int changes = 0;
        ListTag kingdoms = root.getList("Kingdoms", Tag.TAG_COMPOUND);
        for (int index = 0; index < kingdoms.size(); index++) {
            CompoundTag kingdom = kingdoms.getCompound(index);
            changes += ensureList(kingdom, "RoadRoutes", Tag.TAG_COMPOUND);
            if (!kingdom.contains("NextRoadWorkGameTime", Tag.TAG_LONG)) {
                kingdom.putLong("NextRoadWorkGameTime", 0L);
                changes++;
            }
            if (!kingdom.contains("RoadPlanningCount", Tag.TAG_INT)) {
                kingdom.putInt("RoadPlanningCount", 0);
                changes++;
            }
        }
        messages.add("Added persistent road routes, connection progress, and road-work schedules for version 7.");
        return changes;
    }

    /**
     * Version 8 fills in the missing progress fields on each stored construction project, not on
     * the kingdom itself.
     */
    private static int migrateVersion7To8(CompoundTag root, List<String> messages) {
        if (!root.contains("Kingdoms", Tag.TAG_LIST)) {
            root.put("Kingdoms", new ListTag());
            messages.add("Recreated the missing Kingdoms list for active-construction migration.");
            return 1;
        }
        int changes = 0;
        ListTag kingdoms = root.getList("Kingdoms", Tag.TAG_COMPOUND);
        for (int kingdomIndex = 0; kingdomIndex < kingdoms.size(); kingdomIndex++) {
            CompoundTag kingdom = kingdoms.getCompound(kingdomIndex);
            // If a kingdom lacks ConstructionProjects, this read gives an empty list and nothing
            // is added for that kingdom.
            ListTag projects = kingdom.getList("ConstructionProjects", Tag.TAG_COMPOUND);
            for (int projectIndex = 0; projectIndex < projects.size(); projectIndex++) {
                CompoundTag project = projects.getCompound(projectIndex);
                // An empty BlueprintId is written only where the key is absent; existing strings,
                // blank or not, stay as they are.
                if (!project.contains("BlueprintId", Tag.TAG_STRING)) {
                    project.putString("BlueprintId", "");
                    changes++;
                }
                // Booleans are stored as byte tags, which is why the presence check uses TAG_BYTE.
                if (!project.contains("HasResolvedBase", Tag.TAG_BYTE)) {
                    project.putBoolean("HasResolvedBase", false);
                    changes++;
                }
                if (!project.contains("NextPlacementIndex", Tag.TAG_INT)) {
                    project.putInt("NextPlacementIndex", 0);
                    changes++;
                }
                if (!project.contains("PlacedBlockCount", Tag.TAG_INT)) {
                    project.putInt("PlacedBlockCount", 0);
                    changes++;
                }
                if (!project.contains("SkippedBlockCount", Tag.TAG_INT)) {
                    project.putInt("SkippedBlockCount", 0);
                    changes++;
                }
                if (!project.contains("BlockedAttemptCount", Tag.TAG_INT)) {
                    project.putInt("BlockedAttemptCount", 0);
                    changes++;
                }
                // Zero here makes the project eligible for builder work right away.
                if (!project.contains("NextConstructionWorkGameTime", Tag.TAG_LONG)) {
                    project.putLong("NextConstructionWorkGameTime", 0L);
                    changes++;
                }
            }
        }
        messages.add("Added persistent blueprint progress, resolved build sites, and staged builder-work state for version 8.");
        return changes;
    }

    /**
     * Version 9 adds an empty conflict-record list and review timing to each kingdom.
     */
    private static int migrateVersion8To9(CompoundTag root, List<String> messages) {
        if (!root.contains("Kingdoms", Tag.TAG_LIST)) {
            root.put("Kingdoms", new ListTag());
            messages.add("Recreated the missing Kingdoms list for conflict-state migration.");
            return 1;
        }
        int changes = 0;
        ListTag kingdoms = root.getList("Kingdoms", Tag.TAG_COMPOUND);
        for (int index = 0; index < kingdoms.size(); index++) {
            CompoundTag kingdom = kingdoms.getCompound(index);
            changes += ensureList(kingdom, "ConflictRecords", Tag.TAG_COMPOUND);
            if (!kingdom.contains("NextConflictReviewGameTime", Tag.TAG_LONG)) {
                kingdom.putLong("NextConflictReviewGameTime", 0L);
                changes++;
            }
            if (!kingdom.contains("ConflictReviewCount", Tag.TAG_INT)) {
                kingdom.putInt("ConflictReviewCount", 0);
                changes++;
            }
        }
        messages.add("Added persistent war, truce, war-score, exhaustion, and conflict-review state for version 9.");
        return changes;
    }

    /**
     * Version 10 adds an empty diplomatic-relations list and review timing to each kingdom.
     */
    private static int migrateVersion9To10(CompoundTag root, List<String> messages) {
        if (!root.contains("Kingdoms", Tag.TAG_LIST)) {
            root.put("Kingdoms", new ListTag());
            messages.add("Recreated the missing Kingdoms list for diplomacy migration.");
            return 1;
        }
        int changes = 0;
        ListTag kingdoms = root.getList("Kingdoms", Tag.TAG_COMPOUND);
        for (int index = 0; index < kingdoms.size(); index++) {
            CompoundTag kingdom = kingdoms.getCompound(index);
            changes += ensureList(kingdom, "DiplomaticRelations", Tag.TAG_COMPOUND);
            if (!kingdom.contains("NextDiplomacyReviewGameTime", Tag.TAG_LONG)) {
                kingdom.putLong("NextDiplomacyReviewGameTime", 0L);
                changes++;
            }
            if (!kingdom.contains("DiplomacyReviewCount", Tag.TAG_INT)) {
                kingdom.putInt("DiplomacyReviewCount", 0);
                changes++;
            }
        }
        messages.add("Added persistent relations, trust, treaties, proposals, demands, and diplomacy-review state for version 10.");
        return changes;
    }


    /**
     * Version 11 adds an empty campaign-record list and review timing to each kingdom.
     */
    private static int migrateVersion10To11(CompoundTag root, List<String> messages) {
        if (!root.contains("Kingdoms", Tag.TAG_LIST)) {
            root.put("Kingdoms", new ListTag());
            messages.add("Recreated the missing Kingdoms list for campaign migration.");
            return 1;
        }
        int changes = 0;
        ListTag kingdoms = root.getList("Kingdoms", Tag.TAG_COMPOUND);
        for (int index = 0; index < kingdoms.size(); index++) {
            CompoundTag kingdom = kingdoms.getCompound(index);
            changes += ensureList(kingdom, "CampaignRecords", Tag.TAG_COMPOUND);
            if (!kingdom.contains("NextCampaignReviewGameTime", Tag.TAG_LONG)) {
                kingdom.putLong("NextCampaignReviewGameTime", 0L);
                changes++;
            }
            if (!kingdom.contains("CampaignReviewCount", Tag.TAG_INT)) {
                kingdom.putInt("CampaignReviewCount", 0);
                changes++;
            }
        }
        messages.add("Added persistent campaigns, field battles, sieges, surrender, allied support, casualties, and conquest state for version 11.");
        return changes;
    }

    /**
     * Version 12 seeds a resource stockpile sized from the kingdom's villager and soldier counts,
     * and adds shortage flags and resource-cycle timing.
     */
    private static int migrateVersion11To12(CompoundTag root, List<String> messages) {
        if (!root.contains("Kingdoms", Tag.TAG_LIST)) {
            root.put("Kingdoms", new ListTag());
            messages.add("Recreated the missing Kingdoms list for resource migration.");
            return 1;
        }
        int changes = 0;
        ListTag kingdoms = root.getList("Kingdoms", Tag.TAG_COMPOUND);
        for (int index = 0; index < kingdoms.size(); index++) {
            CompoundTag kingdom = kingdoms.getCompound(index);
            // The seed is created only when no stockpile list exists, so amounts that are already
            // stored are never reset.
            if (!kingdom.contains("ResourceStockpile", Tag.TAG_LIST)) {
                // Counts are the raw list lengths, which include duplicate or malformed entries;
                // both counts read 0 when the list is missing.
                int population = kingdom.getList("Villagers", Tag.TAG_STRING).size();
                int soldiers = kingdom.getList("Soldiers", Tag.TAG_STRING).size();
                ListTag stockpile = new ListTag();
                // Each amount has a floor. With 10 villagers and 2 soldiers, FOOD is max(96, 128)
                // = 128, WOOD 72, STONE 54, and IRON max(16, 12) = 16.
                addResourceEntry(stockpile, "FOOD", Math.max(96, population * 8 + 48));
                addResourceEntry(stockpile, "WOOD", Math.max(64, population * 4 + 32));
                addResourceEntry(stockpile, "STONE", Math.max(48, population * 3 + 24));
                addResourceEntry(stockpile, "IRON", Math.max(16, soldiers * 2 + 8));
                // Integer division rounds down. With 10 villagers, TOOLS is max(8, 2 + 4) = 8 and
                // LUXURIES is max(4, 1 + 2) = 4, so small kingdoms sit on the floors.
                addResourceEntry(stockpile, "TOOLS", Math.max(8, population / 4 + 4));
                addResourceEntry(stockpile, "WEAPONS", Math.max(6, soldiers + 3));
                addResourceEntry(stockpile, "MEDICINE", Math.max(8, population / 5 + 4));
                addResourceEntry(stockpile, "LUXURIES", Math.max(4, population / 6 + 2));
                kingdom.put("ResourceStockpile", stockpile);
                changes++;
            }
            // LastResourceDelta starts as an empty list.
            changes += ensureList(kingdom, "LastResourceDelta", Tag.TAG_COMPOUND);
            if (!kingdom.contains("NextResourceCycleGameTime", Tag.TAG_LONG)) {
                kingdom.putLong("NextResourceCycleGameTime", 0L);
                changes++;
            }
            if (!kingdom.contains("ResourceCycleCount", Tag.TAG_INT)) {
                kingdom.putInt("ResourceCycleCount", 0);
                changes++;
            }
            // Every shortage flag starts false and is written only when no byte tag is present.
            if (!kingdom.contains("FoodShortage", Tag.TAG_BYTE)) {
                kingdom.putBoolean("FoodShortage", false);
                changes++;
            }
            if (!kingdom.contains("ConstructionMaterialShortage", Tag.TAG_BYTE)) {
                kingdom.putBoolean("ConstructionMaterialShortage", false);
                changes++;
            }
            if (!kingdom.contains("MilitarySupplyShortage", Tag.TAG_BYTE)) {
                kingdom.putBoolean("MilitarySupplyShortage", false);
                changes++;
            }
        }
        messages.add("Added persistent strategic resources, stockpiles, supply scores, shortages, and resource-cycle timing for version 12.");
        return changes;
    }

    /**
     * Version 13 adds empty trade-route and trade-total lists and trade-review timing to each
     * kingdom.
     */
    private static int migrateVersion12To13(CompoundTag root, List<String> messages) {
        if (!root.contains("Kingdoms", Tag.TAG_LIST)) {
            root.put("Kingdoms", new ListTag());
            messages.add("Recreated the missing Kingdoms list for trade-route migration.");
            return 1;
        }
        int changes = 0;
        ListTag kingdoms = root.getList("Kingdoms", Tag.TAG_COMPOUND);
        for (int index = 0; index < kingdoms.size(); index++) {
            CompoundTag kingdom = kingdoms.getCompound(index);
            changes += ensureList(kingdom, "TradeRoutes", Tag.TAG_COMPOUND);
            changes += ensureList(kingdom, "TradeTotals", Tag.TAG_COMPOUND);
            if (!kingdom.contains("NextTradeReviewGameTime", Tag.TAG_LONG)) {
                kingdom.putLong("NextTradeReviewGameTime", 0L);
                changes++;
            }
            if (!kingdom.contains("TradeReviewCount", Tag.TAG_INT)) {
                kingdom.putInt("TradeReviewCount", 0);
                changes++;
            }
        }
        messages.add("Added persistent trade routes, treaty logistics, shipments, imports, exports, and trade-review state for version 13.");
        return changes;
    }


    /**
     * Version 14 adds fiscal state. The starting treasury scales with population, and the other
     * fields are set to fixed neutral defaults.
     */
    private static int migrateVersion13To14(CompoundTag root, List<String> messages) {
        if (!root.contains("Kingdoms", Tag.TAG_LIST)) {
            root.put("Kingdoms", new ListTag());
            messages.add("Recreated the missing Kingdoms list for fiscal-state migration.");
            return 1;
        }
        int changes = 0;
        ListTag kingdoms = root.getList("Kingdoms", Tag.TAG_COMPOUND);
        for (int index = 0; index < kingdoms.size(); index++) {
            CompoundTag kingdom = kingdoms.getCompound(index);
            // Population is the raw length of the Villagers list and is 0 when the list is
            // missing.
            int population = kingdom.getList("Villagers", Tag.TAG_STRING).size();
            changes += ensureString(kingdom, "FiscalPolicy", "BALANCED");
            changes += ensureString(kingdom, "EconomicCrisis", "NONE");
            if (!kingdom.contains("Treasury", Tag.TAG_LONG)) {
                // The long multiplication keeps large counts from overflowing int. With 20
                // villagers the treasury is max(250, 500) = 500, and with 5 villagers it is 250.
                kingdom.putLong("Treasury", Math.max(250L, population * 25L));
                changes++;
            }
            if (!kingdom.contains("PublicDebt", Tag.TAG_LONG)) {
                kingdom.putLong("PublicDebt", 0L);
                changes++;
            }
            if (!kingdom.contains("Prosperity", Tag.TAG_INT)) {
                // Prosperity starts at 60 and the price index at 100; both are written only when
                // absent.
                kingdom.putInt("Prosperity", 60);
                changes++;
            }
            if (!kingdom.contains("PriceIndex", Tag.TAG_INT)) {
                kingdom.putInt("PriceIndex", 100);
                changes++;
            }
            if (!kingdom.contains("LastTaxRevenue", Tag.TAG_LONG)) {
                kingdom.putLong("LastTaxRevenue", 0L);
                changes++;
            }
            if (!kingdom.contains("LastPublicExpenses", Tag.TAG_LONG)) {
                kingdom.putLong("LastPublicExpenses", 0L);
                changes++;
            }
            if (!kingdom.contains("LastFiscalNet", Tag.TAG_LONG)) {
                kingdom.putLong("LastFiscalNet", 0L);
                changes++;
            }
            if (!kingdom.contains("NextFiscalCycleGameTime", Tag.TAG_LONG)) {
                kingdom.putLong("NextFiscalCycleGameTime", 0L);
                changes++;
            }
            if (!kingdom.contains("FiscalCycleCount", Tag.TAG_INT)) {
                kingdom.putInt("FiscalCycleCount", 0);
                changes++;
            }
        }
        messages.add("Added persistent strategic treasury, public debt, fiscal policy, prosperity, price index, and economic-crisis state for version 14.");
        return changes;
    }

    /**
     * Appends one Type/Amount compound to the stockpile, in the order the calls are made.
     */
    private static void addResourceEntry(ListTag stockpile, String type, int amount) {
        CompoundTag resource = new CompoundTag();
        resource.putString("Type", type);
        // Clamps negative amounts to 0.
        resource.putInt("Amount", Math.max(0, amount));
        stockpile.add(resource);
    }

    /**
     * Builds the neutral reaction used for kingdoms that have no reaction yet. All pressures are
     * 0, morale is 70, and GameTime is -1 to mark that no evaluation has happened.
     */
    private static CompoundTag createInitialReactionTag() {
        CompoundTag reaction = new CompoundTag();
        reaction.putString("Type", "STABLE");
        reaction.putString("Priority", "STABILIZE");
        reaction.putInt("Severity", 0);
        reaction.putLong("GameTime", -1L);
        reaction.putInt("FoodPressure", 0);
        reaction.putInt("DefensePressure", 0);
        reaction.putInt("InfrastructurePressure", 0);
        reaction.putInt("EconomyPressure", 0);
        reaction.putInt("MoraleScore", 70);
        reaction.putString("Reason", "Awaiting the first kingdom needs evaluation.");
        return reaction;
    }

    /**
     * Stores the citizen as a UUID tag and the role as its enum constant name.
     */
    private static CompoundTag createCitizenRoleTag(UUID citizenId, KingdomCitizenRole role) {
        CompoundTag roleTag = new CompoundTag();
        roleTag.putUUID("Citizen", citizenId);
        roleTag.putString("Role", role.name());
        return roleTag;
    }

    /**
     * Builds the placeholder AI decision, a HOLD_POSITION at score 0 whose GameTime of -1 marks it
     * as not yet evaluated.
     */
    private static CompoundTag createInitialAiDecisionTag() {
        CompoundTag decision = new CompoundTag();
        decision.putString("Type", "HOLD_POSITION");
        decision.putString("Priority", "STABILIZE");
        decision.putInt("Score", 0);
        decision.putLong("GameTime", -1L);
        decision.putString("Reason", "Awaiting the first kingdom AI evaluation.");
        return decision;
    }

    /**
     * Makes each leader slot consistent: a slot counts only when its flag is true and its UUID is
     * present, and otherwise the flag, ID and name are cleared together.
     */
    private static int normalizeLeadership(CompoundTag kingdom) {
        int changes = 0;
        // A player ruler is valid only with both the true flag and a PlayerRulerId; either one
        // alone clears the whole slot.
        boolean hasPlayerRuler = kingdom.getBoolean("HasPlayerRuler") && kingdom.hasUUID("PlayerRulerId");
        if (!hasPlayerRuler) {
            changes += clearLeader(kingdom, "HasPlayerRuler", "PlayerRulerId", "PlayerRulerName");
        } else if (kingdom.getBoolean("HasKing") || kingdom.hasUUID("KingId")) {
            changes += clearLeader(kingdom, "HasKing", "KingId", "KingName");
        }

        // This is read after the possible clear above, so a king displaced by a player ruler also
        // counts as absent here.
        boolean hasKing = kingdom.getBoolean("HasKing") && kingdom.hasUUID("KingId");
        if (!hasKing) {
            changes += clearLeader(kingdom, "HasKing", "KingId", "KingName");
        }

        boolean hasGeneral = kingdom.getBoolean("HasGeneral") && kingdom.hasUUID("GeneralId");
        if (!hasGeneral) {
            changes += clearLeader(kingdom, "HasGeneral", "GeneralId", "GeneralName");
        }
        // One citizen cannot be both king and general; the general slot is the one dropped.
        if (kingdom.hasUUID("KingId") && kingdom.hasUUID("GeneralId")
                && kingdom.getUUID("KingId").equals(kingdom.getUUID("GeneralId"))) {
            changes += clearLeader(kingdom, "HasGeneral", "GeneralId", "GeneralName");
        }
        return changes;
    }

    /**
     * Returns the soldiers that are also villagers and are neither the current king nor the
     * current general, keeping the first-seen order.
     */
    private static Set<UUID> normalizeSoldiers(CompoundTag kingdom) {
        Set<UUID> villagers = readUuidStringList(kingdom, "Villagers");
        Set<UUID> soldiers = readUuidStringList(kingdom, "Soldiers");
        UUID kingId = kingdom.hasUUID("KingId") ? kingdom.getUUID("KingId") : null;
        UUID generalId = kingdom.hasUUID("GeneralId") ? kingdom.getUUID("GeneralId") : null;
        // The leader IDs are read after normalizeLeadership has run, so only leaders that survived
        // are excluded. A null ID matches no soldier.
        soldiers.removeIf(soldierId ->
                !villagers.contains(soldierId) || soldierId.equals(kingId) || soldierId.equals(generalId));
        return soldiers;
    }

    /**
     * Writes the soldier set back as a string list and reports 1 only when the result differs from
     * what was stored.
     */
    private static int rebuildSoldiers(CompoundTag kingdom, Set<UUID> soldiers) {
        ListTag previous = kingdom.getList("Soldiers", Tag.TAG_STRING);
        ListTag rebuilt = toUuidStringList(soldiers);
        // The comparison uses the text form, so dropped entries, removed duplicates or a change in
        // UUID letter case all count as a change.
        if (previous.toString().equals(rebuilt.toString())) {
            return 0;
        }
        kingdom.put("Soldiers", rebuilt);
        return 1;
    }

    /**
     * Rebuilds the kill list so that it has exactly one entry per valid soldier, returning 1 only
     * if the result differs from the stored list.
     */
    private static int rebuildSoldierKills(CompoundTag kingdom, Set<UUID> soldiers) {
        Map<UUID, Integer> kills = new LinkedHashMap<>();
        ListTag previous = kingdom.getList("SoldierKills", Tag.TAG_COMPOUND);
        for (int index = 0; index < previous.size(); index++) {
            CompoundTag entry = previous.getCompound(index);
            if (!entry.hasUUID("Soldier")) {
                continue;
            }
            UUID soldierId = entry.getUUID("Soldier");
            if (soldiers.contains(soldierId)) {
                // Negative kill counts are clamped to 0 before merging.
                int value = Math.max(0, entry.getInt("Kills"));
                // Duplicate entries for one soldier collapse to the larger count. For example,
                // (S1, 3), (S1, 5) and (S2, -2) become S1 = 5 and S2 = 0.
                kills.merge(soldierId, value, Math::max);
            }
        }
        // Soldiers with no kill entry get 0. They are appended after the existing entries, in the
        // order of the soldier set.
        for (UUID soldierId : soldiers) {
            kills.putIfAbsent(soldierId, 0);
        }

        ListTag rebuilt = new ListTag();
        for (Map.Entry<UUID, Integer> entry : kills.entrySet()) {
            CompoundTag killTag = new CompoundTag();
            killTag.putUUID("Soldier", entry.getKey());
            killTag.putInt("Kills", entry.getValue());
            rebuilt.add(killTag);
        }
        // An unchanged list, the same entries in the same order, leaves the tag untouched and
        // counts as no change.
        if (previous.toString().equals(rebuilt.toString())) {
            return 0;
        }
        kingdom.put("SoldierKills", rebuilt);
        return 1;
    }

    /**
     * Keeps at most one positioned building per known type and drops everything else, returning 1
     * only when the list changed.
     */
    private static int rebuildBuildings(CompoundTag kingdom) {
        ListTag previous = kingdom.getList("DynamicBuildings", Tag.TAG_COMPOUND);
        ListTag rebuilt = new ListTag();
        Set<KingdomBuildingType> seen = new HashSet<>();
        for (int index = 0; index < previous.size(); index++) {
            CompoundTag building = previous.getCompound(index);
            String typeName = building.getString("Type");
            KingdomBuildingType type;
            try {
                // An unknown or missing type name (getString gives an empty string) makes valueOf
                // throw, and that entry is skipped.
                type = KingdomBuildingType.valueOf(typeName);
            } catch (IllegalArgumentException ignored) {
                continue;
            }
            // A building needs both the true HasPosition flag and all three int coordinates to be
            // kept.
            boolean hasPosition = building.getBoolean("HasPosition")
                    && building.contains("X", Tag.TAG_INT)
                    && building.contains("Y", Tag.TAG_INT)
                    && building.contains("Z", Tag.TAG_INT);
            // seen.add fails for a repeated type, so only the first positioned building of each
            // type survives.
            if (!hasPosition || !seen.add(type)) {
                continue;
            }
            // A fresh compound is built, so any keys other than Type, HasPosition and X/Y/Z on the
            // old entry are discarded.
            CompoundTag cleaned = new CompoundTag();
            cleaned.putString("Type", type.name());
            cleaned.putBoolean("HasPosition", true);
            cleaned.putInt("X", building.getInt("X"));
            cleaned.putInt("Y", building.getInt("Y"));
            cleaned.putInt("Z", building.getInt("Z"));
            rebuilt.add(cleaned);
        }
        if (previous.toString().equals(rebuilt.toString())) {
            return 0;
        }
        kingdom.put("DynamicBuildings", rebuilt);
        return 1;
    }

    /**
     * The keep counts as placed only if the existing flag is true and all coordinates exist.
     * Unlike step 0→1, a false flag is not turned on here.
     */
    private static int normalizeKeepState(CompoundTag kingdom) {
        boolean validPosition = kingdom.getBoolean("HasKeepPosition")
                && kingdom.contains("KeepX", Tag.TAG_INT)
                && kingdom.contains("KeepY", Tag.TAG_INT)
                && kingdom.contains("KeepZ", Tag.TAG_INT);
        int changes = synchronizeBoolean(kingdom, "HasKeepPosition", validPosition);
        // A keep cannot be marked built without a valid position, so KeepBuilt is cleared in that
        // case.
        if (kingdom.getBoolean("KeepBuilt") && !validPosition) {
            kingdom.putBoolean("KeepBuilt", false);
            changes++;
        }
        return changes;
    }

    /**
     * Keeps IsConquered equal to whether a ConqueredBy UUID exists, and treats a kingdom conquered
     * by itself as not conquered.
     */
    private static int normalizeConquest(CompoundTag kingdom) {
        boolean hasConqueror = kingdom.hasUUID("ConqueredBy");
        // For self-conquest the conqueror is removed and the flag is set false. This counts as 2
        // changes, even when the flag was already false.
        if (hasConqueror && kingdom.hasUUID("Id") && kingdom.getUUID("Id").equals(kingdom.getUUID("ConqueredBy"))) {
            kingdom.remove("ConqueredBy");
            kingdom.putBoolean("IsConquered", false);
            return 2;
        }
        // Otherwise only the flag is synced, adding 1 when it was missing or differed.
        return synchronizeBoolean(kingdom, "IsConquered", hasConqueror);
    }

    /**
     * Returns 0 when a non-blank string is already stored; a missing, non-string or blank value is
     * replaced with the default, and 1 is returned.
     */
    private static int ensureString(CompoundTag tag, String key, String defaultValue) {
        if (tag.contains(key, Tag.TAG_STRING) && !tag.getString(key).isBlank()) {
            return 0;
        }
        tag.putString(key, defaultValue);
        return 1;
    }

    /**
     * An existing list of any element type counts as present and is left in place; only a missing
     * key or a non-list value is replaced with an empty list.
     */
    private static int ensureList(CompoundTag tag, String key, int elementType) {
        if (tag.contains(key, Tag.TAG_LIST)) {
            tag.getList(key, elementType);
            return 0;
        }
        tag.put(key, new ListTag());
        return 1;
    }

    /**
     * Writes the flag only when it is missing, is not a byte tag, or holds the other value, and
     * returns 1 only in those cases.
     */
    private static int synchronizeBoolean(CompoundTag tag, String key, boolean value) {
        if (tag.contains(key, Tag.TAG_BYTE) && tag.getBoolean(key) == value) {
            return 0;
        }
        tag.putBoolean(key, value);
        return 1;
    }

    /**
     * Empties one leader slot and counts each write. The flag is written when it is missing or
     * true, and the ID and name are removed only if present, so an already-empty slot returns 0.
     */
    private static int clearLeader(CompoundTag tag, String booleanKey, String idKey, String nameKey) {
        int changes = 0;
        // A missing flag is written as false, so the slot always ends up with an explicit flag.
        if (!tag.contains(booleanKey, Tag.TAG_BYTE) || tag.getBoolean(booleanKey)) {
            tag.putBoolean(booleanKey, false);
            changes++;
        }
        if (tag.contains(idKey)) {
            tag.remove(idKey);
            changes++;
        }
        if (tag.contains(nameKey)) {
            tag.remove(nameKey);
            changes++;
        }
        return changes;
    }

    /**
     * Parses a string list into UUIDs, keeping first-seen order and dropping duplicates and
     * strings that fail to parse; a missing list gives an empty set.
     */
    private static Set<UUID> readUuidStringList(CompoundTag tag, String key) {
        Set<UUID> values = new LinkedHashSet<>();
        ListTag list = tag.getList(key, Tag.TAG_STRING);
        for (int index = 0; index < list.size(); index++) {
            try {
                values.add(UUID.fromString(list.getString(index)));
            } catch (IllegalArgumentException ignored) {
                // Malformed identifiers are skipped.
            }
        }
        return values;
    }

    /**
     * Writes each UUID in its standard lower-case text form, in the set's order.
     */
    private static ListTag toUuidStringList(Set<UUID> values) {
        ListTag list = new ListTag();
        for (UUID value : values) {
            list.add(StringTag.valueOf(value.toString()));
        }
        return list;
    }
}
