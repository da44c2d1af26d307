/*
 * Carries one cycle's success flag, message, per-resource net changes and supply score,
 * normalizing every field when built.
 */
package kingdom.resources;

import java.util.EnumMap;
import java.util.Map;

/** Outcome of a strategic resource cycle run. */
public record KingdomResourceCycleResult(
        boolean success,
        String message,
        Map<KingdomResourceType, Integer> deltas,
        int supplyScore
) {
    /**
     * A null message becomes empty, null deltas become an empty map, the deltas are copied into an
     * unmodifiable map, and the score is clamped to 0..100, so 130 is stored as 100.
     */
    public KingdomResourceCycleResult {
        message = message == null ? "" : message;
        EnumMap<KingdomResourceType, Integer> copy = new EnumMap<>(KingdomResourceType.class);
        if (deltas != null) {
            copy.putAll(deltas);
        }
        deltas = Map.copyOf(copy);
        supplyScore = Math.max(0, Math.min(100, supplyScore));
    }

    /**
     * Failures carry no deltas and a score of 0.
     */
    public static KingdomResourceCycleResult failure(String message) {
        return new KingdomResourceCycleResult(false, message, Map.of(), 0);
    }
}
