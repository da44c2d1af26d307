/*
 * Lists the random events a kingdom can go through, each with a display name; NONE marks that no
 * event is active and is never picked by startRandomEvent.
 */
package kingdom.civilization;

public enum KingdomRandomEvent {
    NONE("None"),
    HARVEST_BOOM("Great Harvest"),
    FAMINE("Famine"),
    TRADE_BOOM("Trade Boom"),
    IRON_DISCOVERY("Iron Discovery"),
    FESTIVAL("Royal Festival"),
    BANDIT_ATTACK("Bandit Attack"),
    MIGRATION("Migration"),
    CIVIL_UNREST("Civil Unrest");

    private final String displayName;

    KingdomRandomEvent(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
