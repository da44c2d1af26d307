/*
 * Holds one kingdom's side of its relationship with one other kingdom: status, goal, whether this
 * side started it, war score from this side's view, exhaustion, timestamps and a reason. It also
 * reads and writes that state as NBT. The constructor and all setters keep values in range: score
 * -100..100, exhaustion 0..100, no negative times, and a reason trimmed and cut to 240 characters.
 * A war status always has a truce end of 0. load rebuilds a record from a tag and runs
 * repairState, which reapplies these rules and counts the fields it changed.
 */
package kingdom.conflict;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/** The relationship this kingdom has with one other kingdom. */
public final class KingdomConflictRecord {
    /**
     * The opponent, start time and initiator flag are final; a truce changes only the mutable
     * fields below.
     */
    private final UUID opponentKingdomId;
    private final long startedGameTime;
    private final boolean initiator;

    private KingdomConflictStatus status;
    private KingdomWarGoal warGoal;
    private int warScore;
    private int exhaustion;
    private long truceUntilGameTime;
    private long lastUpdatedGameTime;
    private String reason;

    /**
     * A null opponent throws an exception. A null status defaults to ACTIVE_WAR, a null goal to
     * TERRITORY, and every number is clamped into range.
     */
    public KingdomConflictRecord(UUID opponentKingdomId, KingdomConflictStatus status, KingdomWarGoal warGoal,
                                 boolean initiator, int warScore, int exhaustion, long startedGameTime,
                                 long truceUntilGameTime, long lastUpdatedGameTime, String reason) {
        if (opponentKingdomId == null) {
            throw new IllegalArgumentException("Conflict opponent UUID cannot be null.");
        }
        this.opponentKingdomId = opponentKingdomId;
        this.status = status == null ? KingdomConflictStatus.ACTIVE_WAR : status;
        this.warGoal = warGoal == null ? KingdomWarGoal.TERRITORY : warGoal;
        this.initiator = initiator;
        this.warScore = clamp(warScore, -100, 100);
        this.exhaustion = clamp(exhaustion, 0, 100);
        this.startedGameTime = Math.max(0L, startedGameTime);
        this.truceUntilGameTime = Math.max(0L, truceUntilGameTime);
        this.lastUpdatedGameTime = Math.max(0L, lastUpdatedGameTime);
        this.reason = sanitizeReason(reason);
        // A war cannot carry a truce end, so any value passed in is discarded.
        if (this.status.isWar()) {
            this.truceUntilGameTime = 0L;
        }
    }

    /**
     * A new war starts with zero score and zero exhaustion and no truce end, stamped as both
     * started and updated at gameTime.
     */
    public static KingdomConflictRecord activeWar(UUID opponentKingdomId, KingdomWarGoal warGoal,
                                                  boolean initiator, long gameTime, String reason) {
        return new KingdomConflictRecord(opponentKingdomId, KingdomConflictStatus.ACTIVE_WAR, warGoal,
                initiator, 0, 0, gameTime, 0L, gameTime, reason);
    }

    public UUID getOpponentKingdomId() {
        return opponentKingdomId;
    }

    public KingdomConflictStatus getStatus() {
        return status;
    }

    public KingdomWarGoal getWarGoal() {
        return warGoal;
    }

    public boolean isInitiator() {
        return initiator;
    }

    public int getWarScore() {
        return warScore;
    }

    public int getExhaustion() {
        return exhaustion;
    }

    public long getStartedGameTime() {
        return startedGameTime;
    }

    public long getTruceUntilGameTime() {
        return truceUntilGameTime;
    }

    public long getLastUpdatedGameTime() {
        return lastUpdatedGameTime;
    }

    public String getReason() {
        return reason;
    }

    public boolean isActiveWar() {
        return status.isWar();
    }

    /**
     * The comparison is strict: a truce ending at 5000 is active at 4999 and over at 5000.
     */
    public boolean isTruceActive(long gameTime) {
        return status.isTruce() && truceUntilGameTime > gameTime;
    }

    /**
     * Every score or exhaustion change also stamps the update time.
     */
    public void setWarScore(int value, long gameTime) {
        warScore = clamp(value, -100, 100);
        lastUpdatedGameTime = Math.max(0L, gameTime);
    }

    /**
     * The sum is clamped: a score of 90 plus 25 is stored as 100.
     */
    public void addWarScore(int delta, long gameTime) {
        setWarScore(warScore + delta, gameTime);
    }

