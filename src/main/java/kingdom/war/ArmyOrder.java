/*
 * Lists the orders an army can hold. New Army objects start in DEFEND.
 */
package kingdom.war;

public enum ArmyOrder {
    DEFEND,
    PATROL,
    RALLY,
    ATTACK,
    RETREAT
}
