/*
 * Holds the AI's latest chosen action with its priority, score, game time and reason, and
 * round-trips it through an NBT compound. Every instance, whether built directly or loaded, passes
 * through the compact constructor, so it always has a non-null type and priority, a non-negative
 * score and a non-empty reason of at most 256 characters.
 */
package kingdom.ai;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/**
 * Persisted result of the latest kingdom AI evaluation.
 */
public record KingdomDecision(
        KingdomDecisionType type,
        KingdomAiPriority priority,
        int score,
        long gameTime,
        String reason
) {
    private static final int MAX_REASON_LENGTH = 256;

    /**
     * Null type and priority become HOLD_POSITION and STABILIZE, and negative scores become 0.
     * gameTime is kept as given.
     */
    public KingdomDecision {
        type = type == null ? KingdomDecisionType.HOLD_POSITION : type;
        priority = priority == null ? KingdomAiPriority.STABILIZE : priority;
        score = Math.max(0, score);
        reason = sanitizeReason(reason);
    }

    /**
     * Uses game time -1 to mark that no evaluation has run yet.
     */
    public static KingdomDecision initial() {
        return new KingdomDecision(
                KingdomDecisionType.HOLD_POSITION,
                KingdomAiPriority.STABILIZE,
                0,
                -1L,
                "Awaiting the first kingdom AI evaluation."
        );
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Type", type.name());
        tag.putString("Priority", priority.name());
        tag.putInt("Score", score);
        tag.putLong("GameTime", gameTime);
        tag.putString("Reason", reason);
        return tag;
    }

    public static KingdomDecision load(CompoundTag tag) {
        if (tag == null) {
            return initial();
        }

        KingdomDecisionType type = KingdomDecisionType.fromName(tag.getString("Type"));
        KingdomAiPriority priority = KingdomAiPriority.fromName(tag.getString("Priority"));
        // Missing or wrongly typed fields fall back to score 0 and game time -1, the same values
        // initial uses.
        int score = tag.contains("Score", Tag.TAG_INT) ? tag.getInt("Score") : 0;
        long gameTime = tag.contains("GameTime", Tag.TAG_LONG) ? tag.getLong("GameTime") : -1L;
        String reason = tag.getString("Reason");
        return new KingdomDecision(type, priority, score, gameTime, reason);
    }

    private static String sanitizeReason(String value) {
        String cleaned = value == null ? "No reason recorded." : value.trim();
        if (cleaned.isEmpty()) {
            cleaned = "No reason recorded.";
        }
        if (cleaned.length() > MAX_REASON_LENGTH) {
            cleaned = cleaned.substring(0, MAX_REASON_LENGTH);
        }
        return cleaned;
    }
}
