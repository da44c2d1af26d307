/*
 * Holds one kingdom construction plan: its type, target, status, progress and priority, a reason
 * string, and the cursor that tracks physical building through a blueprint. Both constructors
 * funnel into one private constructor that clamps progress and priority to 0..100, floors times
 * and counters at 0, and forces progress to 100 when the status is COMPLETED. Placement, skip and
 * blocked-attempt methods advance or hold the cursor and then recompute progress from the
 * blueprint size. Status, priority, progress and structure updates also stamp lastUpdatedGameTime.
 * save and load round-trip every field through a CompoundTag, and optional keys that are missing
 * load as defaults.
 */
package kingdom.construction;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/**
 * Durable kingdom construction plan.
 *
 * <p>Block placement is intentionally two-phase: this class stores the plan,
 * progress, reason, and resolved structure state; {@link KingdomStructureBuilder}
 * performs the block updates.</p>
 */
public final class KingdomConstructionProject {

    private final UUID id;
    private final KingdomConstructionProjectType type;
    private final BlockPos target;
    private final long createdGameTime;

    /**
     * Never null after construction; a null status passed in becomes QUEUED, and setStatus ignores
     * null.
     */
    private KingdomConstructionStatus status;
    /**
     * Kept in 0..100; reaching 100 through setProgress also switches the status to COMPLETED.
     */
    private int progress;
    private int priority;
    private long lastUpdatedGameTime;
    /**
     * Never blank: sanitizeReason replaces empty input with a default message and trims longer
     * text to 240 characters.
     */
    private String reason;

    // Physical construction state, saved alongside the plan. Missing values load as defaults.
    private BlockPos resolvedBase;
    /**
     * Empty string means no blueprint has been chosen yet; like the base, it is set only once.
     */
    private String blueprintId;
    /**
     * Index into the blueprint's block list of the next position to process; placements and skips
     * both advance it.
     */
    private int nextPlacementIndex;
    private int placedBlockCount;
    private int skippedBlockCount;
    /**
     * Counts consecutive failures at the current position; it is cleared whenever a position is
     * processed, skipped or reset.
     */
    private int blockedAttemptCount;
    /**
     * A value of 0 means work is due immediately, as isConstructionWorkDue treats anything at or
     * below zero as unscheduled.
     */
    private long nextConstructionWorkGameTime;

    /**
     * Starts with an empty build state: no base, a blank blueprint id and zero counters.
     */
    public KingdomConstructionProject(UUID id,
                                      KingdomConstructionProjectType type,
                                      BlockPos target,
                                      KingdomConstructionStatus status,
                                      int progress,
                                      int priority,
                                      long createdGameTime,
                                      long lastUpdatedGameTime,
                                      String reason) {
        this(
                id,
                type,
                target,
                status,
                progress,
                priority,
                createdGameTime,
                lastUpdatedGameTime,
                reason,
                null,
                "",
                0,
                0,
                0,
                0,
                0L
        );
    }

    /**
     * Used directly by load so that saved build state goes through the same normalization; for
     * example, progress 150 becomes 100 and priority -5 becomes 0.
     */
    private KingdomConstructionProject(UUID id,
                                       KingdomConstructionProjectType type,
                                       BlockPos target,
                                       KingdomConstructionStatus status,
                                       int progress,
                                       int priority,
                                       long createdGameTime,
                                       long lastUpdatedGameTime,
                                       String reason,
                                       BlockPos resolvedBase,
                                       String blueprintId,
                                       int nextPlacementIndex,
                                       int placedBlockCount,
                                       int skippedBlockCount,
                                       int blockedAttemptCount,
                                       long nextConstructionWorkGameTime) {
        if (id == null) {
            throw new IllegalArgumentException("Construction project UUID cannot be null.");
        }

        if (type == null) {
            throw new IllegalArgumentException("Construction project type cannot be null.");
        }

        if (target == null) {
            throw new IllegalArgumentException("Construction project target cannot be null.");
        }

        this.id = id;
        this.type = type;
        // Stores an immutable copy, so a mutable position passed in cannot later shift the target.
        this.target = target.immutable();
        this.status = status == null ? KingdomConstructionStatus.QUEUED : status;
        this.progress = clamp(progress, 0, 100);
        this.priority = clamp(priority, 0, 100);
        this.createdGameTime = Math.max(0L, createdGameTime);
        this.lastUpdatedGameTime = Math.max(0L, lastUpdatedGameTime);
        this.reason = sanitizeReason(reason);
        this.resolvedBase = resolvedBase == null ? null : resolvedBase.immutable();
        this.blueprintId = sanitizeBlueprintId(blueprintId);
        this.nextPlacementIndex = Math.max(0, nextPlacementIndex);
        this.placedBlockCount = Math.max(0, placedBlockCount);
        this.skippedBlockCount = Math.max(0, skippedBlockCount);
        this.blockedAttemptCount = Math.max(0, blockedAttemptCount);
        this.nextConstructionWorkGameTime = Math.max(0L, nextConstructionWorkGameTime);

        // Keeps status and progress consistent even if the saved progress value is below 100.
        if (this.status == KingdomConstructionStatus.COMPLETED) {
            this.progress = 100;
        }
    }

