/*
 * Keeps each player's kingdom membership and per-kingdom reputation in a PlayerKingdomSavedData
 * stored with the overworld's data. Every operation fetches that data anew through getData. Stored
 * kingdom ids are turned back into Kingdom objects through KingdomManager. Joining requires at
 * least JOIN_REPUTATION with the target kingdom, and a player who rules a kingdom cannot leave it
 * or join another.
 */
package kingdom.player;

import java.util.UUID;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public final class PlayerKingdomManager {
    public static final int JOIN_REPUTATION = 25;
    public static final int RULER_REPUTATION = 75;

    /**
     * Uses the no-argument constructor when no data is saved and load when it is; no data-fix type
     * is given.
     */
    private static final SavedData.Factory<PlayerKingdomSavedData> FACTORY = new SavedData.Factory<>(
            PlayerKingdomSavedData::new,
            PlayerKingdomSavedData::load,
            null
    );

    private PlayerKingdomManager() {

    }

    public static PlayerKingdomSavedData getData(MinecraftServer server) {
        // Always uses overworld storage, so membership and reputation are shared across every
        // dimension. computeIfAbsent loads or creates the data under DATA_NAME.
        return server.overworld().getDataStorage().computeIfAbsent(
                FACTORY,
                PlayerKingdomSavedData.DATA_NAME
        );
    }

    /**
     * The ruler check allows a ruler to rejoin their own kingdom, because it only refuses a
     * different kingdom id.
     */
    public static boolean joinKingdom(ServerPlayer player, Kingdom kingdom) {
        if (getReputation(player, kingdom) < JOIN_REPUTATION) {
            return false;
        }

        // A ruler must abdicate before joining another kingdom, as before leaving.
        Kingdom current = getPlayerKingdom(player);
        if (current != null && current.isPlayerRuler(player.getUUID()) && !current.getId().equals(kingdom.getId())) {
            return false;
        }

        getData(player.getServer()).setKingdom(player.getUUID(), kingdom.getId());
        return true;
    }

    /**
     * Skips both the reputation and the ruler checks that joinKingdom applies.
     */
    public static void forceJoinKingdom(ServerPlayer player, Kingdom kingdom) {
        getData(player.getServer()).setKingdom(player.getUUID(), kingdom.getId());
    }

    public static boolean leaveKingdom(ServerPlayer player) {
        Kingdom current = getPlayerKingdom(player);
        if (current == null) {
            return false;
        }

        // Rulers cannot leave; a false result here leaves the stored membership unchanged.
        if (current.isPlayerRuler(player.getUUID())) {
            return false;
        }

        getData(player.getServer()).removePlayer(player.getUUID());
        return true;
    }

    public static Kingdom getPlayerKingdom(ServerPlayer player) {
        return getPlayerKingdom(player.getServer(), player.getUUID());
    }

    /**
     * If the stored id no longer resolves through KingdomManager, the result is null. That player
     * then counts as having no kingdom, while the stale entry stays in the data.
     */
    public static Kingdom getPlayerKingdom(MinecraftServer server, UUID playerId) {
        UUID kingdomId = getData(server).getKingdomId(playerId);
        if (kingdomId == null) {
            return null;
        }

        return KingdomManager.findKingdomById(server, kingdomId);
    }

    /**
     * Compares kingdom ids, not object identity.
     */
    public static boolean isMember(ServerPlayer player, Kingdom kingdom) {
        Kingdom current = getPlayerKingdom(player);
        return current != null && current.getId().equals(kingdom.getId());
    }

    public static int getReputation(ServerPlayer player, Kingdom kingdom) {
        return getData(player.getServer()).getReputation(player.getUUID(), kingdom.getId());
    }

    public static PlayerReputation getReputationLevel(ServerPlayer player, Kingdom kingdom) {
        return PlayerReputation.fromScore(getReputation(player, kingdom));
    }

    public static void changeReputation(ServerPlayer player, Kingdom kingdom, int amount) {
        getData(player.getServer()).changeReputation(player.getUUID(), kingdom.getId(), amount);
    }

    public static void setReputation(ServerPlayer player, Kingdom kingdom, int value) {
        getData(player.getServer()).setReputation(player.getUUID(), kingdom.getId(), value);
    }

    /**
     * True only at the HOSTILE level; the score ranges for each level are set by
     * PlayerReputation.fromScore.
     */
    public static boolean isHostile(ServerPlayer player, Kingdom kingdom) {
        return getReputationLevel(player, kingdom) == PlayerReputation.HOSTILE;
    }

    public static boolean isTrusted(ServerPlayer player, Kingdom kingdom) {
        return getReputationLevel(player, kingdom) == PlayerReputation.TRUSTED;
    }
}
