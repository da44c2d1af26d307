/*
 * Runs the siege lifecycle: it checks and creates sieges, keeps them in one SiegeSavedData stored
 * with the overworld, and advances a siege each time it is called for a soldier. tickAttacker
 * dispatches on the stage through MARCHING, BREACHING, ASSAULTING_KEEP and OCCUPYING; each handler
 * first walks the soldier toward its target and adds progress only once in range, and stage
 * changes are saved by marking the data dirty. Victory hands the defender to the attacker and
 * resets their relation through WarManager, while failure only marks the siege FAILED.
 */
package kingdom.war;

import java.util.UUID;

import kingdom.ModMain;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

public final class SiegeManager {

    /**
     * Breach progress that ends BREACHING; the status command shows it as the target too.
     */
    public static final int BREACH_REQUIRED = 100;
    /**
     * Capture progress for victory; half of it, 150, ends ASSAULTING_KEEP.
     */
    public static final int CAPTURE_REQUIRED = 300;

    private static final SavedData.Factory<SiegeSavedData> FACTORY = new SavedData.Factory<>(
            SiegeSavedData::new,
            SiegeSavedData::load
    );

    private SiegeManager() {
    }

    public static SiegeSavedData getData(MinecraftServer server) {
        // Always read from the overworld's storage, so sieges in every dimension share one saved
        // list.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, SiegeSavedData.DATA_NAME);
    }

    public static void markDirty(MinecraftServer server) {
        getData(server).setDirty();
    }

    /**
     * Checks run in order and the first failing one decides: null when either side is null, both
     * are the same kingdom, the defender is already conquered by this attacker, or the two are in
     * different dimensions.
     */
    public static Siege startSiege(MinecraftServer server, Kingdom attacker, Kingdom defender) {
        if (attacker == null || defender == null) {
            return null;
        }

        if (attacker.getId().equals(defender.getId())) {
            return null;
        }

        if (defender.isConquered() && attacker.getId().equals(defender.getConqueredByKingdomId())) {
            return null;
        }

        if (!attacker.getDimension().equals(defender.getDimension())) {
            return null;
        }

        // An active siege of either kingdom is returned as it is, even one with a different
        // opponent, so startSiege never puts a kingdom into a second active siege.
        Siege existingAttacker = getActiveSiegeForKingdom(server, attacker);
        if (existingAttacker != null) {
            return existingAttacker;
        }

        Siege existingDefender = getActiveSiegeForKingdom(server, defender);
        if (existingDefender != null) {
            return existingDefender;
        }

        ServerLevel level = server.getLevel(defender.getDimension());
        if (level == null) {
            return null;
        }

        // War is declared before the siege is built; its boolean result is ignored, so a pair
        // already at war still gets a siege.
        WarManager.declareWar(server, attacker, defender);

        // The breach point lies on the defender's boundary side that faces the attacker; see
        // SiegeTargeting.
        BlockPos breachPosition = SiegeTargeting.findBreachPosition(level, attacker, defender);
        Siege siege = new Siege(UUID.randomUUID(), attacker.getId(), defender.getId(), breachPosition);

        getData(server).getSieges().add(siege);
        markDirty(server);

        ModMain.LOGGER.info(
                "[Civilization Expansion] {} began a siege against {}.",
                attacker.getName(),
                defender.getName()
        );

        return siege;
    }

    public static Siege getActiveSiegeForKingdom(MinecraftServer server, Kingdom kingdom) {
        if (kingdom == null) {
            return null;
        }

        // Walks the list in insertion order and returns the first unfinished match; finished
        // sieges stay stored and are passed over.
        for (Siege siege : getData(server).getSieges()) {
            if (siege.isFinished()) {
                continue;
            }

            if (siege.getAttackerKingdomId().equals(kingdom.getId())
                    || siege.getDefenderKingdomId().equals(kingdom.getId())) {
                return siege;
            }
        }

        return null;
    }

    public static boolean isInActiveSiege(MinecraftServer server, Kingdom kingdom) {
        return getActiveSiegeForKingdom(server, kingdom) != null;
    }

    /**
     * Meant to run per attacking soldier; progress is shared on the siege, so each call made in
     * range adds to it and more soldiers advance it faster.
     */
    public static void tickAttacker(
            ServerLevel level,
            Siege siege,
            Kingdom attacker,
            Kingdom defender,
            Villager soldier
    ) {
        if (siege.isFinished()) {
            return;
        }

        switch (siege.getState()) {
            case MARCHING -> handleMarching(level, siege, soldier);
            case BREACHING -> handleBreaching(level, siege, soldier);
            case ASSAULTING_KEEP -> handleKeepAssault(level, siege, defender, soldier);
            case OCCUPYING -> handleOccupation(level, siege, attacker, defender, soldier);
            // VICTORY and FAILED land here, though isFinished has already returned for them.
            default -> {
            }
        }
    }

