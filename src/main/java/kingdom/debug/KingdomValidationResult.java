/*
 * Collects counters and prefixed messages during validation; error, warning and repaired each bump
 * their own counter and append a tagged line in call order.
 */
package kingdom.debug;

import java.util.ArrayList;
import java.util.List;

/**
 * Counters and messages produced by the kingdom data validation layer.
 */
public final class KingdomValidationResult {
    private int checkedKingdoms;
    private int errors;
    private int warnings;
    /**
     * Counted and shown in the summary, but it has no effect on isClean.
     */
    private int repairs;
    private final List<String> messages = new ArrayList<>();

    public void incrementCheckedKingdoms() {
        this.checkedKingdoms++;
    }

    public void error(String message) {
        this.errors++;
        this.messages.add("[ERROR] " + message);
    }

    public void warning(String message) {
        this.warnings++;
        this.messages.add("[WARNING] " + message);
    }

    public void repaired(String message) {
        this.repairs++;
        this.messages.add("[REPAIRED] " + message);
    }

    public int getCheckedKingdoms() {
        return checkedKingdoms;
    }

    public int getErrors() {
        return errors;
    }

    public int getWarnings() {
        return warnings;
    }

    public int getRepairs() {
        return repairs;
    }

    public boolean isClean() {
        // Repairs alone leave a result clean; only errors or warnings make it unclean.
        return errors == 0 && warnings == 0;
    }

    public List<String> getMessages() {
        // Returns an unmodifiable snapshot, so messages added later do not appear in a list a
        // caller already holds.
        return List.copyOf(messages);
    }

    public String getSummary() {
        return "Checked " + checkedKingdoms + " kingdoms | Errors: " + errors + " | Warnings: " + warnings + " | Repairs: " + repairs;
    }
}