    /**
     * Gives the project a fresh random id in QUEUED state with progress 0, and uses gameTime for
     * both the creation and last-update stamps.
     */
    public static KingdomConstructionProject create(KingdomConstructionProjectType type,
                                                    BlockPos target,
                                                    int priority,
                                                    long gameTime,
                                                    String reason) {
        return new KingdomConstructionProject(
                UUID.randomUUID(),
                type,
                target,
                KingdomConstructionStatus.QUEUED,
                0,
                priority,
                gameTime,
                gameTime,
                reason
        );
    }

    public UUID getId() {
        return id;
    }

    public KingdomConstructionProjectType getType() {
        return type;
    }

    public BlockPos getTarget() {
        return target;
    }

    public KingdomConstructionStatus getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public int getPriority() {
        return priority;
    }

    public long getCreatedGameTime() {
        return createdGameTime;
    }

    public long getLastUpdatedGameTime() {
        return lastUpdatedGameTime;
    }

    public String getReason() {
        return reason;
    }

    public BlockPos getResolvedBase() {
        return resolvedBase;
    }

    public String getBlueprintId() {
        return blueprintId;
    }

    public int getNextPlacementIndex() {
        return nextPlacementIndex;
    }

    public int getPlacedBlockCount() {
        return placedBlockCount;
    }

    public int getSkippedBlockCount() {
        return skippedBlockCount;
    }

    public int getBlockedAttemptCount() {
        return blockedAttemptCount;
    }

    public long getNextConstructionWorkGameTime() {
        return nextConstructionWorkGameTime;
    }

    public boolean isOpen() {
        return status.isOpen();
    }

    public boolean isFinished() {
        return status.isFinished();
    }

    /**
     * Example: with work scheduled at 1200, tick 1199 returns false and tick 1200 returns true.
     */
    public boolean isConstructionWorkDue(long gameTime) {
        return nextConstructionWorkGameTime <= 0L || gameTime >= nextConstructionWorkGameTime;
    }

    /**
     * A null status is ignored entirely, so neither the timestamp nor the reason changes; any
     * status other than COMPLETED leaves progress untouched.
     */
    public void setStatus(KingdomConstructionStatus status, long gameTime, String reason) {
        if (status == null) {
            return;
        }

        this.status = status;
        this.lastUpdatedGameTime = Math.max(0L, gameTime);
        this.reason = sanitizeReason(reason);

        if (status == KingdomConstructionStatus.COMPLETED) {
            this.progress = 100;
        }
    }

    /**
     * Lowering progress never reopens a completed project; only reaching 100 changes the status.
     */
    public void setProgress(int progress, long gameTime) {
        this.progress = clamp(progress, 0, 100);
        this.lastUpdatedGameTime = Math.max(0L, gameTime);

        if (this.progress >= 100) {
            this.progress = 100;
            this.status = KingdomConstructionStatus.COMPLETED;
        }
    }

    public void setPriority(int priority, long gameTime) {
        this.priority = clamp(priority, 0, 100);
        this.lastUpdatedGameTime = Math.max(0L, gameTime);
    }

    /**
     * Each value is set only while it is still empty, so a repeated call cannot relocate or
     * re-target a partly built structure; the timestamp is updated regardless.
     */
    public void prepareStructure(BlockPos base, String blueprintId, long gameTime) {
        if (base != null && this.resolvedBase == null) {
            this.resolvedBase = base.immutable();
        }

        if (this.blueprintId.isBlank()) {
            this.blueprintId = sanitizeBlueprintId(blueprintId);
        }

        this.lastUpdatedGameTime = Math.max(0L, gameTime);
    }

    /**
     * Negative times clamp to 0, which means the work is due at once.
     */
    public void scheduleConstructionWork(long gameTime) {
        this.nextConstructionWorkGameTime = Math.max(0L, gameTime);
    }

