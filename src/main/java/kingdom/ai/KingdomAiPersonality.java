/*
 * Defines a fixed set of administrative personalities, each with a display name and a per-priority
 * score adjustment that KingdomAiManager adds during scoring. defaultFor derives a personality
 * deterministically from a kingdom id, and fromName parses stored names, falling back to that same
 * default.
 */
package kingdom.ai;

import java.util.Locale;
import java.util.UUID;

/**
 * Stable administrative personalities used to bias kingdom priorities.
 */
public enum KingdomAiPersonality {
    BALANCED("Balanced"),
    AGGRESSIVE("Aggressive"),
    DEFENSIVE("Defensive"),
    ECONOMIC("Economic"),
    DIPLOMATIC("Diplomatic"),
    EXPANSIONIST("Expansionist"),
    ISOLATIONIST("Isolationist");

    private final String displayName;

    KingdomAiPersonality(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The returned amount is added to the raw score before the manager clamps at zero, so negative
     * values can only lower a score to 0. For example, AGGRESSIVE adds 35 to PREPARE_FOR_WAR and
     * -15 to SEEK_DIPLOMACY. A null priority gives 0.
     */
    public int getPriorityModifier(KingdomAiPriority priority) {
        if (priority == null) {
            return 0;
        }
        return switch (this) {
            case BALANCED -> 0;

            case AGGRESSIVE -> switch (priority) {
                case RECRUIT_SOLDIERS -> 25;
                case PREPARE_FOR_WAR -> 35;
                case EXPAND_TERRITORY -> 20;
                case SEEK_DIPLOMACY -> -15;
                default -> 0;
            };

            case DEFENSIVE -> switch (priority) {
                case BUILD_DEFENSES -> 35;
                case STABILIZE -> 15;
                case RECOVER_FROM_CONQUEST -> 15;
                case EXPAND_TERRITORY -> -10;
                default -> 0;
            };

            case ECONOMIC -> switch (priority) {
                case DEVELOP_INFRASTRUCTURE -> 35;
                case GROW_POPULATION -> 15;
                case RECRUIT_SOLDIERS -> -5;
                default -> 0;
            };

            case DIPLOMATIC -> switch (priority) {
                case SEEK_DIPLOMACY -> 40;
                case STABILIZE -> 10;
                case PREPARE_FOR_WAR -> -20;
                default -> 0;
            };

            case EXPANSIONIST -> switch (priority) {
                case EXPAND_TERRITORY -> 40;
                case GROW_POPULATION -> 15;
                case RECRUIT_SOLDIERS -> 10;
                default -> 0;
            };

            case ISOLATIONIST -> switch (priority) {
                case STABILIZE -> 20;
                case BUILD_DEFENSES -> 30;
                case DEVELOP_INFRASTRUCTURE -> 10;
                case EXPAND_TERRITORY -> -15;
                case SEEK_DIPLOMACY -> -20;
                default -> 0;
            };
        };
    }

    /**
     * Chooses a stable personality derived from the kingdom id, or
     * {@link #BALANCED} when there is no id.
     */
    public static KingdomAiPersonality defaultFor(UUID kingdomId) {
        // floorMod keeps the index in range even when the hash is negative. The same UUID always
        // maps to the same constant, but reordering or adding constants changes which personality
        // an existing id receives.
        KingdomAiPersonality[] values = values();
        if (kingdomId == null) {
            return BALANCED;
        }
        int index = Math.floorMod(kingdomId.hashCode(), values.length);
        return values[index];
    }

    /**
     * Trims and upper-cases with Locale.ROOT, so " aggressive " parses as AGGRESSIVE. Blank, null
     * or unknown names return the id-based default instead of throwing.
     */
    public static KingdomAiPersonality fromName(String value, UUID fallbackId) {
        if (value == null || value.isBlank()) {
            return defaultFor(fallbackId);
        }
        try {
            return KingdomAiPersonality.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return defaultFor(fallbackId);
        }
    }
}