    /**
     * Defenders hold near the breach until the wall falls, then fall back to the keep, or to the
     * kingdom center when no keep position is set.
     */
    public static void tickDefender(
            ServerLevel level,
            Siege siege,
            Kingdom defender,
            Villager soldier
    ) {
        if (siege.isFinished()) {
            return;
        }

        BlockPos target;

        if (siege.getState() == SiegeState.MARCHING || siege.getState() == SiegeState.BREACHING) {
            target = siege.getBreachPosition();
        } else {
            target = defender.getKeepPosition() == null ? defender.getCenter() : defender.getKeepPosition();
        }

        double distance = soldier.distanceToSqr(target.getX(), target.getY(), target.getZ());

        // Moves only when farther than 6 blocks (36 is the squared distance), leaving nearby
        // soldiers alone.
        if (distance > 36.0D) {
            soldier.getNavigation().moveTo(target.getX() + 0.5D, target.getY(), target.getZ() + 0.5D, 1.0D);
        }
    }

    private static void handleMarching(ServerLevel level, Siege siege, Villager soldier) {
        BlockPos breach = siege.getBreachPosition();
        double distance = soldier.distanceToSqr(breach.getX(), breach.getY(), breach.getZ());

        if (distance > 100.0D) {
            soldier.getNavigation().moveTo(breach.getX() + 0.5D, breach.getY(), breach.getZ() + 0.5D, 1.05D);
            return;
        }

        // Each call within 10 blocks (100 squared) adds one, so MARCHING ends after 15 such calls
        // and the counter carries into BREACHING.
        siege.addBreachProgress(1);

        if (siege.getBreachProgress() >= 15) {
            siege.setState(SiegeState.BREACHING);
            markDirty(level.getServer());
            ModMain.LOGGER.info("[Civilization Expansion] Siege has entered the BREACHING stage.");
        }
    }

    private static void handleBreaching(ServerLevel level, Siege siege, Villager soldier) {
        BlockPos breach = siege.getBreachPosition();

        double distance = soldier.distanceToSqr(breach.getX(), breach.getY(), breach.getZ());

        if (distance > 25.0D) {
            soldier.getNavigation().moveTo(
                    breach.getX() + 0.5D,
                    breach.getY(),
                    breach.getZ() + 0.5D,
                    1.0D
            );
            return;
        }

        // Acts only on ticks where this soldier's tick count is a multiple of 20, about once a
        // second per soldier.
        if (soldier.tickCount % 20 != 0) {
            return;
        }

        boolean damaged = damageBreach(level, breach);
        // A destroyed block adds 5 and a strike with nothing to break adds 3; starting from 15,
        // reaching 100 takes between 17 strikes (15 + 17 * 5) and 29 strikes (15 + 29 * 3), unless
        // the breach opens first.
        siege.addBreachProgress(damaged ? 5 : 3);
        markDirty(level.getServer());

        // Also ends early once the 3 by 3 by 3 space at the breach holds no breakable block.
        if (siege.getBreachProgress() >= BREACH_REQUIRED || isBreachOpen(level, breach)) {
            siege.setState(SiegeState.ASSAULTING_KEEP);
            markDirty(level.getServer());
            ModMain.LOGGER.info("[Civilization Expansion] The kingdom wall has been breached!");
        }
    }

    private static void handleKeepAssault(
            ServerLevel level,
            Siege siege,
            Kingdom defender,
            Villager soldier
    ) {
        BlockPos keep = defender.getKeepPosition() == null ? defender.getCenter() : defender.getKeepPosition();
        double distance = soldier.distanceToSqr(keep.getX(), keep.getY(), keep.getZ());

        if (distance > 100.0D) {
            soldier.getNavigation().moveTo(keep.getX() + 0.5D, keep.getY(), keep.getZ() + 0.5D, 1.05D);
            return;
        }

        // Each call within 10 blocks adds one, whether or not defenders remain.
        siege.addCaptureProgress(1);

        int defendingSoldiers = defender.getSoldierCount();

        // With defenders alive and progress above 150, nothing more happens here; at exactly 150
        // the check below still runs.
        if (defendingSoldiers > 0 && siege.getCaptureProgress() > CAPTURE_REQUIRED / 2) {
            return;
        }

        // CAPTURE_REQUIRED / 2 is integer division, 300 / 2 = 150.
        if (siege.getCaptureProgress() >= CAPTURE_REQUIRED / 2) {
            siege.setState(SiegeState.OCCUPYING);
            markDirty(level.getServer());
            ModMain.LOGGER.info("[Civilization Expansion] Attackers have entered the keep!");
        }
    }

