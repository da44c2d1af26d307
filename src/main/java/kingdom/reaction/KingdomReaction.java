/*
 * Holds one evaluated reaction, with its type, AI priority, severity, game time, the four pressure
 * scores, morale and a reason, and converts it to and from an NBT compound. The compact
 * constructor normalises every instance: a null type or priority falls back to stable or
 * stabilize, scores are clamped to 0..100, and the reason is trimmed, defaulted and truncated.
 * Values built directly and values loaded from a tag therefore obey the same bounds. A game time
 * of -1 is used for the initial placeholder and for tags that lack one.
 */
package kingdom.reaction;

import kingdom.ai.KingdomAiPriority;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/** Persisted summary of the kingdom's current automatic reaction. */
public record KingdomReaction(
        KingdomReactionType type,
        KingdomAiPriority priority,
        int severity,
        long gameTime,
        int foodPressure,
        int defensePressure,
        int infrastructurePressure,
        int economyPressure,
        int moraleScore,
        String reason
) {
    /**
     * Maximum reason length kept after trimming.
     */
    private static final int MAX_REASON_LENGTH = 256;

    /**
     * Game time is stored as given, while every other number is clamped, so a severity of 140 is
     * stored as 100 and a severity of -5 as 0.
     */
    public KingdomReaction {
        type = type == null ? KingdomReactionType.STABLE : type;
        priority = priority == null ? KingdomAiPriority.STABILIZE : priority;
        severity = clamp(severity);
        foodPressure = clamp(foodPressure);
        defensePressure = clamp(defensePressure);
        infrastructurePressure = clamp(infrastructurePressure);
        economyPressure = clamp(economyPressure);
        moraleScore = clamp(moraleScore);
        reason = sanitizeReason(reason);
    }

    /**
     * Used before any evaluation and whenever a null tag is loaded; its morale of 70 matches the
     * neutral starting morale of the snapshot.
     */
    public static KingdomReaction initial() {
        return new KingdomReaction(KingdomReactionType.STABLE, KingdomAiPriority.STABILIZE, 0, -1L,
                0, 0, 0, 0, 70, "Awaiting the first kingdom needs evaluation.");
    }

    /**
     * Enums are written by constant name, and load turns them back through each enum's fromName.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Type", type.name());
        tag.putString("Priority", priority.name());
        tag.putInt("Severity", severity);
        tag.putLong("GameTime", gameTime);
        tag.putInt("FoodPressure", foodPressure);
        tag.putInt("DefensePressure", defensePressure);
        tag.putInt("InfrastructurePressure", infrastructurePressure);
        tag.putInt("EconomyPressure", economyPressure);
        tag.putInt("MoraleScore", moraleScore);
        tag.putString("Reason", reason);
        return tag;
    }

    /**
     * A missing or wrongly typed integer key falls back to 0, except that morale falls back to 70
     * and game time to -1; every value then passes through the constructor's clamping.
     */
    public static KingdomReaction load(CompoundTag tag) {
        if (tag == null) return initial();
        return new KingdomReaction(
                KingdomReactionType.fromName(tag.getString("Type")),
                KingdomAiPriority.fromName(tag.getString("Priority")),
                tag.contains("Severity", Tag.TAG_INT) ? tag.getInt("Severity") : 0,
                tag.contains("GameTime", Tag.TAG_LONG) ? tag.getLong("GameTime") : -1L,
                readScore(tag, "FoodPressure"),
                readScore(tag, "DefensePressure"),
                readScore(tag, "InfrastructurePressure"),
                readScore(tag, "EconomyPressure"),
                tag.contains("MoraleScore", Tag.TAG_INT) ? tag.getInt("MoraleScore") : 70,
                tag.getString("Reason")
        );
    }

    private static int readScore(CompoundTag tag, String key) {
        return tag.contains(key, Tag.TAG_INT) ? tag.getInt(key) : 0;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(100, value));
    }

    /**
     * Null, empty or whitespace-only text becomes a fixed placeholder, and longer text is cut to
     * its first 256 characters after trimming.
     */
    private static String sanitizeReason(String value) {
        String cleaned = value == null ? "No reason recorded." : value.trim();
        if (cleaned.isEmpty()) cleaned = "No reason recorded.";
        if (cleaned.length() > MAX_REASON_LENGTH) cleaned = cleaned.substring(0, MAX_REASON_LENGTH);
        return cleaned;
    }
}
