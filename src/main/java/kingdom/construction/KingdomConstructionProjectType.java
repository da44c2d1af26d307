/*
 * Enumerates the building kinds a kingdom can plan, each with a display name, a default priority
 * and a repeatable flag, and parses saved names back into constants.
 */
package kingdom.construction;

import java.util.Locale;

/**
 * Building projects tracked by the kingdom AI.
 */
public enum KingdomConstructionProjectType {
    /**
     * The arguments are the display name, the default priority that load uses when a saved project
     * has none, and the repeatable flag.
     */
    KEEP("Keep", 100, false),
    WALLS("Defensive walls", 95, false),
    ROADS("Road network", 80, false),
    FARM("Farm", 75, true),
    BARRACKS("Barracks", 85, true),
    MARKET("Market", 65, true),
    BLACKSMITH("Blacksmith", 70, true),
    LIBRARY("Library", 45, true),
    TEMPLE("Temple", 50, true),
    HOUSING("Housing", 60, true),
    WATCHTOWER("Watchtower", 90, true),
    WAREHOUSE("Warehouse", 70, true);

    private final String displayName;
    private final int defaultPriority;
    private final boolean repeatable;

    KingdomConstructionProjectType(String displayName, int defaultPriority, boolean repeatable) {
        this.displayName = displayName;
        this.defaultPriority = defaultPriority;
        this.repeatable = repeatable;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getDefaultPriority() {
        return defaultPriority;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    /**
     * Matching ignores case and surrounding spaces, so " keep" resolves to KEEP; Locale.ROOT keeps
     * upper-casing independent of the server locale. Blank or unknown names return null, which
     * load treats as an unreadable project.
     */
    public static KingdomConstructionProjectType fromName(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }

        try {
            return KingdomConstructionProjectType.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
