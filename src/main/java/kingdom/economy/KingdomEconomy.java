/*
 * Tracks one kingdom's economy: a treasury, prosperity from 0 to 100, a tax rate from 0 to 25, and
 * an amount for each resource in an EnumMap. The add methods never let a total go below zero. The
 * spend methods return false and change nothing when the amount is negative or more than is held.
 * save writes one int per resource under "Resource_" plus the enum constant name, and load reads
 * it back and clamps each value into the same ranges.
 */
package kingdom.economy;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class KingdomEconomy {

    private final UUID kingdomId;

    private int treasury;
    private int prosperity;
    private int taxRate;

    private final Map<KingdomResource, Integer> resources = new EnumMap<>(KingdomResource.class);

    public KingdomEconomy(UUID kingdomId) {
        this.kingdomId = kingdomId;
        this.treasury = 100;
        this.prosperity = 50;
        this.taxRate = 10;

        // Every enum constant gets 0 first so getResource and save have an entry for each one,
        // then four resources receive their starting amounts.
        for (KingdomResource resource : KingdomResource.values()) {
            resources.put(resource, 0);
        }

        resources.put(KingdomResource.FOOD, 100);
        resources.put(KingdomResource.WOOD, 60);
        resources.put(KingdomResource.STONE, 60);
        resources.put(KingdomResource.IRON, 20);
    }

    public UUID getKingdomId() {
        return kingdomId;
    }

    public int getTreasury() {
        return treasury;
    }

    public void addTreasury(int amount) {
        // The total is floored at zero, e.g. 30 plus -50 leaves 0, so a negative add can remove
        // more than is held without returning false.
        this.treasury = Math.max(0, treasury + amount);
    }

    public boolean spendTreasury(int amount) {
        // Rejecting negatives stops a spend from raising the treasury, e.g. spending -20 would
        // otherwise add 20.
        if (amount < 0) return false;
        if (treasury < amount) return false;

        treasury -= amount;
        return true;
    }

    public int getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(int taxRate) {
        this.taxRate = Math.max(0, Math.min(25, taxRate));
    }

    public int getProsperity() {
        return prosperity;
    }

    public void changeProsperity(int amount) {
        this.prosperity = Math.max(0, Math.min(100, prosperity + amount));
    }

    public int getResource(KingdomResource resource) {
        return resources.getOrDefault(resource, 0);
    }

    public void addResource(KingdomResource resource, int amount) {
        // The same floor as addTreasury applies, e.g. 10 wood plus -25 leaves 0.
        resources.put(resource, Math.max(0, getResource(resource) + amount));
    }

    public boolean spendResource(KingdomResource resource, int amount) {
        if (amount < 0) return false;

        int current = getResource(resource);

        if (current < amount) {
            return false;
        }

        // The check above guarantees current - amount is at least zero, so stored amounts never go
        // negative.
        resources.put(resource, current - amount);
        return true;
    }

    public boolean canAfford(KingdomResource resource, int amount) {
        // Unlike spendResource, negative amounts are not rejected; since stored amounts are never
        // below zero, any negative amount returns true.
        return getResource(resource) >= amount;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("KingdomId", kingdomId);
        tag.putInt("Treasury", treasury);
        tag.putInt("Prosperity", prosperity);
        tag.putInt("TaxRate", taxRate);

        for (KingdomResource resource : KingdomResource.values()) {
            // Keys come from the enum constant names, so renaming a constant changes which key it
            // is saved under.
            tag.putInt("Resource_" + resource.name(), getResource(resource));
        }

        return tag;
    }

    public static KingdomEconomy load(CompoundTag tag) {
        // The constructor's starting amounts are all replaced below, and CompoundTag.getInt
        // returns 0 for an absent key, so a resource missing from the tag loads as 0 rather than
        // its default.
        KingdomEconomy economy = new KingdomEconomy(tag.getUUID("KingdomId"));

        // These clamps use the same ranges as addTreasury, changeProsperity and setTaxRate, so
        // out-of-range saved values are pulled back in.
        economy.treasury = Math.max(0, tag.getInt("Treasury"));
        economy.prosperity = Math.max(0, Math.min(100, tag.getInt("Prosperity")));
        economy.taxRate = Math.max(0, Math.min(25, tag.getInt("TaxRate")));

        for (KingdomResource resource : KingdomResource.values()) {
            economy.resources.put(resource, Math.max(0, tag.getInt("Resource_" + resource.name())));
        }

        return economy;
    }
}
