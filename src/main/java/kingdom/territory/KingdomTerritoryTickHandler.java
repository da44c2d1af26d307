/*
 * Once every 20 server ticks, finds the territory under each online player and shows an action-bar
 * message when it changes. LAST_TERRITORY maps a player's UUID to the id of the kingdom last
 * announced, and a missing entry means wilderness. After each scan, entries for players no longer
 * in the player list are dropped, so a player who rejoins inside a kingdom sees its entry message
 * again.
 */
package kingdom.territory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kingdom.kingdom.Kingdom;
import kingdom.player.PlayerKingdomManager;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Shows territory messages when a player changes Kingdom regions.
 */
public final class KingdomTerritoryTickHandler {

    private static final int CHECK_INTERVAL = 20;

    private static final Map<UUID, UUID> LAST_TERRITORY = new HashMap<>();

    private KingdomTerritoryTickHandler() {
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();

        // The check runs on every 20th tick, which is once a second at the normal rate of 20 ticks
        // per second.
        if (server.getTickCount() % CHECK_INTERVAL != 0) {
            return;
        }

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            checkPlayer(server, player);
        }

        LAST_TERRITORY.keySet().removeIf(playerId ->
                server.getPlayerList().getPlayer(playerId) == null);
    }

    private static void checkPlayer(MinecraftServer server, ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        Kingdom current = KingdomTerritoryManager.getKingdomAt(
                server,
                level,
                player.blockPosition()
        );

        UUID previousId = LAST_TERRITORY.get(player.getUUID());
        UUID currentId = current == null ? null : current.getId();

        // Staying in the wilderness with no stored entry produces no message.
        if (previousId == null && currentId == null) {
            return;
        }

        // Kingdoms are compared by id, so a different Kingdom instance for the same kingdom still
        // counts as unchanged.
        if (previousId != null && previousId.equals(currentId)) {
            return;
        }

        // The entry is removed rather than set to null, so the map only ever holds kingdom ids.
        if (current == null) {
            LAST_TERRITORY.remove(player.getUUID());

            // The true flag sends the text to the action bar rather than to chat.
            player.displayClientMessage(
                    Component.literal("Entering the Wilderness")
                            .withStyle(ChatFormatting.GRAY),
                    true
            );

            return;
        }

        // Moving straight from one overlapping kingdom into another updates the id and shows only
        // the new entry message, without a wilderness message.
        LAST_TERRITORY.put(player.getUUID(), current.getId());

        showEntryMessage(player, current);
    }

    private static void showEntryMessage(ServerPlayer player, Kingdom territory) {
        Kingdom playerKingdom =
                PlayerKingdomManager.getPlayerKingdom(player);

        ChatFormatting color;
        String suffix = "";

        // The own-kingdom check comes first, so a player's conquered home kingdom shows green
        // "Your Kingdom" rather than gold "Occupied Territory".
        if (playerKingdom != null
                && playerKingdom.getId().equals(territory.getId())) {

            color = ChatFormatting.GREEN;
            suffix = " - Your Kingdom";
        } else if (territory.isConquered()) {

            color = ChatFormatting.GOLD;
            suffix = " - Occupied Territory";
        } else {

            color = ChatFormatting.YELLOW;
        }

        String message = "Entering "
                + territory.getName()
                + suffix;

        player.displayClientMessage(
                Component.literal(message).withStyle(color),
                true
        );
    }
}
