/*
 * Tracks one war campaign between an attacker kingdom and a defender kingdom. It holds a fixed
 * identity, war goal, target and start time, plus a mutable phase, outcome, strengths, casualties,
 * siege progress, round count, schedule, status message and two supporter sets. The constructor
 * defaults or clamps every value except the required, distinct IDs, and the numeric mutators and
 * transition re-clamp and stamp lastUpdatedGameTime through touch. isActionDue gates each step,
 * transition moves the phase and sets the next action time, and save and load round-trip the whole
 * state through NBT, with load finishing in repairState.
 */
package kingdom.campaign;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import kingdom.conflict.KingdomWarGoal;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Persisted state for one multi-phase kingdom-versus-kingdom campaign.
 */
public final class KingdomCampaign {
    /**
     * Identity, both sides, goal, target and start time never change after construction. Attacker
     * and defender are non-null and always differ.
     */
    private final UUID id;
    private final UUID attackerKingdomId;
    private final UUID defenderKingdomId;
    private final KingdomWarGoal warGoal;
    private final BlockPos target;
    private final long startedGameTime;

    private KingdomCampaignPhase phase;
    private KingdomCampaignOutcome outcome;
    /**
     * Strengths stay within 0 to 500 and siege progress within 0 to 100. Casualties, round count
     * and times are never negative.
     */
    private int attackerStrength;
    private int defenderStrength;
    private int attackerCasualties;
    private int defenderCasualties;
    private int siegeProgress;
    private int roundCount;
    /**
     * A value of 0 means the next action is due at once. repairState resets it to 0 for inactive
     * phases.
     */
    private long nextActionGameTime;
    private long lastUpdatedGameTime;
    private String message;
    /**
     * IDs backing each side; neither set ever holds a belligerent, and an ID given for both sides
     * is kept only on the attacker side.
     */
    private final Set<UUID> attackerSupporters = new HashSet<>();
    private final Set<UUID> defenderSupporters = new HashSet<>();

    public KingdomCampaign(
            UUID id,
            UUID attackerKingdomId,
            UUID defenderKingdomId,
            KingdomWarGoal warGoal,
            BlockPos target,
            KingdomCampaignPhase phase,
            KingdomCampaignOutcome outcome,
            int attackerStrength,
            int defenderStrength,
            int attackerCasualties,
            int defenderCasualties,
            int siegeProgress,
            int roundCount,
            long startedGameTime,
            long nextActionGameTime,
            long lastUpdatedGameTime,
            String message
    ) {
        // Rejects missing IDs and self-targeting outright, while every other argument is defaulted
        // or clamped instead of rejected.
        if (id == null || attackerKingdomId == null || defenderKingdomId == null) {
            throw new IllegalArgumentException("Campaign, attacker, and defender UUIDs are required.");
        }
        if (attackerKingdomId.equals(defenderKingdomId)) {
            throw new IllegalArgumentException("A campaign cannot target its own kingdom.");
        }

        this.id = id;
        this.attackerKingdomId = attackerKingdomId;
        this.defenderKingdomId = defenderKingdomId;
        // Null goal, target, phase and outcome default to TERRITORY, the origin, MUSTERING and
        // ONGOING. The target is stored as an immutable position, so later changes to a mutable
        // argument do not leak in.
        this.warGoal = warGoal == null ? KingdomWarGoal.TERRITORY : warGoal;
        this.target = target == null ? BlockPos.ZERO : target.immutable();
        this.phase = phase == null ? KingdomCampaignPhase.MUSTERING : phase;
        this.outcome = outcome == null ? KingdomCampaignOutcome.ONGOING : outcome;
        this.attackerStrength = clamp(attackerStrength, 0, 500);
        this.defenderStrength = clamp(defenderStrength, 0, 500);
        this.attackerCasualties = Math.max(0, attackerCasualties);
        this.defenderCasualties = Math.max(0, defenderCasualties);
        this.siegeProgress = clamp(siegeProgress, 0, 100);
        this.roundCount = Math.max(0, roundCount);
        this.startedGameTime = Math.max(0L, startedGameTime);
        this.nextActionGameTime = Math.max(0L, nextActionGameTime);
        this.lastUpdatedGameTime = Math.max(0L, lastUpdatedGameTime);
        this.message = sanitize(message);
    }

    /**
     * Starts a fresh campaign with a random ID, in MUSTERING with an ONGOING outcome and zeroed
     * casualties, progress and rounds. gameTime serves as both the start time and the last-updated
     * time.
     */
    public static KingdomCampaign create(
            UUID attackerKingdomId,
            UUID defenderKingdomId,
            KingdomWarGoal warGoal,
            BlockPos target,
            int attackerStrength,
            int defenderStrength,
            long gameTime,
            long nextActionGameTime,
            String message
    ) {
        return new KingdomCampaign(
                UUID.randomUUID(), attackerKingdomId, defenderKingdomId, warGoal, target,
                KingdomCampaignPhase.MUSTERING, KingdomCampaignOutcome.ONGOING,
                attackerStrength, defenderStrength, 0, 0, 0, 0, gameTime,
                nextActionGameTime, gameTime, message
        );
    }

