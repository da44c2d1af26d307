/*
 * Bootstraps the mod when NeoForge constructs it. The constructor first hands the three deferred
 * registers and the network setup to the mod event bus. It then registers twelve COMMON config
 * specs and adds two lifecycle listeners that only log. Finally it subscribes the kingdom
 * listeners, tick handlers and command registrars to the game bus (NeoForge.EVENT_BUS). No
 * gameplay runs here: once construction ends, the buses call the subscribed static methods. All
 * wiring sits in the constructor because deferred registers and config specs must reach NeoForge
 * before its registry and config loading phases start.
 */
package kingdom;

import kingdom.ai.KingdomAiCommands;
import kingdom.ai.KingdomAiDiagnosticsCommands;
import kingdom.ai.KingdomAiTickHandler;
import kingdom.campaign.KingdomCampaignCommands;
import kingdom.campaign.KingdomCampaignTickHandler;
import kingdom.citizen.KingdomCitizenCommands;
import kingdom.citizen.KingdomCitizenTickHandler;
import kingdom.civilization.KingdomCivilizationCommands;
import kingdom.civilization.KingdomCivilizationTickHandler;
import kingdom.config.KingdomActiveConstructionConfig;
import kingdom.config.KingdomAiConfig;
import kingdom.config.KingdomCampaignConfig;
import kingdom.config.KingdomConflictConfig;
import kingdom.config.KingdomConstructionConfig;
import kingdom.config.KingdomDiplomacyConfig;
import kingdom.config.KingdomFinanceConfig;
import kingdom.config.KingdomResourceConfig;
import kingdom.config.KingdomRoadConfig;
import kingdom.config.KingdomSafetyConfig;
import kingdom.config.KingdomTradeConfig;
import kingdom.conflict.KingdomConflictCommands;
import kingdom.conflict.KingdomConflictTickHandler;
import kingdom.construction.KingdomActiveConstructionCommands;
import kingdom.construction.KingdomActiveConstructionTickHandler;
import kingdom.construction.KingdomConstructionCommands;
import kingdom.construction.KingdomConstructionTickHandler;
import kingdom.debug.KingdomDataCommands;
import kingdom.debug.KingdomDebugCommands;
import kingdom.debug.KingdomStartupSafetyHandler;
import kingdom.diplomacy.DiplomacyCommands;
import kingdom.diplomacy.DiplomacyTickHandler;
import kingdom.economy.EconomyCommands;
import kingdom.economy.KingdomEconomyTickHandler;
import kingdom.finance.KingdomFinanceCommands;
import kingdom.finance.KingdomFinanceTickHandler;
import kingdom.foreignrelations.KingdomDiplomacyCommands;
import kingdom.foreignrelations.KingdomDiplomacyTickHandler;
import kingdom.kingdom.KingdomCommands;
import kingdom.kingdom.KingdomDeathListener;
import kingdom.kingdom.KingdomProgressCommands;
import kingdom.kingdom.VillageListener;
import kingdom.network.ModNetwork;
import kingdom.player.PlayerArmyCommands;
import kingdom.player.PlayerFoundedKingdomCommands;
import kingdom.player.PlayerKingdomCommands;
import kingdom.player.PlayerReputationListener;
import kingdom.player.PlayerRulerCommands;
import kingdom.reaction.KingdomReactionCommands;
import kingdom.reaction.KingdomReactionTickHandler;
import kingdom.resources.KingdomResourceCommands;
import kingdom.resources.KingdomResourceTickHandler;
import kingdom.road.KingdomRoadCommands;
import kingdom.road.KingdomRoadTickHandler;
import kingdom.territory.KingdomTerritoryCommands;
import kingdom.territory.KingdomTerritoryTickHandler;
import kingdom.trade.KingdomTradeCommands;
import kingdom.trade.KingdomTradeTickHandler;
import kingdom.villager.SoldierCombatHandler;
import kingdom.villager.SoldierPatrolHandler;
import kingdom.villager.SoldierRankManager;
import kingdom.villager.SoldierSiegeHandler;
import kingdom.war.ConquestCommands;
import kingdom.war.MilitaryCommands;
import kingdom.war.SiegeCommands;
import kingdom.world.KingdomBuildCommands;
import kingdom.world.KingdomBuildingCommands;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("kingdom")
public class ModMain {

    /**
     * Namespace for every DeferredRegister in ModRegistry and the id the client-only entry point
     * binds to, so changing it changes registry ids of all registered content.
     */
    public static final String MODID = "kingdom";

    /**
     * getLogger() with no argument names the logger after the calling class, so these messages
     * appear under ModMain.
     */
    public static final Logger LOGGER = LogManager.getLogger();

