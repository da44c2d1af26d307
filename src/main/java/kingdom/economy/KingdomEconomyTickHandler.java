package kingdom.economy;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class KingdomEconomyTickHandler {

    private KingdomEconomyTickHandler() {
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // The economy updates once every ECONOMY_INTERVAL server ticks; every other tick returns here.
        if (server.getTickCount() % KingdomEconomyManager.ECONOMY_INTERVAL != 0) {
            return;
        }

        KingdomEconomyManager.processAllKingdoms(server);
    }
}
