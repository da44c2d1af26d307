/*
 * Declares the Battle class, which holds no fields or methods.
 */
package kingdom.war;

public class Battle {
}
