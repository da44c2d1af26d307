/*
 * Holds a kingdom's army: its general and soldier set, read from the Kingdom, plus a standing
 * order and an optional target kingdom. refresh re-reads the general and soldiers, while the order
 * and target change only through their setters.
 */
package kingdom.war;

import java.util.Set;
import java.util.UUID;

import kingdom.kingdom.Kingdom;

public class Army {
    private final UUID kingdomId;
    private UUID generalId;
    private Set<UUID> soldierIds;
    private ArmyOrder order;
    private UUID targetKingdomId;

    /**
     * The general and soldiers are filled in by refresh. The order starts as DEFEND and the target
     * starts as null.
     */
    public Army(Kingdom kingdom) {
        this.kingdomId = kingdom.getId();
        refresh(kingdom);
        this.order = ArmyOrder.DEFEND;
    }

    public void refresh(Kingdom kingdom) {
        this.generalId = kingdom.getGeneralId();
        this.soldierIds = kingdom.getSoldiers();
    }

    public UUID getKingdomId() {
        return kingdomId;
    }

    public UUID getGeneralId() {
        return generalId;
    }

    public Set<UUID> getSoldierIds() {
        return soldierIds;
    }

    public ArmyOrder getOrder() {
        return order;
    }

    public void setOrder(ArmyOrder order) {
        this.order = order;
    }

    public UUID getTargetKingdomId() {
        return targetKingdomId;
    }

    public void setTargetKingdomId(UUID targetKingdomId) {
        this.targetKingdomId = targetKingdomId;
    }

    /**
     * The count comes from whatever set the last refresh read from the kingdom.
     */
    public int size() {
        return soldierIds.size();
    }
}
