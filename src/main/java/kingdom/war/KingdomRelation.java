package kingdom.war;

/**
 * Relation between a pair of kingdoms. NEUTRAL is used when nothing is stored.
 */
public enum KingdomRelation {
    ALLY,
    NEUTRAL,
    ENEMY,
    AT_WAR
}
