/*
 * Maps a score to a tier: 50 or more is trusted, -50 or less hostile, other negatives unfriendly,
 * and the rest neutral.
 */
package kingdom.player;

public enum PlayerReputation {
    TRUSTED,
    NEUTRAL,
    UNFRIENDLY,
    HOSTILE;

    public static PlayerReputation fromScore(int score) {
        if (score >= 50) return TRUSTED;
        if (score <= -50) return HOSTILE;
        if (score < 0) return UNFRIENDLY;
        return NEUTRAL;
    }
}