    /**
     * physicallyPlaced is false when the world already held the desired block, so the cursor moves
     * on without counting a placement.
     */
    public void recordProcessedPlacement(int totalBlocks, boolean physicallyPlaced, long gameTime) {
        this.nextPlacementIndex++;

        if (physicallyPlaced) {
            this.placedBlockCount++;
        }

        this.blockedAttemptCount = 0;
        updateBlueprintProgress(totalBlocks, gameTime);
    }

    /**
     * Returns a BLOCKED project to ACTIVE so that building resumes at the next position.
     */
    public void skipCurrentPlacement(int totalBlocks, long gameTime) {
        this.nextPlacementIndex++;
        this.skippedBlockCount++;
        this.blockedAttemptCount = 0;

        if (this.status == KingdomConstructionStatus.BLOCKED) {
            this.status = KingdomConstructionStatus.ACTIVE;
        }

        this.reason = "Skipped one protected blueprint position by administrator command.";
        updateBlueprintProgress(totalBlocks, gameTime);
    }

    /**
     * The threshold is floored at 1, so a maximum of 0 blocks the project on its first failure.
     * With a maximum of 3, the third consecutive call sets BLOCKED and returns true. The counter
     * is not reset here, so later calls also return true.
     */
    public boolean recordBlockedAttempt(int maximumAttempts, long gameTime, String reason) {
        this.blockedAttemptCount++;
        this.lastUpdatedGameTime = Math.max(0L, gameTime);
        this.reason = sanitizeReason(reason);

        if (this.blockedAttemptCount >= Math.max(1, maximumAttempts)) {
            this.status = KingdomConstructionStatus.BLOCKED;
            return true;
        }

        return false;
    }

    /**
     * The cursor does not advance, so the same position is retried on the next build step.
     */
    public void resetBlockedState(long gameTime) {
        this.blockedAttemptCount = 0;

        if (this.status == KingdomConstructionStatus.BLOCKED) {
            this.status = KingdomConstructionStatus.ACTIVE;
        }

        this.lastUpdatedGameTime = Math.max(0L, gameTime);
        this.reason = "Construction block was reset by an administrator.";
    }

    /**
     * Returns the number of fields it corrected. The cursor must be at least placed plus skipped,
     * because each counted block advanced it once; for example, placed 5, skipped 2 and index 4
     * raises the index to 7 and adds one repair.
     */
    public int repairBuildState() {
        int repairs = 0;

        if (this.nextPlacementIndex < 0) {
            this.nextPlacementIndex = 0;
            repairs++;
        }

        if (this.placedBlockCount < 0) {
            this.placedBlockCount = 0;
            repairs++;
        }

        if (this.skippedBlockCount < 0) {
            this.skippedBlockCount = 0;
            repairs++;
        }

        if (this.blockedAttemptCount < 0) {
            this.blockedAttemptCount = 0;
            repairs++;
        }

        if (this.nextConstructionWorkGameTime < 0L) {
            this.nextConstructionWorkGameTime = 0L;
            repairs++;
        }

        if (this.placedBlockCount + this.skippedBlockCount > this.nextPlacementIndex) {
            this.nextPlacementIndex = this.placedBlockCount + this.skippedBlockCount;
            repairs++;
        }

        if (this.blueprintId == null) {
            this.blueprintId = "";
            repairs++;
        }

        return repairs;
    }

    /**
     * An empty blueprint or a cursor at or past the end clamps the cursor to the total and
     * completes the project through setProgress. Otherwise the percentage is capped at 99, so only
     * that completion path reaches 100, and progress never decreases. Example: index 3 of 7 gives
     * 300/7 = 42.
     */
    private void updateBlueprintProgress(int totalBlocks, long gameTime) {
        int safeTotal = Math.max(0, totalBlocks);

        if (safeTotal == 0 || nextPlacementIndex >= safeTotal) {
            nextPlacementIndex = safeTotal;
            setProgress(100, gameTime);
            return;
        }

        int calculated = Math.min(99, (nextPlacementIndex * 100) / safeTotal);
        this.progress = Math.max(this.progress, calculated);
        this.lastUpdatedGameTime = Math.max(0L, gameTime);
    }

