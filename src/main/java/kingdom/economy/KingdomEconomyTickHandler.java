package kingdom.economy;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;
import kingdom.kingdom.KingdomProgressionManager;
import kingdom.world.KingdomBuildingManager;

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

        // Level progression and the next affordable building follow the economy update.
        for (Kingdom kingdom : KingdomManager.getKingdoms(server)) {
            KingdomProgressionManager.checkProgression(server, kingdom);
            KingdomBuildingManager.checkKingdom(server, kingdom);
        }
    }
}
