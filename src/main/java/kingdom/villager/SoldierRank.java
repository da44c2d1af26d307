/*
 * Ranks soldiers by kill count, pairing each rank with a display name and the minimum number of
 * kills needed to hold it.
 */
package kingdom.villager;

public enum SoldierRank {
    RECRUIT("Recruit", 0),
    SOLDIER("Soldier", 3),
    VETERAN("Veteran", 10),
    CAPTAIN("Captain", 25);

    private final String displayName;
    private final int requiredKills;

    SoldierRank(String displayName, int requiredKills) {
        this.displayName = displayName;
        this.requiredKills = requiredKills;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getRequiredKills() {
        return requiredKills;
    }

    /**
     * Thresholds are checked from highest to lowest. For example, 12 kills fails 25, passes 10 and
     * returns VETERAN. Zero or negative counts fall through to RECRUIT.
     */
    public static SoldierRank fromKills(int kills) {
        if (kills >= CAPTAIN.requiredKills) {
            return CAPTAIN;
        }

        if (kills >= VETERAN.requiredKills) {
            return VETERAN;
        }

        if (kills >= SOLDIER.requiredKills) {
            return SOLDIER;
        }

        return RECRUIT;
    }
}