    public UUID getId() {
        return id;
    }

    public UUID getAttackerKingdomId() {
        return attackerKingdomId;
    }

    public UUID getDefenderKingdomId() {
        return defenderKingdomId;
    }

    public KingdomWarGoal getWarGoal() {
        return warGoal;
    }

    public BlockPos getTarget() {
        return target;
    }

    public KingdomCampaignPhase getPhase() {
        return phase;
    }

    public KingdomCampaignOutcome getOutcome() {
        return outcome;
    }

    public int getAttackerStrength() {
        return attackerStrength;
    }

    public int getDefenderStrength() {
        return defenderStrength;
    }

    public int getAttackerCasualties() {
        return attackerCasualties;
    }

    public int getDefenderCasualties() {
        return defenderCasualties;
    }

    public int getSiegeProgress() {
        return siegeProgress;
    }

    public int getRoundCount() {
        return roundCount;
    }

    public long getStartedGameTime() {
        return startedGameTime;
    }

    public long getNextActionGameTime() {
        return nextActionGameTime;
    }

    public long getLastUpdatedGameTime() {
        return lastUpdatedGameTime;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns an unmodifiable copy, so changes must go through setSupporters.
     */
    public Set<UUID> getAttackerSupporters() {
        return Set.copyOf(attackerSupporters);
    }

    public Set<UUID> getDefenderSupporters() {
        return Set.copyOf(defenderSupporters);
    }

    public boolean isActive() {
        return phase != null && phase.isActive();
    }

    /**
     * A null ID gives false rather than an exception.
     */
    public boolean involves(UUID kingdomId) {
        return kingdomId != null
                && (attackerKingdomId.equals(kingdomId) || defenderKingdomId.equals(kingdomId));
    }

    /**
     * Returns the other side's ID, or null when the given ID is neither attacker nor defender,
     * including when it is null.
     */
    public UUID opponentFor(UUID kingdomId) {
        if (attackerKingdomId.equals(kingdomId)) {
            return defenderKingdomId;
        }
        if (defenderKingdomId.equals(kingdomId)) {
            return attackerKingdomId;
        }
        return null;
    }

    /**
     * Due only while the phase is active, and then either immediately when no action time is set
     * (0) or once gameTime reaches it. With nextActionGameTime 1200, tick 1199 is not due and tick
     * 1200 is.
     */
    public boolean isActionDue(long gameTime) {
        return isActive() && (nextActionGameTime <= 0L || gameTime >= nextActionGameTime);
    }

    /**
     * Replaces both sets, then strips the two belligerents, and also drops from the defender set
     * any ID present on both sides. Passing the same kingdom X as an attacker and a defender
     * therefore leaves X only with the attacker.
     */
    public void setSupporters(Set<UUID> attackers, Set<UUID> defenders, long gameTime) {
        attackerSupporters.clear();
        defenderSupporters.clear();
        if (attackers != null) {
            attackerSupporters.addAll(attackers);
        }
        if (defenders != null) {
            defenderSupporters.addAll(defenders);
        }
        attackerSupporters.remove(attackerKingdomId);
        attackerSupporters.remove(defenderKingdomId);
        defenderSupporters.remove(attackerKingdomId);
        defenderSupporters.remove(defenderKingdomId);
        defenderSupporters.removeAll(attackerSupporters);
        touch(gameTime);
    }

    /**
     * Out-of-range values are clamped, so 620 is stored as 500 and -5 as 0.
     */
    public void setStrengths(int attacker, int defender, long gameTime) {
        this.attackerStrength = clamp(attacker, 0, 500);
        this.defenderStrength = clamp(defender, 0, 500);
        touch(gameTime);
    }

    /**
     * Negative losses count as 0, and each call counts as one round even when both losses are 0.
     */
    public void addCasualties(int attackerLosses, int defenderLosses, long gameTime) {
        this.attackerCasualties = Math.max(0, attackerCasualties + Math.max(0, attackerLosses));
        this.defenderCasualties = Math.max(0, defenderCasualties + Math.max(0, defenderLosses));
        this.roundCount++;
        touch(gameTime);
    }

    /**
     * Amount may be negative and the sum is clamped, so progress 90 plus 25 stays at 100 and 10
     * minus 30 becomes 0.
     */
    public void addSiegeProgress(int amount, long gameTime) {
        this.siegeProgress = clamp(siegeProgress + amount, 0, 100);
        touch(gameTime);
    }

    /**
     * A null phase or outcome keeps the current value, but the next action time and message are
     * always replaced, with a null message becoming empty.
     */
    public void transition(
            KingdomCampaignPhase phase,
            KingdomCampaignOutcome outcome,
            long nextActionGameTime,
            long gameTime,
            String message
    ) {
        this.phase = phase == null ? this.phase : phase;
        this.outcome = outcome == null ? this.outcome : outcome;
        this.nextActionGameTime = Math.max(0L, nextActionGameTime);
        this.message = sanitize(message);
        touch(gameTime);
    }

    /**
     * Reschedules without stamping lastUpdatedGameTime, unlike the other mutators.
     */
    public void schedule(long gameTime) {
        this.nextActionGameTime = Math.max(0L, gameTime);
    }

    /**
     * Negative game times are stored as 0.
     */
    private void touch(long gameTime) {
        this.lastUpdatedGameTime = Math.max(0L, gameTime);
    }

    /**
     * Normalises every field to the ranges the constructor enforces and returns how many
     * corrections it made; 0 means the state was already consistent.
     */
    public int repairState() {
        int repairs = 0;
        if (phase == null) {
            phase = KingdomCampaignPhase.CANCELLED;
            repairs++;
        }
        if (outcome == null) {
            outcome = KingdomCampaignOutcome.CANCELLED;
            repairs++;
        }

        int value = clamp(attackerStrength, 0, 500);
        if (value != attackerStrength) {
            attackerStrength = value;
            repairs++;
        }
        value = clamp(defenderStrength, 0, 500);
        if (value != defenderStrength) {
            defenderStrength = value;
            repairs++;
        }
        if (attackerCasualties < 0) {
            attackerCasualties = 0;
            repairs++;
        }
        if (defenderCasualties < 0) {
            defenderCasualties = 0;
            repairs++;
        }
        value = clamp(siegeProgress, 0, 100);
        if (value != siegeProgress) {
            siegeProgress = value;
            repairs++;
        }
        if (roundCount < 0) {
            roundCount = 0;
            repairs++;
        }
        if (nextActionGameTime < 0L) {
            nextActionGameTime = 0L;
            repairs++;
        }
        if (lastUpdatedGameTime < 0L) {
            lastUpdatedGameTime = 0L;
            repairs++;
        }
        // Reconciles phase with outcome: a COMPLETED campaign without a final outcome is settled
        // as WHITE_PEACE, and a CANCELLED one always carries the CANCELLED outcome.
        if (phase == KingdomCampaignPhase.COMPLETED && !outcome.isFinal()) {
            outcome = KingdomCampaignOutcome.WHITE_PEACE;
            repairs++;
        }
        if (phase == KingdomCampaignPhase.CANCELLED && outcome != KingdomCampaignOutcome.CANCELLED) {
            outcome = KingdomCampaignOutcome.CANCELLED;
            repairs++;
        }
        // Relies on phase being non-null, which the first check guarantees. Any inactive phase has
        // its schedule cleared to 0.
        if (!phase.isActive() && nextActionGameTime != 0L) {
            nextActionGameTime = 0L;
            repairs++;
        }
        String cleaned = sanitize(message);
        if (!cleaned.equals(message)) {
            message = cleaned;
            repairs++;
        }
        // Supporter repairs count once per removed entry, while the cross-side overlap adds at
        // most 1 however many IDs it drops.
        repairs += cleanSupporters(attackerSupporters);
        repairs += cleanSupporters(defenderSupporters);
        if (defenderSupporters.removeAll(attackerSupporters)) {
            repairs++;
        }
        return repairs;
    }

    /**
     * Removes null and both belligerents, returning how many entries were dropped.
     */
    private int cleanSupporters(Set<UUID> supporters) {
        int before = supporters.size();
        supporters.remove(null);
        supporters.remove(attackerKingdomId);
        supporters.remove(defenderKingdomId);
        return before - supporters.size();
    }

    /**
     * Builds through the constructor, then fills fresh supporter sets so the copy's sets are
     * independent of this instance.
     */
    public KingdomCampaign copy() {
        KingdomCampaign copy = new KingdomCampaign(
                id, attackerKingdomId, defenderKingdomId, warGoal, target, phase, outcome,
                attackerStrength, defenderStrength, attackerCasualties, defenderCasualties,
                siegeProgress, roundCount, startedGameTime, nextActionGameTime,
                lastUpdatedGameTime, message
        );
        copy.attackerSupporters.addAll(attackerSupporters);
        copy.defenderSupporters.addAll(defenderSupporters);
        return copy;
    }

    /**
     * Writes every field under fixed keys, splitting the target into three ints and the supporter
     * sets into lists of UUID strings, matching what load reads back.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", id);
        tag.putUUID("Attacker", attackerKingdomId);
        tag.putUUID("Defender", defenderKingdomId);
        tag.putString("WarGoal", warGoal.name());
        tag.putInt("TargetX", target.getX());
        tag.putInt("TargetY", target.getY());
        tag.putInt("TargetZ", target.getZ());
        tag.putString("Phase", phase.name());
        tag.putString("Outcome", outcome.name());
        tag.putInt("AttackerStrength", attackerStrength);
        tag.putInt("DefenderStrength", defenderStrength);
        tag.putInt("AttackerCasualties", attackerCasualties);
        tag.putInt("DefenderCasualties", defenderCasualties);
        tag.putInt("SiegeProgress", siegeProgress);
        tag.putInt("RoundCount", roundCount);
        tag.putLong("StartedGameTime", startedGameTime);
        tag.putLong("NextActionGameTime", nextActionGameTime);
        tag.putLong("LastUpdatedGameTime", lastUpdatedGameTime);
        tag.putString("Message", message);
        tag.put("AttackerSupporters", saveUuidSet(attackerSupporters));
        tag.put("DefenderSupporters", saveUuidSet(defenderSupporters));
        return tag;
    }

    /**
     * Returns null instead of letting the constructor throw when an ID is missing or attacker
     * equals defender. All other fields pass through the constructor's defaults and then
     * repairState.
     */
    public static KingdomCampaign load(CompoundTag tag) {
        if (tag == null || !tag.hasUUID("Id") || !tag.hasUUID("Attacker") || !tag.hasUUID("Defender")) {
            return null;
        }

        UUID attacker = tag.getUUID("Attacker");
        UUID defender = tag.getUUID("Defender");
        if (attacker.equals(defender)) {
            return null;
        }

        KingdomCampaign campaign = new KingdomCampaign(
                tag.getUUID("Id"),
                attacker,
                defender,
                KingdomWarGoal.fromName(tag.getString("WarGoal")),
                new BlockPos(tag.getInt("TargetX"), tag.getInt("TargetY"), tag.getInt("TargetZ")),
                KingdomCampaignPhase.fromName(tag.getString("Phase")),
                KingdomCampaignOutcome.fromName(tag.getString("Outcome")),
                tag.getInt("AttackerStrength"),
                tag.getInt("DefenderStrength"),
                tag.getInt("AttackerCasualties"),
                tag.getInt("DefenderCasualties"),
                tag.getInt("SiegeProgress"),
                tag.getInt("RoundCount"),
                tag.contains("StartedGameTime", Tag.TAG_LONG)
                        ? tag.getLong("StartedGameTime") : 0L,
                tag.contains("NextActionGameTime", Tag.TAG_LONG)
                        ? tag.getLong("NextActionGameTime") : 0L,
                tag.contains("LastUpdatedGameTime", Tag.TAG_LONG)
                        ? tag.getLong("LastUpdatedGameTime") : 0L,
                tag.getString("Message")
        );
        campaign.attackerSupporters.addAll(loadUuidSet(tag, "AttackerSupporters"));
        campaign.defenderSupporters.addAll(loadUuidSet(tag, "DefenderSupporters"));
        // Runs after the supporter sets are filled, because only repairState strips belligerents
        // and cross-side duplicates from loaded supporter lists.
        campaign.repairState();
        return campaign;
    }

    /**
     * Null entries are skipped, and each UUID is stored in its string form.
     */
    private static ListTag saveUuidSet(Set<UUID> values) {
        ListTag list = new ListTag();
        for (UUID value : values) {
            if (value != null) {
                list.add(StringTag.valueOf(value.toString()));
            }
        }
        return list;
    }

    private static Set<UUID> loadUuidSet(CompoundTag tag, String key) {
        Set<UUID> values = new HashSet<>();
        // Fetches the key as a list of string tags and parses each entry back into a UUID.
        ListTag list = tag.getList(key, Tag.TAG_STRING);
        for (int index = 0; index < list.size(); index++) {
            try {
                values.add(UUID.fromString(list.getString(index)));
            } catch (IllegalArgumentException ignored) {
                // Discard corrupt values individually; the persisted campaign remains usable.
            }
        }
        return values;
    }

    /**
     * Null becomes empty; otherwise the value is trimmed and cut to 240 characters, so a
     * 300-character message keeps its first 240.
     */
    private static String sanitize(String value) {
        if (value == null) {
            return "";
        }
        String cleaned = value.trim();
        return cleaned.length() > 240 ? cleaned.substring(0, 240) : cleaned;
    }

    /**
     * Pins the value to the inclusive range: clamp(620, 0, 500) is 500.
     */
    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
