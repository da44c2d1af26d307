/*
 * Enumerates quest kinds, each with a display name and a description; NONE marks that a kingdom
 * has no active quest.
 */
package kingdom.civilization;

public enum KingdomQuestType {
    NONE("None", "No active kingdom quest."),
    GATHER_FOOD("Food for the Kingdom", "Help strengthen the kingdom's food reserves."),
    GATHER_IRON("Arm the Soldiers", "Help increase the kingdom's iron reserves."),
    GROW_TREASURY("Fill the Treasury", "Help the kingdom grow its treasury."),
    /**
     * Not in createQuest's random pool, and checkQuestCompletion's default branch returns false
     * for it.
     */
    DEFEND_KINGDOM("Defend the Kingdom", "Defeat hostile creatures near kingdom territory."),
    BUILD_PROSPERITY("A Prosperous Realm", "Help the kingdom reach a higher prosperity level.");

    private final String displayName;
    private final String description;

    KingdomQuestType(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }
}
