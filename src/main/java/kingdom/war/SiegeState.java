/*
 * Stages of a siege in order; VICTORY and FAILED are final.
 */
package kingdom.war;

public enum SiegeState {
    MARCHING,
    BREACHING,
    ASSAULTING_KEEP,
    OCCUPYING,
    VICTORY,
    FAILED
}
