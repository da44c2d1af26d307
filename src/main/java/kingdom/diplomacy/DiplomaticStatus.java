/*
 * Labels a relation, with fromOpinion mapping an opinion to a band; fromOpinion never returns WAR.
 */
package kingdom.diplomacy;

public enum DiplomaticStatus {
    ALLIED,
    FRIENDLY,
    NEUTRAL,
    UNFRIENDLY,
    HOSTILE,
    WAR;

    public static DiplomaticStatus fromOpinion(int opinion) {
        if (opinion >= 75) {
            return ALLIED;
        }

        if (opinion >= 30) {
            return FRIENDLY;
        }

        // Boundaries: 30 is FRIENDLY, -29 is NEUTRAL, -30 is UNFRIENDLY and -75 is HOSTILE.
        if (opinion > -30) {
            return NEUTRAL;
        }

        if (opinion > -75) {
            return UNFRIENDLY;
        }

        return HOSTILE;
    }
}