    public void setExhaustion(int value, long gameTime) {
        exhaustion = clamp(value, 0, 100);
        lastUpdatedGameTime = Math.max(0L, gameTime);
    }

    public void addExhaustion(int delta, long gameTime) {
        setExhaustion(exhaustion + delta, gameTime);
    }

    /**
     * The truce end is never earlier than the current time. Score, exhaustion and goal are kept.
     */
    public void beginTruce(long truceUntilGameTime, long gameTime, String reason) {
        status = KingdomConflictStatus.TRUCE;
        this.truceUntilGameTime = Math.max(Math.max(0L, gameTime), truceUntilGameTime);
        lastUpdatedGameTime = Math.max(0L, gameTime);
        this.reason = sanitizeReason(reason);
    }

    /**
     * Each field that needs fixing adds one to the count. Status is fixed first so that the
     * status.isWar check below cannot hit a null.
     */
    public int repairState() {
        int repairs = 0;
        if (status == null) {
            status = KingdomConflictStatus.ACTIVE_WAR;
            repairs++;
        }
        if (warGoal == null) {
            warGoal = KingdomWarGoal.TERRITORY;
            repairs++;
        }
        int repairedScore = clamp(warScore, -100, 100);
        if (repairedScore != warScore) {
            warScore = repairedScore;
            repairs++;
        }
        int repairedExhaustion = clamp(exhaustion, 0, 100);
        if (repairedExhaustion != exhaustion) {
            exhaustion = repairedExhaustion;
            repairs++;
        }
        if (truceUntilGameTime < 0L) {
            truceUntilGameTime = 0L;
            repairs++;
        }
        if (lastUpdatedGameTime < 0L) {
            lastUpdatedGameTime = 0L;
            repairs++;
        }
        if (status.isWar() && truceUntilGameTime != 0L) {
            truceUntilGameTime = 0L;
            repairs++;
        }
        String cleanedReason = sanitizeReason(reason);
        if (!cleanedReason.equals(reason)) {
            reason = cleanedReason;
            repairs++;
        }
        return repairs;
    }

    /**
     * Status and goal are stored by enum name. The reason is never null because every write passes
     * through sanitizeReason.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Opponent", opponentKingdomId);
        tag.putString("Status", status.name());
        tag.putString("WarGoal", warGoal.name());
        tag.putBoolean("Initiator", initiator);
        tag.putInt("WarScore", warScore);
        tag.putInt("Exhaustion", exhaustion);
        tag.putLong("StartedGameTime", startedGameTime);
        tag.putLong("TruceUntilGameTime", truceUntilGameTime);
        tag.putLong("LastUpdatedGameTime", lastUpdatedGameTime);
        tag.putString("Reason", reason);
        return tag;
    }

    /**
     * A tag with no opponent UUID gives null. A time field that is missing or not a long reads as
     * 0.
     */
    public static KingdomConflictRecord load(CompoundTag tag) {
        if (tag == null || !tag.hasUUID("Opponent")) {
            return null;
        }
        UUID opponent = tag.getUUID("Opponent");
        KingdomConflictStatus status = KingdomConflictStatus.fromName(tag.getString("Status"));
        KingdomWarGoal goal = KingdomWarGoal.fromName(tag.getString("WarGoal"));
        KingdomConflictRecord record = new KingdomConflictRecord(opponent, status, goal,
                tag.getBoolean("Initiator"), tag.getInt("WarScore"), tag.getInt("Exhaustion"),
                tag.contains("StartedGameTime", Tag.TAG_LONG) ? tag.getLong("StartedGameTime") : 0L,
                tag.contains("TruceUntilGameTime", Tag.TAG_LONG) ? tag.getLong("TruceUntilGameTime") : 0L,
                tag.contains("LastUpdatedGameTime", Tag.TAG_LONG) ? tag.getLong("LastUpdatedGameTime") : 0L,
                tag.getString("Reason"));
        // The repair count is discarded here; the call only normalises the loaded values.
        record.repairState();
        return record;
    }

    /**
     * A null reason becomes empty, and others are trimmed and cut to 240 characters. A
     * 300-character reason keeps its first 240.
     */
    private static String sanitizeReason(String value) {
        if (value == null) {
            return "";
        }
        String cleaned = value.trim();
        if (cleaned.length() > 240) {
            return cleaned.substring(0, 240);
        }
        return cleaned;
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
