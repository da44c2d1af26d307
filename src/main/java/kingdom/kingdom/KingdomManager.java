/*
 * Owns the world's list of kingdoms, kept as one saved-data entry in the overworld's data storage
 * and fetched through getData on every call. Kingdoms of all dimensions share that list, and
 * position lookups filter by dimension and by KINGDOM_RADIUS around each center. Creation, lookups
 * and the dirty flag all use the same entry, so a change to a kingdom object must be followed by
 * markDirty for it to be written.
 */
package kingdom.kingdom;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import kingdom.ModMain;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public final class KingdomManager {

    /**
     * Reach of a kingdom in blocks, used both by position lookups and by the candidate search box
     * in KingdomLeadershipManager.
     */
    public static final int KINGDOM_RADIUS = 128;

    /**
     * Pairs the constructor, used for a new world, with load, used for stored data.
     */
    private static final SavedData.Factory<KingdomSavedData> FACTORY =
            new SavedData.Factory<>(
                    KingdomSavedData::new,
                    KingdomSavedData::load
            );

    private KingdomManager() {
    }

    /**
     * computeIfAbsent loads the entry from disk the first time, or creates an empty one, and later
     * calls return that same instance, so all callers share one state.
     */
    public static KingdomSavedData getData(MinecraftServer server) {
        return server.overworld()
                .getDataStorage()
                .computeIfAbsent(FACTORY, KingdomSavedData.DATA_NAME);
    }

    /**
     * Returns the kingdom already covering center if there is one, so two calls at the same spot
     * yield one kingdom; otherwise it founds a new kingdom with a random id and a generated name,
     * which can repeat an existing name.
     */
    public static Kingdom createKingdom(ServerLevel level, BlockPos center) {
        Kingdom existing = findKingdom(level, center);

        if (existing != null) {
            return existing;
        }

        Kingdom kingdom = new Kingdom(
                UUID.randomUUID(),
                KingdomNameGenerator.generate(),
                center,
                level.dimension()
        );

        registerKingdom(level.getServer(), kingdom);

        return kingdom;
    }

    /**
     * Appends the kingdom to the end of the list and marks the data dirty; list order is therefore
     * founding order, which decides ties in the lookups below.
     */
    public static void registerKingdom(MinecraftServer server, Kingdom kingdom) {
        KingdomSavedData data = getData(server);

        data.getKingdoms().add(kingdom);
        data.setDirty();

        ModMain.LOGGER.info(
                "[Civilization Expansion] kingdom founded: {} at {}",
                kingdom.getName(),
                kingdom.getCenter().toShortString()
        );
    }

    /**
     * Returns the first kingdom in list order whose dimension matches and whose area, judged by
     * Kingdom.contains with KINGDOM_RADIUS, holds the position, so overlapping kingdoms resolve to
     * the earlier one.
     */
    public static Kingdom findKingdom(ServerLevel level, BlockPos position) {
        ResourceKey<Level> dimension = level.dimension();

        for (Kingdom kingdom : getData(level.getServer()).getKingdoms()) {
            if (!kingdom.getDimension().equals(dimension)) {
                continue;
            }

            if (!kingdom.contains(position, KINGDOM_RADIUS)) {
                continue;
            }

            return kingdom;
        }

        return null;
    }

    public static Kingdom findKingdomById(MinecraftServer server, UUID kingdomId) {
        if (kingdomId == null) {
            return null;
        }

        for (Kingdom kingdom : getData(server).getKingdoms()) {
            if (kingdom.getId().equals(kingdomId)) {
                return kingdom;
            }
        }

        return null;
    }

    /**
     * A villager listed by several kingdoms resolves to the first in list order.
     */
    public static Kingdom findKingdomByVillager(MinecraftServer server, UUID villagerId) {
        if (villagerId == null) {
            return null;
        }

        for (Kingdom kingdom : getData(server).getKingdoms()) {
            if (kingdom.hasVillager(villagerId)) {
                return kingdom;
            }
        }

        return null;
    }

    /**
     * The query is trimmed but the stored name is not, so " Ironhold Kingdom " with spaces still
     * matches Ironhold Kingdom.
     */
    public static Kingdom findKingdomByName(MinecraftServer server, String name) {
        if (name == null) {
            return null;
        }

        for (Kingdom kingdom : getData(server).getKingdoms()) {
            if (kingdom.getName().equalsIgnoreCase(name.trim())) {
                return kingdom;
            }
        }

        return null;
    }

    public static Kingdom getOrCreateKingdom(ServerLevel level, BlockPos position) {
        Kingdom existing = findKingdom(level, position);

        if (existing != null) {
            return existing;
        }

        return createKingdom(level, position);
    }

    /**
     * A read-only view over the live list: writes through it throw UnsupportedOperationException,
     * but kingdoms added later still appear in it and the Kingdom objects stay mutable.
     */
    public static List<Kingdom> getKingdoms(MinecraftServer server) {
        return Collections.unmodifiableList(getData(server).getKingdoms());
    }

    /**
     * Only sets the dirty flag; the entry is written at the next world save.
     */
    public static void markDirty(MinecraftServer server) {
        getData(server).setDirty();
    }
}
