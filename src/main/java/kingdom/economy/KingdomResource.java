package kingdom.economy;

/**
 * Resources of the early economy. Saved as "Resource_" plus the constant name, so a constant must
 * not be renamed.
 */
public enum KingdomResource {
    FOOD,
    WOOD,
    STONE,
    IRON,
    EMERALDS
}
