/*
 * Registers the HUD request and response packets and builds the response. The client calls
 * requestHudUpdate. The server's handler queues sendHudData, which collects the player's kingdom,
 * leaders, economy, siege state and reputation into one KingdomHudPayload. The client's handler
 * queues KingdomHudData.apply with that payload. A player with no kingdom gets
 * KingdomHudPayload.empty() instead.
 */
package kingdom.network;

import kingdom.client.KingdomHudData;
import kingdom.economy.KingdomEconomy;
import kingdom.economy.KingdomEconomyManager;
import kingdom.economy.KingdomResource;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;
import kingdom.player.PlayerKingdomManager;
import kingdom.war.Siege;
import kingdom.war.SiegeManager;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ModNetwork {
    /**
     * Passed to the payload registrar as the protocol version for both HUD packets.
     */
    private static final String NETWORK_VERSION = "1";

    private ModNetwork() {

    }

    public static void register(RegisterPayloadHandlersEvent event) {
        var registrar = event.registrar(NETWORK_VERSION);
        registrar.playToServer(KingdomHudRequestPayload.TYPE, KingdomHudRequestPayload.STREAM_CODEC, ModNetwork::handleHudRequest);
        registrar.playToClient(KingdomHudPayload.TYPE, KingdomHudPayload.STREAM_CODEC, ModNetwork::handleHudResponse);
    }

    public static void requestHudUpdate() {
        PacketDistributor.sendToServer(KingdomHudRequestPayload.INSTANCE);
    }

    private static void handleHudRequest(KingdomHudRequestPayload request, IPayloadContext context) {
        // A request whose context has no server player is dropped without a reply.
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }

        // The reply is deferred through the context's work queue rather than built inside the
        // handler.
        context.enqueueWork(() -> sendHudData(player));
    }

    /**
     * Public, so server code can also push a HUD update without a client request.
     */
    public static void sendHudData(ServerPlayer player) {
        Kingdom kingdom = PlayerKingdomManager.getPlayerKingdom(player);

        if (kingdom == null) {
            PacketDistributor.sendToPlayer(player, KingdomHudPayload.empty());
            return;
        }

        // A player ruler takes precedence over a villager king. For example, a kingdom with both
        // shows the player's name.
        String ruler;
        if (kingdom.hasPlayerRuler()) {
            ruler = kingdom.getPlayerRulerName();
        } else if (kingdom.hasKing()) {
            ruler = "King " + kingdom.getKingName();
        } else {
            ruler = "None";
        }

        String general = kingdom.hasGeneral() ? "General " + kingdom.getGeneralName() : "None";

        KingdomEconomy economy = KingdomEconomyManager.getEconomy(player.getServer(), kingdom);
        String status = determineKingdomStatus(player, kingdom);

        // Each side gets its own label. If this kingdom's id equals the siege's attacker id, the
        // text is "Attacking - " plus the state name; otherwise it is "Defending - ".
        Siege siege = SiegeManager.getActiveSiegeForKingdom(player.getServer(), kingdom);
        String siegeStatus;
        if (siege == null) {
            siegeStatus = "None";
        } else if (siege.getAttackerKingdomId().equals(kingdom.getId())) {
            siegeStatus = "Attacking - " + siege.getState().name();
        } else {
            siegeStatus = "Defending - " + siege.getState().name();
        }

        int reputation = PlayerKingdomManager.getReputation(player, kingdom);

        // Arguments are positional, so their order must match the KingdomHudPayload components
        // exactly.
        KingdomHudPayload response = new KingdomHudPayload(
                true,
                kingdom.getName(),
                ruler,
                general,
                status,
                siegeStatus,
                kingdom.getPopulation(),
                kingdom.getSoldierCount(),
                economy.getTreasury(),
                economy.getResource(KingdomResource.FOOD),
                economy.getResource(KingdomResource.WOOD),
                economy.getResource(KingdomResource.STONE),
                economy.getResource(KingdomResource.IRON),
                economy.getProsperity(),
                economy.getTaxRate(),
                reputation,
                kingdom.hasWallsBuilt(),
                kingdom.hasKeepBuilt(),
                kingdom.hasRoadsBuilt()
        );

        PacketDistributor.sendToPlayer(player, response);
    }

    /**
     * Checks run in a fixed order of precedence: conquered, then active siege, then player ruler,
     * then king ("Independent"), else "Developing". A conquered kingdom under siege therefore
     * still reads as conquered.
     */
    private static String determineKingdomStatus(ServerPlayer player, Kingdom kingdom) {
        if (kingdom.isConquered()) {
            Kingdom conqueror = KingdomManager.findKingdomById(player.getServer(), kingdom.getConqueredByKingdomId());
            // If the conqueror's id no longer resolves to a kingdom, the status falls back to
            // plain "Conquered".
            if (conqueror != null) {
                return "Conquered by " + conqueror.getName();
            }
            return "Conquered";
        }

        Siege siege = SiegeManager.getActiveSiegeForKingdom(player.getServer(), kingdom);
        if (siege != null) {
            if (siege.getAttackerKingdomId().equals(kingdom.getId())) {
                return "At War - Attacking";
            }
            return "At War - Defending";
        }

        if (kingdom.hasPlayerRuler()) {
            return "Player Ruled";
        }

        if (kingdom.hasKing()) {
            return "Independent";
        }

        return "Developing";
    }

    /**
     * Client-side handler; applying the payload is queued through the context rather than done
     * inline.
     */
    private static void handleHudResponse(KingdomHudPayload response, IPayloadContext context) {
        context.enqueueWork(() -> KingdomHudData.apply(response));
    }
}
