/*
 * Declares an empty public class with no fields or methods of its own.
 */
package kingdom.kingdom;

public class KingdomData {
}
