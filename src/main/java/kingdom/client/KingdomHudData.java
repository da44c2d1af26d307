/*
 * Client-side snapshot of one kingdom's HUD values, kept in static fields. apply copies a received
 * KingdomHudPayload into them, or clears them when the payload carries no kingdom. clear resets
 * everything to defaults. KingdomHudOverlay reads these fields while rendering, and ModClient
 * calls clear when no player or level is loaded.
 */
package kingdom.client;

import kingdom.network.KingdomHudPayload;

public final class KingdomHudData {

    private KingdomHudData() {
    }

    /**
     * Gate for the whole overlay: while false, KingdomHudOverlay draws nothing, so the other
     * fields' values are ignored.
     */
    public static boolean hasKingdom = false;

    public static String kingdomName = "";
    public static String ruler = "";
    public static String general = "";
    public static String status = "";
    public static String siegeStatus = "";

    public static int population = 0;
    public static int soldiers = 0;
    public static int treasury = 0;

    public static int food = 0;
    public static int wood = 0;
    public static int stone = 0;
    public static int iron = 0;

    public static int prosperity = 0;
    public static int taxRate = 0;
    public static int reputation = 0;

    public static boolean wallsBuilt = false;
    public static boolean keepBuilt = false;
    public static boolean roadsBuilt = false;

    /**
     * A payload without a kingdom routes through clear, so stale values from an earlier kingdom
     * cannot remain. Otherwise every field is overwritten from the payload, which keeps the
     * snapshot coherent rather than partially updated.
     */
    public static void apply(KingdomHudPayload payload) {
        if (!payload.hasKingdom()) {
            clear();
            return;
        }

        hasKingdom = true;

        kingdomName = payload.kingdomName();
        ruler = payload.ruler();
        general = payload.general();
        status = payload.status();
        siegeStatus = payload.siegeStatus();

        population = payload.population();
        soldiers = payload.soldiers();
        treasury = payload.treasury();

        food = payload.food();
        wood = payload.wood();
        stone = payload.stone();
        iron = payload.iron();

        prosperity = payload.prosperity();
        taxRate = payload.taxRate();
        reputation = payload.reputation();

        wallsBuilt = payload.wallsBuilt();
        keepBuilt = payload.keepBuilt();
        roadsBuilt = payload.roadsBuilt();
    }

    /**
     * Resets strings to empty and numbers and flags to zero or false; called both from apply and
     * when the client leaves a world.
     */
    public static void clear() {
        hasKingdom = false;

        kingdomName = "";
        ruler = "";
        general = "";
        status = "";
        siegeStatus = "";

        population = 0;
        soldiers = 0;
        treasury = 0;

        food = 0;
        wood = 0;
        stone = 0;
        iron = 0;

        prosperity = 0;
        taxRate = 0;
        reputation = 0;

        wallsBuilt = false;
        keepBuilt = false;
        roadsBuilt = false;
    }
}
