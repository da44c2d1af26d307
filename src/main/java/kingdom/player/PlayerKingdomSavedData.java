/*
 * Persists, per world, which kingdom each player belongs to and a reputation score for each player
 * and kingdom pair. The getters read two in-memory maps, and each change calls setDirty so the
 * game writes the data out again through save. Reputation sits in a nested map keyed by player and
 * then by kingdom, and the inner map is created on a player's first write. save flattens both maps
 * into compound lists under the keys "Player", "kingdom" and "Score", and load reads those same
 * keys back.
 */
package kingdom.player;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

public class PlayerKingdomSavedData extends SavedData {

    public static final String DATA_NAME = "civilization_expansion_players";

    /**
     * Player UUID to kingdom UUID, so a player holds at most one kingdom and setKingdom replaces
     * any earlier one.
     */
    private final Map<UUID, UUID> playerKingdoms = new HashMap<>();
    /**
     * Outer key is the player and inner key the kingdom; writes through setReputation keep values
     * within -100 to 100.
     */
    private final Map<UUID, Map<UUID, Integer>> reputation = new HashMap<>();

    /**
     * Returns null for a player with no kingdom.
     */
    public UUID getKingdomId(UUID playerId) {
        return playerKingdoms.get(playerId);
    }

    public void setKingdom(UUID playerId, UUID kingdomId) {
        playerKingdoms.put(playerId, kingdomId);
        setDirty();
    }

    public void removePlayer(UUID playerId) {
        // Marks dirty only when an entry really existed, so removing an unknown player does not
        // force a save.
        if (playerKingdoms.remove(playerId) != null) {
            setDirty();
        }
    }

    public boolean hasKingdom(UUID playerId) {
        return playerKingdoms.containsKey(playerId);
    }

    /**
     * A missing player or a missing kingdom both read as 0, which PlayerReputation.fromScore
     * treats as NEUTRAL.
     */
    public int getReputation(UUID playerId, UUID kingdomId) {
        Map<UUID, Integer> values = reputation.get(playerId);
        if (values == null) {
            return 0;
        }

        return values.getOrDefault(kingdomId, 0);
    }

    public void setReputation(UUID playerId, UUID kingdomId, int value) {
        // Clamps to -100..100; for example 130 is stored as 100 and -120 as -100.
        value = Math.max(-100, Math.min(100, value));
        reputation.computeIfAbsent(playerId, ignored -> new HashMap<>())
                .put(kingdomId, value);
        setDirty();
    }

    public void changeReputation(UUID playerId, UUID kingdomId, int amount) {
        // The sum is clamped by setReputation: at -95 with amount -10 the total of -105 is stored
        // as -100.
        setReputation(playerId, kingdomId, getReputation(playerId, kingdomId) + amount);
    }

    public static PlayerKingdomSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        PlayerKingdomSavedData data = new PlayerKingdomSavedData();

        // Entries missing either UUID are dropped without error.
        ListTag members = tag.getList("PlayerKingdoms", Tag.TAG_COMPOUND);
        for (int i = 0; i < members.size(); i++) {
            CompoundTag entry = members.getCompound(i);

            if (entry.hasUUID("Player") && entry.hasUUID("kingdom")) {
                data.playerKingdoms.put(
                        entry.getUUID("Player"),
                        entry.getUUID("kingdom")
                );
            }
        }

        // Scores are read without clamping, so an out-of-range value in the tag stays until the
        // next setReputation.
        ListTag reputationList = tag.getList("Reputation", Tag.TAG_COMPOUND);
        for (int i = 0; i < reputationList.size(); i++) {
            CompoundTag entry = reputationList.getCompound(i);

            if (!entry.hasUUID("Player") || !entry.hasUUID("kingdom")) {
                continue;
            }

            UUID playerId = entry.getUUID("Player");
            UUID kingdomId = entry.getUUID("kingdom");
            int value = entry.getInt("Score");

            data.reputation
                    .computeIfAbsent(playerId, ignored -> new HashMap<>())
                    .put(kingdomId, value);
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag members = new ListTag();

        for (Map.Entry<UUID, UUID> entry : playerKingdoms.entrySet()) {
            CompoundTag member = new CompoundTag();
            member.putUUID("Player", entry.getKey());
            member.putUUID("kingdom", entry.getValue());
            members.add(member);
        }

        tag.put("PlayerKingdoms", members);

        ListTag reputationList = new ListTag();

        // Each player and kingdom pair becomes its own flat compound, and load groups them by
        // player again.
        for (Map.Entry<UUID, Map<UUID, Integer>> playerEntry : reputation.entrySet()) {
            for (Map.Entry<UUID, Integer> kingdomEntry : playerEntry.getValue().entrySet()) {
                CompoundTag entry = new CompoundTag();
                entry.putUUID("Player", playerEntry.getKey());
                entry.putUUID("kingdom", kingdomEntry.getKey());
                entry.putInt("Score", kingdomEntry.getValue());
                reputationList.add(entry);
            }
        }

        tag.put("Reputation", reputationList);

        return tag;
    }
}
