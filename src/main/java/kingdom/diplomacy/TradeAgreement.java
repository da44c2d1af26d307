/*
 * Records one trade between two kingdoms: its own UUID, the two kingdom ids, an active flag and a
 * creation time, all saved to and loaded from NBT. involves checks one kingdom, and matches checks
 * a pair in either order.
 */
package kingdom.diplomacy;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class TradeAgreement {

    private final UUID id;
    private final UUID kingdomA;
    private final UUID kingdomB;

    private boolean active;
    private long createdAt;

    public TradeAgreement(UUID id, UUID kingdomA, UUID kingdomB, long createdAt) {
        this.id = id;
        this.kingdomA = kingdomA;
        this.kingdomB = kingdomB;
        // The constructor always starts an agreement as active; only setActive or load can clear
        // the flag.
        this.active = true;
        this.createdAt = createdAt;
    }

    public UUID getId() {
        return id;
    }

    public UUID getKingdomA() {
        return kingdomA;
    }

    public UUID getKingdomB() {
        return kingdomB;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public boolean involves(UUID kingdomId) {
        return kingdomA.equals(kingdomId) || kingdomB.equals(kingdomId);
    }

    /**
     * Order does not matter, so (A, B) and (B, A) both match the same agreement.
     */
    public boolean matches(UUID first, UUID second) {
        return (kingdomA.equals(first) && kingdomB.equals(second))
                || (kingdomA.equals(second) && kingdomB.equals(first));
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", id);
        tag.putUUID("KingdomA", kingdomA);
        tag.putUUID("KingdomB", kingdomB);
        tag.putBoolean("Active", active);
        tag.putLong("CreatedAt", createdAt);
        return tag;
    }

    public static TradeAgreement load(CompoundTag tag) {
        TradeAgreement trade = new TradeAgreement(
                tag.getUUID("Id"),
                tag.getUUID("KingdomA"),
                tag.getUUID("KingdomB"),
                tag.getLong("CreatedAt")
        );

        // The saved active flag is applied after construction, because the constructor forces the
        // flag to true.
        trade.active = tag.getBoolean("Active");
        return trade;
    }
}
