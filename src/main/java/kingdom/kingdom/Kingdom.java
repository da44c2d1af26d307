package kingdom.kingdom;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kingdom.villager.SoldierRank;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Invariants: soldiers are always a subset of villagers, and soldierKills holds an entry only for
 * current soldiers. A king and a player ruler are never both set, and the player ruler takes
 * precedence.
 */
public class Kingdom {
    private final UUID id;
    private final String name;
    private final BlockPos center;
    private final ResourceKey<Level> dimension;

    private final Set<UUID> villagers = new HashSet<>();
    private final Set<UUID> soldiers = new HashSet<>();
    private final Map<UUID, Integer> soldierKills = new HashMap<>();

    private UUID kingId;
    private String kingName;

    private UUID generalId;
    private String generalName;

    private UUID playerRulerId;
    private String playerRulerName;

    private boolean wallsBuilt;
    private boolean keepBuilt;
    private boolean roadsBuilt;

    private BlockPos keepPosition;
    private UUID conqueredByKingdomId;

    public Kingdom(UUID id, String name, BlockPos center, ResourceKey<Level> dimension) {
        this.id = id;
        this.name = name;
        // Stores an immutable copy, so later changes to a mutable position passed in do not move
        // the kingdom.
        this.center = center.immutable();
        this.dimension = dimension;

        this.kingId = null;
        this.kingName = "";

        this.generalId = null;
        this.generalName = "";

        this.playerRulerId = null;
        this.playerRulerName = "";

        this.wallsBuilt = false;
        this.keepBuilt = false;
        this.roadsBuilt = false;

        this.keepPosition = null;
        this.conqueredByKingdomId = null;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public BlockPos getCenter() {
        return center;
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    public boolean contains(BlockPos pos, int radius) {
        // Compares squared distances. The radius is cast to double before squaring so a large
        // radius cannot overflow int; radius 64 compares against 4096.
        return center.distSqr(pos) <= (double) radius * radius;
    }

    public int getPopulation() {
        return villagers.size();
    }

    public boolean addVillager(UUID villagerId) {
        return villagers.add(villagerId);
    }

    /**
     * Drops soldier status and kill count as well, keeping soldiers within villagers. Returns
     * whether the id was a villager.
     */
    public boolean removeVillager(UUID villagerId) {
        soldiers.remove(villagerId);
        soldierKills.remove(villagerId);
        return villagers.remove(villagerId);
    }

    public boolean hasVillager(UUID villagerId) {
        return villagers.contains(villagerId);
    }

    public Set<UUID> getVillagers() {
        // Returns a copy, so callers cannot change membership and can iterate while the kingdom
        // changes.
        return Set.copyOf(villagers);
    }

    public boolean hasKing() {
        return kingId != null;
    }

    public UUID getKingId() {
        return kingId;
    }

    public String getKingName() {
        return kingName;
    }

    /**
     * Silently ignored while a player rules, so a king never coexists with a player ruler.
     */
    public void setKing(UUID kingId, String kingName) {
        if (hasPlayerRuler()) {
            return;
        }

        this.kingId = kingId;
        this.kingName = kingName;
    }

    public void removeKing() {
        this.kingId = null;
        this.kingName = "";
    }

    public boolean isKing(UUID villagerId) {
        return kingId != null && kingId.equals(villagerId);
    }

    public boolean hasGeneral() {
        return generalId != null;
    }

    public UUID getGeneralId() {
        return generalId;
    }

    public String getGeneralName() {
        return generalName;
    }

    public void setGeneral(UUID generalId, String generalName) {
        this.generalId = generalId;
        this.generalName = generalName;
    }

    public void removeGeneral() {
        this.generalId = null;
        this.generalName = "";
    }

    public boolean isGeneral(UUID villagerId) {
        return generalId != null && generalId.equals(villagerId);
    }

    public boolean hasPlayerRuler() {
        return playerRulerId != null;
    }

    public UUID getPlayerRulerId() {
        return playerRulerId;
    }

    public String getPlayerRulerName() {
        return playerRulerName;
    }

    public boolean isPlayerRuler(UUID playerId) {
        return playerRulerId != null && playerRulerId.equals(playerId);
    }

    /**
     * Clears any king first to keep ruler roles exclusive.
     */
    public void setPlayerRuler(UUID playerId, String playerName) {
        removeKing();
        this.playerRulerId = playerId;
        this.playerRulerName = playerName;
    }

    public void removePlayerRuler() {
        this.playerRulerId = null;
        this.playerRulerName = "";
    }

    public boolean hasAnyRuler() {
        return hasKing() || hasPlayerRuler();
    }

    /**
     * Only members who are neither the current king nor the general can enlist. Returns false for
     * those cases and for someone already enlisted.
     */
    public boolean addSoldier(UUID villagerId) {
        if (!villagers.contains(villagerId)) {
            return false;
        }

        if (isKing(villagerId) || isGeneral(villagerId)) {
            return false;
        }

        boolean added = soldiers.add(villagerId);

        if (added) {
            // A new soldier starts with a kill count of zero.
            soldierKills.putIfAbsent(villagerId, 0);
        }

        return added;
    }

    public boolean removeSoldier(UUID soldierId) {
        soldierKills.remove(soldierId);
        return soldiers.remove(soldierId);
    }

    public boolean isSoldier(UUID villagerId) {
        return soldiers.contains(villagerId);
    }

    public int getSoldierCount() {
        return soldiers.size();
    }

    public Set<UUID> getSoldiers() {
        return Set.copyOf(soldiers);
    }

    /**
     * Anyone without a recorded count, including non-soldiers, reports 0.
     */
    public int getSoldierKills(UUID soldierId) {
        return soldierKills.getOrDefault(soldierId, 0);
    }

    public void addSoldierKill(UUID soldierId) {
        // Kills are recorded only for current soldiers, so the kill map never holds non-soldiers.
        if (!isSoldier(soldierId)) {
            return;
        }

        soldierKills.put(soldierId, getSoldierKills(soldierId) + 1);
    }

    public void setSoldierKills(UUID soldierId, int kills) {
        if (!isSoldier(soldierId)) {
            return;
        }

        // Negative counts are stored as 0.
        soldierKills.put(soldierId, Math.max(0, kills));
    }

    public SoldierRank getSoldierRank(UUID soldierId) {
        return SoldierRank.fromKills(getSoldierKills(soldierId));
    }

    public boolean hasWallsBuilt() {
        return wallsBuilt;
    }

    public void setWallsBuilt(boolean wallsBuilt) {
        this.wallsBuilt = wallsBuilt;
    }

    public boolean hasKeepBuilt() {
        return keepBuilt;
    }

    public void setKeepBuilt(boolean keepBuilt) {
        this.keepBuilt = keepBuilt;
    }

    public boolean hasRoadsBuilt() {
        return roadsBuilt;
    }

    public void setRoadsBuilt(boolean roadsBuilt) {
        this.roadsBuilt = roadsBuilt;
    }

    public BlockPos getKeepPosition() {
        return keepPosition;
    }

    public void setKeepPosition(BlockPos keepPosition) {
        // Null means no keep position. Otherwise an immutable copy is stored.
        this.keepPosition = keepPosition == null ? null : keepPosition.immutable();
    }

    public boolean isConquered() {
        return conqueredByKingdomId != null;
    }

    public UUID getConqueredByKingdomId() {
        return conqueredByKingdomId;
    }

    public void setConqueredByKingdomId(UUID kingdomId) {
        this.conqueredByKingdomId = kingdomId;
    }

    public void clearConqueredBy() {
        this.conqueredByKingdomId = null;
    }

    /**
     * UUIDs in the member lists are stored as strings. Each optional field is written behind a
     * Has/Is flag so load can tell absent values from defaults.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();

        tag.putUUID("Id", id);
        tag.putString("Name", name);

        tag.putInt("X", center.getX());
        tag.putInt("Y", center.getY());
        tag.putInt("Z", center.getZ());

        tag.putString("Dimension", dimension.location().toString());

        ListTag villagerList = new ListTag();

        for (UUID villagerId : villagers) {
            villagerList.add(StringTag.valueOf(villagerId.toString()));
        }

        tag.put("Villagers", villagerList);

        ListTag soldierList = new ListTag();

        for (UUID soldierId : soldiers) {
            soldierList.add(StringTag.valueOf(soldierId.toString()));
        }

        tag.put("Soldiers", soldierList);

        ListTag killList = new ListTag();

        for (Map.Entry<UUID, Integer> entry : soldierKills.entrySet()) {
            CompoundTag killTag = new CompoundTag();
            killTag.putUUID("Soldier", entry.getKey());
            killTag.putInt("Kills", entry.getValue());
            killList.add(killTag);
        }

        tag.put("SoldierKills", killList);

        if (kingId != null) {
            tag.putBoolean("HasKing", true);
            tag.putUUID("KingId", kingId);
            tag.putString("KingName", kingName);
        } else {
            tag.putBoolean("HasKing", false);
        }

        if (generalId != null) {
            tag.putBoolean("HasGeneral", true);
            tag.putUUID("GeneralId", generalId);
            tag.putString("GeneralName", generalName);
        } else {
            tag.putBoolean("HasGeneral", false);
        }

        if (playerRulerId != null) {
            tag.putBoolean("HasPlayerRuler", true);
            tag.putUUID("PlayerRulerId", playerRulerId);
            tag.putString("PlayerRulerName", playerRulerName);
        } else {
            tag.putBoolean("HasPlayerRuler", false);
        }

        tag.putBoolean("WallsBuilt", wallsBuilt);
        tag.putBoolean("KeepBuilt", keepBuilt);
        tag.putBoolean("RoadsBuilt", roadsBuilt);

        if (keepPosition != null) {
            tag.putBoolean("HasKeepPosition", true);
            tag.putInt("KeepX", keepPosition.getX());
            tag.putInt("KeepY", keepPosition.getY());
            tag.putInt("KeepZ", keepPosition.getZ());
        } else {
            tag.putBoolean("HasKeepPosition", false);
        }

        if (conqueredByKingdomId != null) {
            tag.putBoolean("IsConquered", true);
            tag.putUUID("ConqueredBy", conqueredByKingdomId);
        } else {
            tag.putBoolean("IsConquered", false);
        }

        return tag;
    }

    public static Kingdom load(CompoundTag tag) {
        UUID id = tag.getUUID("Id");
        String name = tag.getString("Name");

        BlockPos center = new BlockPos(
                tag.getInt("X"),
                tag.getInt("Y"),
                tag.getInt("Z")
        );

        ResourceLocation dimensionLocation = ResourceLocation.parse(tag.getString("Dimension"));
        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, dimensionLocation);

        Kingdom kingdom = new Kingdom(id, name, center, dimension);

        // 8 is the string tag type. Entries that do not parse as UUIDs are skipped.
        ListTag villagerList = tag.getList("Villagers", 8);

        for (int i = 0; i < villagerList.size(); i++) {
            try {
                UUID villagerId = UUID.fromString(villagerList.getString(i));
                kingdom.villagers.add(villagerId);
            } catch (IllegalArgumentException ignored) {
            }
        }

        // Villagers must be loaded before this loop, because soldiers not among them are dropped
        // to restore the subset rule.
        ListTag soldierList = tag.getList("Soldiers", 8);

        for (int i = 0; i < soldierList.size(); i++) {
            try {
                UUID soldierId = UUID.fromString(soldierList.getString(i));

                if (kingdom.villagers.contains(soldierId)) {
                    kingdom.soldiers.add(soldierId);
                }
            } catch (IllegalArgumentException ignored) {
            }
        }

        ListTag killList = tag.getList("SoldierKills", 10);

        for (int i = 0; i < killList.size(); i++) {
            CompoundTag killTag = killList.getCompound(i);

            if (killTag.hasUUID("Soldier")) {
                UUID soldierId = killTag.getUUID("Soldier");

                // Counts for ids that are not soldiers are dropped, and negative counts are raised
                // to 0.
                if (kingdom.soldiers.contains(soldierId)) {
                    kingdom.soldierKills.put(
                            soldierId,
                            Math.max(0, killTag.getInt("Kills"))
                    );
                }
            }
        }

        // Gives every soldier without a saved count an entry of 0.
        for (UUID soldierId : kingdom.soldiers) {
            kingdom.soldierKills.putIfAbsent(soldierId, 0);
        }

        // Both the flag and a stored UUID are required. Otherwise the kingdom loads with no king.
        if (tag.getBoolean("HasKing") && tag.hasUUID("KingId")) {
            kingdom.kingId = tag.getUUID("KingId");

            kingdom.kingName = tag.getString("KingName");
        }

        if (tag.getBoolean("HasGeneral") && tag.hasUUID("GeneralId")) {
            kingdom.generalId = tag.getUUID("GeneralId");

            kingdom.generalName = tag.getString("GeneralName");
        }

        if (tag.getBoolean("HasPlayerRuler") && tag.hasUUID("PlayerRulerId")) {
            kingdom.playerRulerId = tag.getUUID("PlayerRulerId");

            kingdom.playerRulerName = tag.getString("PlayerRulerName");

            // A saved player ruler overrides a saved king, matching setPlayerRuler.
            kingdom.kingId = null;
            kingdom.kingName = "";
        }

        kingdom.wallsBuilt = tag.getBoolean("WallsBuilt");
        kingdom.keepBuilt = tag.getBoolean("KeepBuilt");
        kingdom.roadsBuilt = tag.getBoolean("RoadsBuilt");

        // Only the flag is checked here; missing coordinates read as 0.
        if (tag.getBoolean("HasKeepPosition")) {
            kingdom.keepPosition = new BlockPos(
                    tag.getInt("KeepX"),
                    tag.getInt("KeepY"),
                    tag.getInt("KeepZ")
            );
        }

        if (tag.getBoolean("IsConquered") && tag.hasUUID("ConqueredBy")) {
            kingdom.conqueredByKingdomId = tag.getUUID("ConqueredBy");
        }

        return kingdom;
    }
}
