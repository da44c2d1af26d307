package kingdom.kingdom;

/**
 * Declares no fields or methods.
 */
public class KingdomEvents {
}
