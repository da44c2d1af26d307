/*
 * Immutable outcome of a diplomacy operation. The factory methods turn a null message into an
 * empty string so it can always be printed.
 */
package kingdom.foreignrelations;

public record KingdomDiplomacyResult(boolean success, String message) {
    public static KingdomDiplomacyResult success(String message) {
        return new KingdomDiplomacyResult(true, message == null ? "" : message);
    }

    public static KingdomDiplomacyResult failure(String message) {
        return new KingdomDiplomacyResult(false, message == null ? "" : message);
    }
}
