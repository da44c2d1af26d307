/*
 * Decides whether a player may become emperor. The player must rule the kingdom, the kingdom must
 * be at CAPITAL level, and the kingdom must control at least three kingdoms, counting itself.
 */
package kingdom.civilization;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomLevel;
import kingdom.kingdom.KingdomManager;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class KingdomEmperorManager {
    private static final int REQUIRED_CONTROLLED_KINGDOMS = 3;

    private KingdomEmperorManager() {
    }

    public static boolean canBecomeEmperor(ServerPlayer player, Kingdom kingdom) {
        if (player == null || kingdom == null) {
            return false;
        }

        if (!kingdom.isPlayerRuler(player.getUUID())) {
            return false;
        }

        if (kingdom.getKingdomLevel() != KingdomLevel.CAPITAL) {
            return false;
        }

        // The server comes from the player, so the count uses the player's server.
        return getControlledKingdomCount(player.getServer(), kingdom) >= REQUIRED_CONTROLLED_KINGDOMS;
    }

    /**
     * Counting starts at 1 for the ruler's own kingdom; for example, two kingdoms conquered by it
     * give 3, which meets the requirement.
     */
    public static int getControlledKingdomCount(MinecraftServer server, Kingdom rulerKingdom) {
        int controlled = 1;

        for (Kingdom other : KingdomManager.getKingdoms(server)) {
            // Skipping itself keeps the ruler's own kingdom from being counted twice.
            if (other.getId().equals(rulerKingdom.getId())) {
                continue;
            }

            // equals is called on the ruler's id, so a null conqueror id fails the match instead
            // of throwing.
            if (other.isConquered() && rulerKingdom.getId().equals(other.getConqueredByKingdomId())) {
                controlled++;
            }
        }

        return controlled;
    }

    public static int getRequiredControlledKingdoms() {
        return REQUIRED_CONTROLLED_KINGDOMS;
    }
}