    private static void handleOccupation(
            ServerLevel level,
            Siege siege,
            Kingdom attacker,
            Kingdom defender,
            Villager soldier
    ) {
        BlockPos keep = defender.getKeepPosition() == null ? defender.getCenter() : defender.getKeepPosition();
        double distance = soldier.distanceToSqr(keep.getX(), keep.getY(), keep.getZ());

        // Being within 12 blocks (144 squared) counts as holding the keep.
        if (distance > 144.0D) {
            soldier.getNavigation().moveTo(keep.getX() + 0.5D, keep.getY(), keep.getZ() + 0.5D, 0.95D);
            return;
        }

        int defendingSoldiers = defender.getSoldierCount();

        // Any living defender soldier halts occupation progress completely.
        if (defendingSoldiers > 0) {
            return;
        }

        // Two per call, so from 150 it takes 75 calls in range with no defenders to reach 300.
        siege.addCaptureProgress(2);
        markDirty(level.getServer());

        if (siege.getCaptureProgress() >= CAPTURE_REQUIRED) {
            completeVictory(level.getServer(), siege, attacker, defender);
        }
    }

    /**
     * Scans a 5 by 5 area from one below to four above the breach, lowest layer first, destroys
     * the first breakable block found without drops, and returns whether one was destroyed.
     */
    private static boolean damageBreach(ServerLevel level, BlockPos center) {
        boolean changed = false;

        for (int y = -1; y <= 4; y++) {
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    BlockPos pos = center.offset(x, y, z);
                    BlockState state = level.getBlockState(pos);

                    if (!isSiegeBreakable(state)) {
                        continue;
                    }

                    level.destroyBlock(pos, false);
                    changed = true;
                    // The breaks at each loop level leave all three loops, so one call removes at
                    // most one block.
                    break;
                }

                if (changed) {
                    break;
                }
            }

            if (changed) {
                break;
            }
        }

        return changed;
    }

    /**
     * The wall, bar, door and fence blocks a siege may destroy; the same test decides when a
     * breach counts as open.
     */
    private static boolean isSiegeBreakable(BlockState state) {
        return state.is(Blocks.STONE_BRICKS)
                || state.is(Blocks.CRACKED_STONE_BRICKS)
                || state.is(Blocks.MOSSY_STONE_BRICKS)
                || state.is(Blocks.STONE_BRICK_WALL)
                || state.is(Blocks.COBBLESTONE)
                || state.is(Blocks.COBBLESTONE_WALL)
                || state.is(Blocks.IRON_BARS)
                || state.is(Blocks.OAK_DOOR)
                || state.is(Blocks.SPRUCE_DOOR)
                || state.is(Blocks.OAK_FENCE)
                || state.is(Blocks.SPRUCE_FENCE);
    }

    /**
     * Checks only the 3 by 3 area from the breach level to two above, narrower than the area
     * damageBreach scans.
     */
    private static boolean isBreachOpen(ServerLevel level, BlockPos breach) {
        int blocked = 0;

        for (int y = 0; y <= 2; y++) {
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    if (isSiegeBreakable(level.getBlockState(breach.offset(x, y, z)))) {
                        blocked++;
                    }
                }
            }
        }

        return blocked == 0;
    }

    /**
     * Sets the conqueror, clears the defender's king, player ruler and general, sets the pair's
     * relation to NEUTRAL, then marks the siege VICTORY; both kingdom and siege data are marked
     * dirty so all of it persists.
     */
    private static void completeVictory(MinecraftServer server, Siege siege, Kingdom attacker, Kingdom defender) {
        defender.setConqueredByKingdomId(attacker.getId());
        defender.removeKing();
        defender.removePlayerRuler();
        defender.removeGeneral();

        WarManager.endWar(server, attacker, defender);

        siege.setState(SiegeState.VICTORY);

        KingdomManager.markDirty(server);
        markDirty(server);

        ModMain.LOGGER.info(
                "[Civilization Expansion] {} conquered {} after a successful siege!",
                attacker.getName(),
                defender.getName()
        );
    }

    /**
     * A null siege is ignored; a failed siege stays stored but counts as finished from then on.
     */
    public static void failSiege(MinecraftServer server, Siege siege) {
        if (siege == null) {
            return;
        }

        siege.setState(SiegeState.FAILED);
        markDirty(server);
    }
}
