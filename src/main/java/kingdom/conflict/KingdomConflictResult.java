/*
 * Carries the success flag and message of one conflict rule, so that screens and commands show the
 * same outcome.
 */
package kingdom.conflict;

/** Compact result object so screens and commands can display the same rule outcome. */
public final class KingdomConflictResult {
    private final boolean success;
    private final String message;

    private KingdomConflictResult(boolean success, String message) {
        this.success = success;
        // A null message is stored as an empty string, so getMessage never returns null.
        this.message = message == null ? "" : message;
    }

    public static KingdomConflictResult success(String message) {
        return new KingdomConflictResult(true, message);
    }

    public static KingdomConflictResult failure(String message) {
        return new KingdomConflictResult(false, message);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
