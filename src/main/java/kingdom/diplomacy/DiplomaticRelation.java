/*
 * Holds the state between two kingdoms, keyed by their UUIDs: an opinion kept within -100 to 100,
 * alliance and war flags, and the time of the last political change. It saves and loads this state
 * as NBT. matches and contains ignore the order of the two ids, so either order finds the
 * relation. setAllied and setAtWar clear the opposite flag and move the opinion into the matching
 * band. getStatus prefers war, then alliance, then the opinion band.
 */
package kingdom.diplomacy;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class DiplomaticRelation {

    private final UUID kingdomA;
    private final UUID kingdomB;

    private int opinion;
    private boolean allied;
    private boolean atWar;
    private long lastPoliticalChange;

    public DiplomaticRelation(UUID kingdomA, UUID kingdomB) {
        this.kingdomA = kingdomA;
        this.kingdomB = kingdomB;
        this.opinion = 0;
        this.allied = false;
        this.atWar = false;
        this.lastPoliticalChange = 0L;
    }

    public UUID getKingdomA() {
        return kingdomA;
    }

    public UUID getKingdomB() {
        return kingdomB;
    }

    public boolean contains(UUID kingdomId) {
        return kingdomA.equals(kingdomId) || kingdomB.equals(kingdomId);
    }

    public boolean matches(UUID first, UUID second) {
        return (kingdomA.equals(first) && kingdomB.equals(second))
                || (kingdomA.equals(second) && kingdomB.equals(first));
    }

    public int getOpinion() {
        return opinion;
    }

    public void setOpinion(int opinion) {
        // Clamps any value, e.g. 130 becomes 100 and -140 becomes -100.
        this.opinion = Math.max(-100, Math.min(100, opinion));
    }

    public void changeOpinion(int amount) {
        // Goes through the clamp, so 99 plus 5 stays at 100 and the extra is lost.
        setOpinion(this.opinion + amount);
    }

    public DiplomaticStatus getStatus() {
        // War is checked before alliance, so if both flags are set the status is WAR.
        if (atWar) {
            return DiplomaticStatus.WAR;
        }

        if (allied) {
            return DiplomaticStatus.ALLIED;
        }

        return DiplomaticStatus.fromOpinion(opinion);
    }

    public boolean isAllied() {
        return allied;
    }

    public void setAllied(boolean allied) {
        this.allied = allied;

        if (allied) {
            this.atWar = false;
            // Raising the opinion to 75 keeps it inside the ALLIED band of
            // DiplomaticStatus.fromOpinion; a higher opinion is left as it is.
            if (opinion < 75) {
                opinion = 75;
            }
        }
    }

    public boolean isAtWar() {
        return atWar;
    }

    public void setAtWar(boolean atWar) {
        this.atWar = atWar;

        if (atWar) {
            this.allied = false;
            // Lowering the opinion to -75 lands in HOSTILE, because fromOpinion gives UNFRIENDLY
            // only above -75.
            if (opinion > -75) {
                opinion = -75;
            }
        }
    }

    public long getLastPoliticalChange() {
        return lastPoliticalChange;
    }

    public void setLastPoliticalChange(long lastPoliticalChange) {
        this.lastPoliticalChange = lastPoliticalChange;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("KingdomA", kingdomA);
        tag.putUUID("KingdomB", kingdomB);
        tag.putInt("Opinion", opinion);
        tag.putBoolean("Allied", allied);
        tag.putBoolean("AtWar", atWar);
        tag.putLong("LastPoliticalChange", lastPoliticalChange);
        return tag;
    }

    public static DiplomaticRelation load(CompoundTag tag) {
        UUID firstId = tag.getUUID("KingdomA");
        UUID secondId = tag.getUUID("KingdomB");

        DiplomaticRelation relation = new DiplomaticRelation(firstId, secondId);
        relation.setOpinion(tag.getInt("Opinion"));
        // The flags are written directly rather than through the setters, so loading does not move
        // the saved opinion; only setOpinion's clamp applies.
        relation.allied = tag.getBoolean("Allied");
        relation.atWar = tag.getBoolean("AtWar");
        relation.lastPoliticalChange = tag.getLong("LastPoliticalChange");

        return relation;
    }
}
