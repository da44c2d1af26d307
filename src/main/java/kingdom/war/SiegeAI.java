/*
 * Declares an empty public class with no fields or methods.
 */
package kingdom.war;

public class SiegeAI {
}
