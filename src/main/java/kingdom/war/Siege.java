/*
 * Holds the mutable record of one siege between two kingdoms: fixed identifiers, a current stage,
 * the block where the wall is to be broken, and two progress counters. Stage changes and progress
 * increments come from outside through the setter and add methods, and the whole record
 * round-trips through an NBT compound with save and load.
 */
package kingdom.war;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public class Siege {
    private final UUID id;
    private final UUID attackerKingdomId;
    private final UUID defenderKingdomId;

    /**
     * Starts at MARCHING; the siege counts as finished once this is VICTORY or FAILED.
     */
    private SiegeState state;
    /**
     * Stored through immutable() so a mutable position passed in cannot shift the breach later.
     */
    private BlockPos breachPosition;
    /**
     * Neither counter is lowered below zero by the add methods, which clamp there.
     */
    private int breachProgress;
    private int captureProgress;

    public Siege(UUID id, UUID attackerKingdomId, UUID defenderKingdomId, BlockPos breachPosition) {
        this.id = id;
        this.attackerKingdomId = attackerKingdomId;
        this.defenderKingdomId = defenderKingdomId;
        this.breachPosition = breachPosition.immutable();
        this.state = SiegeState.MARCHING;
        this.breachProgress = 0;
        this.captureProgress = 0;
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

    public SiegeState getState() {
        return state;
    }

    public void setState(SiegeState state) {
        this.state = state;
    }

    public BlockPos getBreachPosition() {
        return breachPosition;
    }

    public void setBreachPosition(BlockPos breachPosition) {
        this.breachPosition = breachPosition.immutable();
    }

    public int getBreachProgress() {
        return breachProgress;
    }

    public void addBreachProgress(int amount) {
        // Negative amounts are allowed and clamp at zero, e.g. progress 3 plus -5 gives 0 rather
        // than -2.
        this.breachProgress = Math.max(0, this.breachProgress + amount);
    }

    public int getCaptureProgress() {
        return captureProgress;
    }

    public void addCaptureProgress(int amount) {
        this.captureProgress = Math.max(0, this.captureProgress + amount);
    }

    public boolean isFinished() {
        return state == SiegeState.VICTORY || state == SiegeState.FAILED;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", this.id);
        tag.putUUID("Attacker", this.attackerKingdomId);
        tag.putUUID("Defender", this.defenderKingdomId);
        tag.putString("State", state.name());
        // The position is written as three separate ints and rebuilt from them in load.
        tag.putInt("BreachX", breachPosition.getX());
        tag.putInt("BreachY", breachPosition.getY());
        tag.putInt("BreachZ", breachPosition.getZ());
        tag.putInt("BreachProgress", breachProgress);
        tag.putInt("CaptureProgress", captureProgress);
        return tag;
    }

    public static Siege load(CompoundTag tag) {
        UUID id = tag.getUUID("Id");
        UUID attacker = tag.getUUID("Attacker");
        UUID defender = tag.getUUID("Defender");
        BlockPos breach = new BlockPos(
                tag.getInt("BreachX"),
                tag.getInt("BreachY"),
                tag.getInt("BreachZ")
        );

        // The constructor resets the stage to MARCHING and both counters to zero, so the saved
        // values are written over them just after.
        Siege siege = new Siege(id, attacker, defender, breach);

        try {
            siege.state = SiegeState.valueOf(tag.getString("State"));
        } catch (IllegalArgumentException exception) {
            siege.state = SiegeState.MARCHING;
        }

        // Read straight into the fields, so the zero clamp of the add methods does not apply here.
        siege.breachProgress = tag.getInt("BreachProgress");
        siege.captureProgress = tag.getInt("CaptureProgress");

        return siege;
    }
}