    /**
     * The base coordinates are written only when a base exists; HasResolvedBase tells load whether
     * to read them.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();

        tag.putUUID("Id", id);
        tag.putString("Type", type.name());
        tag.putString("Status", status.name());
        tag.putInt("Progress", progress);
        tag.putInt("Priority", priority);
        tag.putLong("CreatedGameTime", createdGameTime);
        tag.putLong("LastUpdatedGameTime", lastUpdatedGameTime);
        tag.putString("Reason", reason);

        tag.putInt("X", target.getX());
        tag.putInt("Y", target.getY());
        tag.putInt("Z", target.getZ());

        tag.putString("BlueprintId", blueprintId);
        tag.putBoolean("HasResolvedBase", resolvedBase != null);

        if (resolvedBase != null) {
            tag.putInt("BaseX", resolvedBase.getX());
            tag.putInt("BaseY", resolvedBase.getY());
            tag.putInt("BaseZ", resolvedBase.getZ());
        }

        tag.putInt("NextPlacementIndex", nextPlacementIndex);
        tag.putInt("PlacedBlockCount", placedBlockCount);
        tag.putInt("SkippedBlockCount", skippedBlockCount);
        tag.putInt("BlockedAttemptCount", blockedAttemptCount);
        tag.putLong("NextConstructionWorkGameTime", nextConstructionWorkGameTime);

        return tag;
    }

    /**
     * Returns null when the tag is null, lacks the UUID or an integer X, Y or Z, or names an
     * unknown type. The base is restored only when the flag and all three coordinates are present.
     * A missing priority falls back to the type default, other missing numbers load as 0, and a
     * null status from fromName becomes QUEUED in the constructor.
     */
    public static KingdomConstructionProject load(CompoundTag tag) {
        if (tag == null
                || !tag.hasUUID("Id")
                || !tag.contains("X", Tag.TAG_INT)
                || !tag.contains("Y", Tag.TAG_INT)
                || !tag.contains("Z", Tag.TAG_INT)) {
            return null;
        }

        KingdomConstructionProjectType type = KingdomConstructionProjectType.fromName(tag.getString("Type"));

        if (type == null) {
            return null;
        }

        BlockPos resolvedBase = null;

        if (tag.getBoolean("HasResolvedBase")
                && tag.contains("BaseX", Tag.TAG_INT)
                && tag.contains("BaseY", Tag.TAG_INT)
                && tag.contains("BaseZ", Tag.TAG_INT)) {
            resolvedBase = new BlockPos(
                    tag.getInt("BaseX"),
                    tag.getInt("BaseY"),
                    tag.getInt("BaseZ")
            );
        }

        return new KingdomConstructionProject(
                tag.getUUID("Id"),
                type,
                new BlockPos(tag.getInt("X"), tag.getInt("Y"), tag.getInt("Z")),
                KingdomConstructionStatus.fromName(tag.getString("Status")),
                tag.getInt("Progress"),
                tag.contains("Priority", Tag.TAG_INT)
                        ? tag.getInt("Priority")
                        : type.getDefaultPriority(),
                tag.contains("CreatedGameTime", Tag.TAG_LONG)
                        ? tag.getLong("CreatedGameTime")
                        : 0L,
                tag.contains("LastUpdatedGameTime", Tag.TAG_LONG)
                        ? tag.getLong("LastUpdatedGameTime")
                        : 0L,
                tag.getString("Reason"),
                resolvedBase,
                tag.getString("BlueprintId"),
                tag.contains("NextPlacementIndex", Tag.TAG_INT) ? tag.getInt("NextPlacementIndex") : 0,
                tag.contains("PlacedBlockCount", Tag.TAG_INT) ? tag.getInt("PlacedBlockCount") : 0,
                tag.contains("SkippedBlockCount", Tag.TAG_INT) ? tag.getInt("SkippedBlockCount") : 0,
                tag.contains("BlockedAttemptCount", Tag.TAG_INT) ? tag.getInt("BlockedAttemptCount") : 0,
                tag.contains("NextConstructionWorkGameTime", Tag.TAG_LONG)
                        ? tag.getLong("NextConstructionWorkGameTime")
                        : 0L
        );
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * For example, a 300-character reason is trimmed and then cut to its first 240 characters.
     */
    private static String sanitizeReason(String reason) {
        if (reason == null || reason.isBlank()) {
            return "No construction reason was recorded.";
        }

        String cleaned = reason.trim();
        return cleaned.length() <= 240 ? cleaned : cleaned.substring(0, 240);
    }

    /**
     * Blank input maps to the empty string that prepareStructure treats as unset; other ids are
     * trimmed and cut to 96 characters.
     */
    private static String sanitizeBlueprintId(String blueprintId) {
        if (blueprintId == null || blueprintId.isBlank()) {
            return "";
        }

        String cleaned = blueprintId.trim();
        return cleaned.length() <= 96 ? cleaned : cleaned.substring(0, 96);
    }
}