    /**
     * NeoForge injects the mod-specific event bus and this mod's container; eventBus is the mod
     * bus used for registration and lifecycle events, distinct from NeoForge.EVENT_BUS used
     * further down for game events.
     */
    public ModMain(IEventBus eventBus, ModContainer modContainer) {
        // Blocks and items first
        ModRegistry.BLOCKS.register(eventBus);
        // Items go onto the mod bus right after blocks; each DeferredRegister only fills its
        // registry when NeoForge fires the matching registry event, so this call must happen
        // during construction.
        ModRegistry.ITEMS.register(eventBus);
        // Block entity types are registered through the same mod bus, after the blocks they would
        // reference.
        ModRegistry.TILE_ENTITIES.register(eventBus);
        // Network setup is delegated to ModNetwork.register, subscribed on the mod bus so it runs
        // when NeoForge fires the event that method accepts.
        eventBus.addListener(ModNetwork::register);

        // This first COMMON spec has no explicit file name, so NeoForge gives it the default name
        // for the mod's common config; the eleven specs below need distinct file names to avoid
        // sharing that default file.
        modContainer.registerConfig(ModConfig.Type.COMMON, ConfigManager.CONFIG);
        // Each subsystem spec gets its own TOML file, so a server owner can edit or reset one
        // system's settings without touching the others.
        modContainer.registerConfig(ModConfig.Type.COMMON, KingdomSafetyConfig.SPEC, "kingdom-safety.toml");
        modContainer.registerConfig(ModConfig.Type.COMMON, KingdomTradeConfig.SPEC, "kingdom-trade.toml");
        modContainer.registerConfig(ModConfig.Type.COMMON, KingdomConflictConfig.SPEC, "kingdom-conflict.toml");
        modContainer.registerConfig(ModConfig.Type.COMMON, KingdomCampaignConfig.SPEC, "kingdom-campaign.toml");
        modContainer.registerConfig(ModConfig.Type.COMMON, KingdomDiplomacyConfig.SPEC, "kingdom-diplomacy.toml");
        modContainer.registerConfig(ModConfig.Type.COMMON, KingdomConstructionConfig.SPEC, "kingdom-construction.toml");
        modContainer.registerConfig(ModConfig.Type.COMMON, KingdomActiveConstructionConfig.SPEC, "kingdom-active-construction.toml");
        modContainer.registerConfig(ModConfig.Type.COMMON, KingdomRoadConfig.SPEC, "kingdom-roads.toml");
        modContainer.registerConfig(ModConfig.Type.COMMON, KingdomAiConfig.SPEC, "kingdom-ai.toml");
        modContainer.registerConfig(ModConfig.Type.COMMON, KingdomResourceConfig.SPEC, "kingdom-resources.toml");
        modContainer.registerConfig(ModConfig.Type.COMMON, KingdomFinanceConfig.SPEC, "kingdom-finance.toml");

        // Mod lifecycle setup
        eventBus.addListener(this::setup);
        // Both lifecycle listeners are registered unconditionally; FMLClientSetupEvent is only
        // fired on a physical client, so setupClient simply never runs on a dedicated server.
        eventBus.addListener(this::setupClient);

        // Kingdom/village systems
        NeoForge.EVENT_BUS.addListener(VillageListener::onEntityJoinLevel);
        // From here on every listener goes on the game bus; the bus picks which event each static
        // method receives from that method's parameter type, so the method names alone do not
        // decide when they run.
        NeoForge.EVENT_BUS.addListener(KingdomDeathListener::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(PlayerReputationListener::onLivingHurt);
        NeoForge.EVENT_BUS.addListener(PlayerReputationListener::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(SoldierRankManager::onLivingDeath);
        // Three soldier handlers share the onEntityTick name; if they accept the same event type
        // at the same priority, the bus calls them in the order added here.
        NeoForge.EVENT_BUS.addListener(SoldierCombatHandler::onEntityTick);
        NeoForge.EVENT_BUS.addListener(SoldierPatrolHandler::onEntityTick);
        NeoForge.EVENT_BUS.addListener(SoldierSiegeHandler::onEntityTick);
        // Listeners for one event at equal priority are invoked in registration order, so if these
        // onServerTick handlers share an event type, this list is the order the systems see each
        // tick, and reordering lines can change which system observes another's changes first.
        NeoForge.EVENT_BUS.addListener(KingdomEconomyTickHandler::onServerTick);
        NeoForge.EVENT_BUS.addListener(DiplomacyTickHandler::onServerTick);
        // Sits among the tick handlers but listens under onServerStarted; its position only
        // matters relative to other listeners of that same event.
        NeoForge.EVENT_BUS.addListener(KingdomStartupSafetyHandler::onServerStarted);
        NeoForge.EVENT_BUS.addListener(KingdomTradeTickHandler::onServerTick);
        NeoForge.EVENT_BUS.addListener(KingdomConflictTickHandler::onServerTick);
        NeoForge.EVENT_BUS.addListener(KingdomCampaignTickHandler::onServerTick);
        NeoForge.EVENT_BUS.addListener(KingdomDiplomacyTickHandler::onServerTick);
        NeoForge.EVENT_BUS.addListener(KingdomTerritoryTickHandler::onServerTick);
        NeoForge.EVENT_BUS.addListener(KingdomCivilizationTickHandler::onServerTick);
        NeoForge.EVENT_BUS.addListener(KingdomConstructionTickHandler::onServerTick);
        NeoForge.EVENT_BUS.addListener(KingdomActiveConstructionTickHandler::onServerTick);
        NeoForge.EVENT_BUS.addListener(KingdomRoadTickHandler::onServerTick);
        NeoForge.EVENT_BUS.addListener(KingdomAiTickHandler::onServerTick);
        NeoForge.EVENT_BUS.addListener(KingdomReactionTickHandler::onServerTick);
        NeoForge.EVENT_BUS.addListener(KingdomCitizenTickHandler::onServerTick);
        NeoForge.EVENT_BUS.addListener(KingdomResourceTickHandler::onServerTick);
        NeoForge.EVENT_BUS.addListener(KingdomFinanceTickHandler::onServerTick);

        // Commands
        NeoForge.EVENT_BUS.addListener(KingdomCommands::register);
        // Each subsystem contributes its own register method rather than one central command tree,
        // so adding a system means adding its line here; a registrar left out simply never runs.
        NeoForge.EVENT_BUS.addListener(KingdomBuildCommands::register);
        NeoForge.EVENT_BUS.addListener(MilitaryCommands::register);
        NeoForge.EVENT_BUS.addListener(PlayerKingdomCommands::register);
        NeoForge.EVENT_BUS.addListener(PlayerRulerCommands::register);
        NeoForge.EVENT_BUS.addListener(PlayerArmyCommands::register);
        NeoForge.EVENT_BUS.addListener(ConquestCommands::register);
        NeoForge.EVENT_BUS.addListener(SiegeCommands::register);
        NeoForge.EVENT_BUS.addListener(EconomyCommands::register);
        NeoForge.EVENT_BUS.addListener(DiplomacyCommands::register);
        NeoForge.EVENT_BUS.addListener(KingdomDebugCommands::register);
        NeoForge.EVENT_BUS.addListener(KingdomDataCommands::register);
        NeoForge.EVENT_BUS.addListener(KingdomTradeCommands::register);
        NeoForge.EVENT_BUS.addListener(KingdomConflictCommands::register);
        NeoForge.EVENT_BUS.addListener(KingdomCampaignCommands::register);
        NeoForge.EVENT_BUS.addListener(KingdomDiplomacyCommands::register);
        NeoForge.EVENT_BUS.addListener(KingdomTerritoryCommands::register);
        NeoForge.EVENT_BUS.addListener(KingdomCivilizationCommands::register);
        NeoForge.EVENT_BUS.addListener(PlayerFoundedKingdomCommands::register);
        NeoForge.EVENT_BUS.addListener(KingdomConstructionCommands::register);
        NeoForge.EVENT_BUS.addListener(KingdomActiveConstructionCommands::register);
        NeoForge.EVENT_BUS.addListener(KingdomRoadCommands::register);
        NeoForge.EVENT_BUS.addListener(KingdomAiCommands::register);
        NeoForge.EVENT_BUS.addListener(KingdomAiDiagnosticsCommands::register);
        NeoForge.EVENT_BUS.addListener(KingdomReactionCommands::register);
        NeoForge.EVENT_BUS.addListener(KingdomCitizenCommands::register);
        NeoForge.EVENT_BUS.addListener(KingdomProgressCommands::register);
        NeoForge.EVENT_BUS.addListener(KingdomBuildingCommands::register);
        NeoForge.EVENT_BUS.addListener(KingdomResourceCommands::register);
        NeoForge.EVENT_BUS.addListener(KingdomFinanceCommands::register);

        // Logged at the end of construction, so it only confirms that the subscriptions above were
        // made, not that any of those events have fired yet.
        LOGGER.info("[Civilization Expansion] Mod systems loaded!");
        LOGGER.info("[Civilization Expansion] kingdom HUD networking registered!");
    }

    /**
     * Runs once during common setup on both client and server; it currently only logs completion.
     */
    private void setup(final FMLCommonSetupEvent event) {
        LOGGER.info("[Civilization Expansion] Common setup complete.");
    }

    /**
     * Only reached on the physical client because FMLClientSetupEvent is client-only; it just
     * logs.
     */
    private void setupClient(final FMLClientSetupEvent event) {
        LOGGER.info("[Civilization Expansion] Client setup complete.");
    }
}
