/*
 * Holds the state of one kingdom: members and rulers, soldiers and their kills, works and
 * buildings, AI decisions and reactions, citizen roles, construction projects, roads, trade,
 * diplomacy, conflicts, campaigns, resource stocks and public finances. Each periodic subsystem
 * pairs its records with a private Schedule that callers poll with an isDue method and advance
 * with a record method. Collections are capped when entries are added, and load passes every
 * subsystem through its repair method, which drops invalid, repeated and excess entries and clamps
 * figures, so a loaded kingdom meets the same limits as a live one. save and load share one
 * CompoundTag layout.
 */
package kingdom.kingdom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import kingdom.ai.KingdomAiPersonality;
import kingdom.ai.KingdomAiPriority;
import kingdom.ai.KingdomDecision;
import kingdom.campaign.KingdomCampaign;
import kingdom.citizen.KingdomCitizenRole;
import kingdom.conflict.KingdomConflictRecord;
import kingdom.construction.KingdomConstructionProject;
import kingdom.construction.KingdomConstructionProjectType;
import kingdom.construction.KingdomConstructionStatus;
import kingdom.finance.KingdomEconomicCrisis;
import kingdom.finance.KingdomFiscalPolicy;
import kingdom.foreignrelations.KingdomDiplomaticProposal;
import kingdom.foreignrelations.KingdomDiplomaticRelation;
import kingdom.reaction.KingdomReaction;
import kingdom.resources.KingdomResourceType;
import kingdom.road.KingdomRoadRoute;
import kingdom.road.KingdomRoadStatus;
import kingdom.trade.KingdomTradeRoute;
import kingdom.trade.KingdomTradeRouteStatus;
import kingdom.villager.SoldierRank;
import kingdom.world.KingdomBuildingType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class Kingdom {
    /**
     * Fixed for the kingdom's life; relations, conflicts and campaigns refuse this id as their
     * opponent.
     */
    private final UUID id;
    private final String name;
    /**
     * Stored as an immutable copy, so a caller's mutable position cannot shift the kingdom later.
     */
    private final BlockPos center;
    private final ResourceKey<Level> dimension;

    /**
     * Member villager ids. Soldiers and citizen roles are kept within this set: addSoldier and
     * setCitizenRole refuse outsiders, removeVillager clears both, and load drops soldiers who are
     * not members.
     */
    private final Set<UUID> villagers = new HashSet<>();
    private final Set<UUID> soldiers = new HashSet<>();
    /**
     * Kill count per soldier. addSoldier seeds 0 and load fills missing counts, so each soldier
     * has an entry, and removing a soldier removes its entry.
     */
    private final Map<UUID, Integer> soldierKills = new HashMap<>();

    /**
     * Null when there is no king, with an empty name. A player ruler excludes a king:
     * setPlayerRuler clears the king and setKing does nothing while a player rules.
     */
    private UUID kingId;
    private String kingName;

    /**
     * Null with an empty name when there is no general.
     */
    private UUID generalId;
    private String generalName;

    private UUID playerRulerId;
    private String playerRulerName;

    private boolean wallsBuilt;
    private boolean keepBuilt;
    private boolean roadsBuilt;

    /**
     * Null until a keep position is set.
     */
    private BlockPos keepPosition;
    /**
     * Null while independent; otherwise the id of the conquering kingdom.
     */
    private UUID conqueredByKingdomId;

    // Limits shared with KingdomDataValidator: histories, collections, stock and money.
    private static final int HISTORY_LIMIT = 8;
    /**
     * Per-list caps, checked by addNew and putByKey on insert and by trim in the repair methods.
     */
    private static final int MAX_CONSTRUCTION_PROJECTS = 32;
    private static final int MAX_ROAD_ROUTES = 24;
    private static final int MAX_TRADE_ROUTES = 32;
    private static final int MAX_DIPLOMATIC_RELATIONS = 64;
    private static final int MAX_CONFLICT_RECORDS = 32;
    private static final int MAX_CAMPAIGN_RECORDS = 24;
    /**
     * Upper bound for one stockpile amount and, negated, the lower bound for a resource delta.
     */
    private static final int MAX_RESOURCE_AMOUNT = 1_000_000;
    /**
     * Bound for treasury, debt and the recorded revenue and expenses; the recorded net may also
     * reach its negative.
     */
    private static final long MAX_MONEY = 1_000_000_000L;

    /**
     * New kingdoms start at VILLAGE; setKingdomLevel and load never store null.
     */
    private KingdomLevel kingdomLevel = KingdomLevel.VILLAGE;
    /**
     * EnumMap, so iteration follows enum order; at most one position per building type.
     */
    private final Map<KingdomBuildingType, BlockPos> buildings =
            new EnumMap<>(KingdomBuildingType.class);

    private KingdomAiPersonality aiPersonality;
    /**
     * The current decision also supplies the priority reported by getAiPriority, so no separate
     * priority field is kept.
     */
    private KingdomDecision currentAiDecision = KingdomDecision.initial();
    /**
     * Oldest first; appendHistory keeps the newest 8 while the schedule's count keeps counting
     * every decision.
     */
    private final List<KingdomDecision> aiDecisionHistory = new ArrayList<>();
    private final Schedule aiDecisions = new Schedule();

    /**
     * Reactions follow the same pattern as AI decisions: a current entry, a history capped at 8
     * and a schedule.
     */
    private KingdomReaction currentReaction = KingdomReaction.initial();
    private final List<KingdomReaction> reactionHistory = new ArrayList<>();
    private final Schedule reactions = new Schedule();

    // Keys are villagers only, and UNASSIGNED is never stored.
    private final Map<UUID, KingdomCitizenRole> citizenRoles = new LinkedHashMap<>();
    /**
     * Schedule of the role assignment pass; roles change only through setCitizenRole and
     * replaceCitizenRoles.
     */
    private final Schedule citizenAssignments = new Schedule();

    // The collections below hold live elements: callers change them in place without putting them
    // back. Their getters return snapshot lists, so callers may add or remove while iterating.
    private final List<KingdomConstructionProject> constructionProjects = new ArrayList<>();
    private final Schedule constructionPlanning = new Schedule();

    private final List<KingdomRoadRoute> roadRoutes = new ArrayList<>();
    private final Schedule roadWork = new Schedule();

    private final List<KingdomTradeRoute> tradeRoutes = new ArrayList<>();
    /**
     * Lifetime totals per resource type, saturating at Long.MAX_VALUE; resetResourceState leaves
     * them alone.
     */
    private final Map<KingdomResourceType, Long> tradeImports =
            new EnumMap<>(KingdomResourceType.class);
    private final Map<KingdomResourceType, Long> tradeExports =
            new EnumMap<>(KingdomResourceType.class);
    private final Schedule tradeReviews = new Schedule();

    private final List<KingdomDiplomaticRelation> diplomaticRelations = new ArrayList<>();
    private final Schedule diplomacyReviews = new Schedule();

    private final List<KingdomConflictRecord> conflictRecords = new ArrayList<>();
    private final Schedule conflictReviews = new Schedule();

    // At most one record per opponent, whatever its phase.
    private final List<KingdomCampaign> campaignRecords = new ArrayList<>();
    private final Schedule campaignReviews = new Schedule();

    /**
     * After the constructor and after load there is an entry for every resource type, within 0 to
     * 1,000,000.
     */
    private final Map<KingdomResourceType, Integer> stockpile =
            new EnumMap<>(KingdomResourceType.class);
    /**
     * Change per type as set by callers, kept within plus or minus 1,000,000.
     */
    private final Map<KingdomResourceType, Integer> lastResourceDelta =
            new EnumMap<>(KingdomResourceType.class);
    /**
     * Set together through setResourceShortages; nothing in this class derives them from the
     * stockpile.
     */
    private boolean foodShortage;
    private boolean constructionMaterialShortage;
    private boolean militarySupplyShortage;
    private final Schedule resourceCycles = new Schedule();

    private KingdomFiscalPolicy fiscalPolicy = KingdomFiscalPolicy.BALANCED;
    private KingdomEconomicCrisis economicCrisis = KingdomEconomicCrisis.NONE;
    /**
     * Kept within 0 to 1,000,000,000 by the setters; load assigns the raw value and
     * repairFiscalState clamps it.
     */
    private long treasury;
    private long publicDebt;
    /**
     * Prosperity stays within 0 to 100 and the price index within 25 to 400 through their setters.
     */
    private int prosperity = 60;
    private int priceIndex = 100;
    /**
     * Figures of the last fiscal cycle, written by recordFiscalCycle.
     */
    private long lastTaxRevenue;
    private long lastPublicExpenses;
    private long lastFiscalNet;
    private final Schedule fiscalCycles = new Schedule();

    /**
     * Optional references start null and names empty; every schedule starts at time 0 and count 0,
     * so each periodic subsystem is due on its first check.
     */
    public Kingdom(UUID id, String name, BlockPos center, ResourceKey<Level> dimension) {
        this.id = id;
        this.name = name;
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

        // A new kingdom has no members yet, so its stockpile and treasury start at the floors.
        this.aiPersonality = KingdomAiPersonality.defaultFor(id);
        // Both helpers read the member sets, still empty here; load recomputes stockpile and
        // treasury from the loaded members when the tag lacks them.
        resetResourceState();
        this.treasury = startingTreasury();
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

    /**
     * The cast applies to the first radius, so radius * radius is computed in double and cannot
     * overflow int. Example: a position 3 east and 4 south of the center is 25 away squared,
     * inside radius 5 since 25 <= 25.
     */
    public boolean contains(BlockPos pos, int radius) {
        return center.distSqr(pos) <= (double) radius * radius;
    }

    public int getPopulation() {
        // Counts every member, soldiers included.
        return villagers.size();
    }

    /**
     * False when the id is already a member.
     */
    public boolean addVillager(UUID villagerId) {
        return villagers.add(villagerId);
    }

    /**
     * Drops soldier status and kill count as well, keeping soldiers within villagers. Returns
     * whether the id was a villager. The citizen role goes too, as roles are kept for villagers
     * only.
     */
    public boolean removeVillager(UUID villagerId) {
        // These removals run even for a non-member, clearing any stray entries for the id.
        soldiers.remove(villagerId);
        soldierKills.remove(villagerId);
        citizenRoles.remove(villagerId);
        return villagers.remove(villagerId);
    }

    public boolean hasVillager(UUID villagerId) {
        return villagers.contains(villagerId);
    }

    /**
     * An immutable copy, so callers may change membership while iterating it.
     */
    public Set<UUID> getVillagers() {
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
     * Ignored while a player rules. The id is not checked against the villagers or the soldiers.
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
        // False for any id, null included, when there is no king.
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

    /**
     * Unlike setKing, not blocked by a player ruler, and not checked against membership.
     */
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
     * Clears the king first, keeping the two kinds of ruler exclusive; removing the player later
     * does not bring the king back.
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
     * Refuses non-members and the current king or general, and returns false for an id already
     * listed as a soldier.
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
            // putIfAbsent would keep an old count, but removeSoldier and removeVillager delete it,
            // so a returning soldier starts at 0.
            soldierKills.putIfAbsent(villagerId, 0);
        }

        return added;
    }

    public boolean removeSoldier(UUID soldierId) {
        // Kills go with soldier status; the villager stays a member.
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

    public int getSoldierKills(UUID soldierId) {
        return soldierKills.getOrDefault(soldierId, 0);
    }

    /**
     * Ignored for non-soldiers, so the kill map never gains keys outside the soldier set.
     */
    public void addSoldierKill(UUID soldierId) {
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

    /**
     * Derived from the kill count on each call; the rank itself is not stored.
     */
    public SoldierRank getSoldierRank(UUID soldierId) {
        return SoldierRank.fromKills(getSoldierKills(soldierId));
    }

    public boolean hasWallsBuilt() {
        return wallsBuilt;
    }

    /**
     * Set by callers; nothing here ties the flag to the buildings map or the keep position.
     */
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
        // Null clears the position; any other value is stored as an immutable copy.
        this.keepPosition = keepPosition == null ? null : keepPosition.immutable();
    }

    public boolean isConquered() {
        return conqueredByKingdomId != null;
    }

    public UUID getConqueredByKingdomId() {
        return conqueredByKingdomId;
    }

    /**
     * Passing null has the same effect as clearConqueredBy.
     */
    public void setConqueredByKingdomId(UUID kingdomId) {
        this.conqueredByKingdomId = kingdomId;
    }

    public void clearConqueredBy() {
        this.conqueredByKingdomId = null;
    }

    public KingdomLevel getKingdomLevel() {
        return kingdomLevel;
    }

    public void setKingdomLevel(KingdomLevel level) {
        if (level != null) {
            this.kingdomLevel = level;
        }
    }

    public boolean isAtLeastLevel(KingdomLevel level) {
        // Compares tiers, so order comes from getTier rather than enum order; a null level counts
        // as met.
        return level == null || kingdomLevel.getTier() >= level.getTier();
    }

    /**
     * The first position registered for a type is kept: a second building of the same type returns
     * false, as does a null argument.
     */
    public boolean addBuilding(KingdomBuildingType type, BlockPos pos) {
        if (type == null || pos == null || buildings.containsKey(type)) {
            return false;
        }

        // Stored as an immutable copy.
        buildings.put(type, pos.immutable());
        return true;
    }

    /**
     * False when no position was stored for the type.
     */
    public boolean removeBuilding(KingdomBuildingType type) {
        return buildings.remove(type) != null;
    }

    public boolean hasBuilding(KingdomBuildingType type) {
        return buildings.containsKey(type);
    }

    /**
     * A copy in enum order.
     */
    public Set<KingdomBuildingType> getBuildings() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(buildings.keySet()));
    }

    public BlockPos getBuildingPosition(KingdomBuildingType type) {
        // Null when the type has no stored position.
        return buildings.get(type);
    }

    public int getBuildingCount() {
        return buildings.size();
    }

    public KingdomAiPersonality getAiPersonality() {
        return aiPersonality;
    }

    public void setAiPersonality(KingdomAiPersonality personality) {
        if (personality != null) {
            this.aiPersonality = personality;
        }
    }

    /**
     * Always the priority of the current decision.
     */
    public KingdomAiPriority getAiPriority() {
        return currentAiDecision.priority();
    }

    public KingdomDecision getCurrentAiDecision() {
        return currentAiDecision;
    }

    /**
     * Oldest first, at most 8 entries.
     */
    public List<KingdomDecision> getAiDecisionHistory() {
        return List.copyOf(aiDecisionHistory);
    }

    public int getAiDecisionCount() {
        // Counts recorded decisions, not history entries, so it can exceed 8.
        return aiDecisions.count;
    }

    public long getNextAiDecisionGameTime() {
        return aiDecisions.next;
    }

    public boolean isAiDecisionDue(long gameTime) {
        // Due once gameTime reaches the scheduled time; a time of 0 is due at once.
        return aiDecisions.isDue(gameTime);
    }

    public void scheduleAiDecision(long gameTime) {
        // Moves the next time without counting a cycle; a negative time is stored as 0.
        aiDecisions.schedule(gameTime);
    }

    /**
     * Makes the decision current, and with it its priority, and appends it to the history. A null
     * decision is ignored.
     */
    public void recordAiDecision(KingdomDecision decision, long nextGameTime) {
        if (decision == null) {
            return;
        }

        this.currentAiDecision = decision;
        appendHistory(aiDecisionHistory, decision);
        // Counts the cycle and sets the next due time in one step.
        aiDecisions.record(nextGameTime);
    }

    /**
     * Keeps the personality, which has its own command.
     */
    public void resetAiState() {
        this.currentAiDecision = KingdomDecision.initial();
        aiDecisionHistory.clear();
        // Next time 0 makes a new decision due on the next check.
        aiDecisions.next = 0L;
        aiDecisions.count = 0;
    }

    public KingdomReaction getCurrentReaction() {
        return currentReaction;
    }

    /**
     * Oldest first, at most 8 entries.
     */
    public List<KingdomReaction> getReactionHistory() {
        return List.copyOf(reactionHistory);
    }

    public int getReactionCount() {
        return reactions.count;
    }

    public long getNextReactionGameTime() {
        return reactions.next;
    }

    public boolean isReactionDue(long gameTime) {
        return reactions.isDue(gameTime);
    }

    public void scheduleReaction(long gameTime) {
        reactions.schedule(gameTime);
    }

    /**
     * Every evaluation is recorded, even one that changed nothing. A null reaction is ignored.
     */
    public void recordReaction(KingdomReaction reaction, long nextGameTime) {
        if (reaction == null) {
            return;
        }

        this.currentReaction = reaction;
        appendHistory(reactionHistory, reaction);
        reactions.record(nextGameTime);
    }

    public int repairReactionState() {
        // Returns the number of changes: entries dropped past 8, plus 1 if the count had to be
        // raised to the history size.
        return repairHistory(reactionHistory, reactions);
    }

    /**
     * UNASSIGNED for anyone without a stored role, including non-members.
     */
    public KingdomCitizenRole getCitizenRole(UUID citizenId) {
        return citizenRoles.getOrDefault(citizenId, KingdomCitizenRole.UNASSIGNED);
    }

    /**
     * A copy in assignment order.
     */
    public Map<UUID, KingdomCitizenRole> getCitizenRoles() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(citizenRoles));
    }

    public int getCitizenRoleCount(KingdomCitizenRole role) {
        // Counting UNASSIGNED gives 0, since that role is never stored.
        return count(citizenRoles.values(), stored -> stored == role);
    }

    /**
     * False for a non-member. A null or UNASSIGNED role removes the entry. Returns whether the
     * stored role changed.
     */
    public boolean setCitizenRole(UUID citizenId, KingdomCitizenRole role) {
        if (!villagers.contains(citizenId)) {
            return false;
        }

        if (role == null || role == KingdomCitizenRole.UNASSIGNED) {
            return citizenRoles.remove(citizenId) != null;
        }

        // put returns the previous role, null for a new entry, so storing the same role again
        // returns false.
        return citizenRoles.put(citizenId, role) != role;
    }

    /**
     * Replaces every role, skipping non-members and null or UNASSIGNED roles. Returns how many
     * citizens ended up with a different role, so a stable kingdom reports 0.
     */
    public int replaceCitizenRoles(Map<UUID, KingdomCitizenRole> roles) {
        // Copied before clearing so the changes can be counted against it.
        Map<UUID, KingdomCitizenRole> previous = new LinkedHashMap<>(citizenRoles);
        citizenRoles.clear();

        for (Map.Entry<UUID, KingdomCitizenRole> entry : roles.entrySet()) {
            // Goes through setCitizenRole, which drops non-members and null or UNASSIGNED roles.
            setCitizenRole(entry.getKey(), entry.getValue());
        }

        // Union of old and new ids, less those whose role matches before and after; a removed role
        // compares against null and counts. Example: old {A: X, B: Y} and new {A: X, C: Z} leave
        // {B, C}, so 2.
        Set<UUID> ids = new HashSet<>(previous.keySet());
        ids.addAll(citizenRoles.keySet());
        ids.removeIf(citizenId -> previous.get(citizenId) == citizenRoles.get(citizenId));
        return ids.size();
    }

    public long getNextCitizenAssignmentGameTime() {
        return citizenAssignments.next;
    }

    public int getCitizenAssignmentCount() {
        return citizenAssignments.count;
    }

    public boolean isCitizenAssignmentDue(long gameTime) {
        return citizenAssignments.isDue(gameTime);
    }

    public void scheduleCitizenAssignment(long gameTime) {
        citizenAssignments.schedule(gameTime);
    }

    public void recordCitizenAssignmentCycle(long nextGameTime) {
        // Counts the assignment pass and sets its next due time.
        citizenAssignments.record(nextGameTime);
    }

    public List<KingdomConstructionProject> getConstructionProjects() {
        return List.copyOf(constructionProjects);
    }

    /**
     * False for null, a project id already stored, or a full list of 32 projects.
     */
    public boolean addConstructionProject(KingdomConstructionProject project) {
        return addNew(constructionProjects, project, KingdomConstructionProject::getId,
                MAX_CONSTRUCTION_PROJECTS);
    }

    /**
     * The first ACTIVE project. A BLOCKED project is not active.
     */
    public KingdomConstructionProject getActiveConstructionProject() {
        return first(constructionProjects,
                project -> project.getStatus() == KingdomConstructionStatus.ACTIVE);
    }

    /**
     * The QUEUED project with the highest priority; ties go to the older project, then to list
     * order.
     */
    public KingdomConstructionProject getNextQueuedConstructionProject() {
        KingdomConstructionProject best = null;

        for (KingdomConstructionProject project : constructionProjects) {
            if (project.getStatus() != KingdomConstructionStatus.QUEUED) {
                continue;
            }

            // Example: queued projects with priority 3 created at 100, priority 5 at 200 and
            // priority 5 at 150 yield the third, as 5 beats 3 and the tie goes to 150 < 200. Equal
            // priority and time keep the earlier listed project.
            if (best == null || project.getPriority() > best.getPriority()
                    || (project.getPriority() == best.getPriority()
                    && project.getCreatedGameTime() < best.getCreatedGameTime())) {
                best = project;
            }
        }

        return best;
    }

    /**
     * Starts the next queued project unless one is already active. Returns the started project,
     * or null when none started.
     */
    public KingdomConstructionProject startNextConstructionProject(long gameTime) {
        // Refusing while one is active means this method never starts a second ACTIVE project.
        if (getActiveConstructionProject() != null) {
            return null;
        }

        KingdomConstructionProject next = getNextQueuedConstructionProject();

        if (next != null) {
            next.setStatus(KingdomConstructionStatus.ACTIVE, gameTime, "Construction started.");
        }

        return next;
    }

    public boolean hasUnfinishedConstructionProject(KingdomConstructionProjectType type) {
        // Finished projects do not count, whatever their type.
        return first(constructionProjects,
                project -> project.getType() == type && !project.isFinished()) != null;
    }

    public int getOpenConstructionProjectCount() {
        return count(constructionProjects, KingdomConstructionProject::isOpen);
    }

    /**
     * Returns how many finished projects were removed.
     */
    public int clearFinishedConstructionProjects() {
        int before = constructionProjects.size();
        constructionProjects.removeIf(KingdomConstructionProject::isFinished);
        return before - constructionProjects.size();
    }

    public long getNextConstructionPlanningGameTime() {
        return constructionPlanning.next;
    }

    public int getConstructionPlanningCount() {
        return constructionPlanning.count;
    }

    public boolean isConstructionPlanningDue(long gameTime) {
        return constructionPlanning.isDue(gameTime);
    }

    public void scheduleConstructionPlanning(long gameTime) {
        constructionPlanning.schedule(gameTime);
    }

    public void recordConstructionPlanningCycle(long nextGameTime) {
        // Counts the planning pass and sets its next due time.
        constructionPlanning.record(nextGameTime);
    }

    /**
     * Also requeues every ACTIVE project after the first, so one project is built at a time.
     */
    public int repairConstructionState() {
        // Every project passes the validity test, so dedupe only drops repeated ids after the
        // first; trim then removes the first finished projects, or else the last listed ones,
        // while more than 32 remain.
        int repairs = dedupe(constructionProjects, KingdomConstructionProject::getId,
                project -> true)
                + trim(constructionProjects, MAX_CONSTRUCTION_PROJECTS,
                        KingdomConstructionProject::isFinished);
        // Taken after trimming, so the project kept active is the first ACTIVE one still listed.
        KingdomConstructionProject active = getActiveConstructionProject();

        for (KingdomConstructionProject project : constructionProjects) {
            // Each project's own repair count is added as well.
            repairs += project.repairBuildState();

            if (project != active && project.getStatus() == KingdomConstructionStatus.ACTIVE) {
                // Keeps the project's last update time, as this method has no current game time.
                project.setStatus(KingdomConstructionStatus.QUEUED,
                        project.getLastUpdatedGameTime(),
                        "Queued again because another project is active.");
                repairs++;
            }
        }

        return repairs;
    }

    public List<KingdomRoadRoute> getRoadRoutes() {
        return List.copyOf(roadRoutes);
    }

    /**
     * False for null, a route id already stored, or a full list of 24 routes.
     */
    public boolean addRoadRoute(KingdomRoadRoute route) {
        return addNew(roadRoutes, route, KingdomRoadRoute::getId, MAX_ROAD_ROUTES);
    }

    public KingdomRoadRoute getActiveRoadRoute() {
        // startNextRoadRoute starts a route only while this returns null, and repairRoadState
        // requeues any BUILDING route after this one.
        return first(roadRoutes, route -> route.getStatus() == KingdomRoadStatus.BUILDING);
    }

    /**
     * Routes are built in the order they were planned.
     */
    public KingdomRoadRoute getNextPlannedRoadRoute() {
        return first(roadRoutes, route -> route.getStatus() == KingdomRoadStatus.PLANNED);
    }

    /**
     * Starts the next planned route unless one is already being built. Returns the started route,
     * or null when none started.
     */
    public KingdomRoadRoute startNextRoadRoute(long gameTime) {
        if (getActiveRoadRoute() != null) {
            return null;
        }

        KingdomRoadRoute next = getNextPlannedRoadRoute();

        if (next != null) {
            next.setStatus(KingdomRoadStatus.BUILDING, gameTime, "Road construction started.");
        }

        return next;
    }

    public int getOpenRoadRouteCount() {
        return count(roadRoutes, KingdomRoadRoute::isOpen);
    }

    /**
     * Returns how many finished routes were removed.
     */
    public int clearFinishedRoadRoutes() {
        int before = roadRoutes.size();
        roadRoutes.removeIf(KingdomRoadRoute::isFinished);
        return before - roadRoutes.size();
    }

    /**
     * Whether a route that is not cancelled ends or starts in the destination's column. Heights
     * are compared loosely because the planner resolves them again from the surface.
     */
    public boolean hasRoadConnectionTo(BlockPos destination) {
        // A null destination has no connection. Start and end count alike, and a route in any
        // state but CANCELLED matches, planned and finished ones included.
        return destination != null && first(roadRoutes,
                route -> route.getStatus() != KingdomRoadStatus.CANCELLED
                        && (sameColumn(route.getEnd(), destination)
                        || sameColumn(route.getStart(), destination))) != null;
    }

    public long getNextRoadWorkGameTime() {
        return roadWork.next;
    }

    public int getRoadPlanningCount() {
        // Counts cycles recorded through recordRoadPlanningCycle; scheduleRoadWork alone does not
        // add to it.
        return roadWork.count;
    }

    public boolean isRoadWorkDue(long gameTime) {
        return roadWork.isDue(gameTime);
    }

    public void scheduleRoadWork(long gameTime) {
        roadWork.schedule(gameTime);
    }

    /**
     * Planning shares the road-work time: the next work is due one interval after planning.
     */
    public void recordRoadPlanningCycle(long nextGameTime) {
        roadWork.record(nextGameTime);
    }

    /**
     * Also returns every BUILDING route after the first to PLANNED.
     */
    public int repairRoadState() {
        // Same steps as repairConstructionState: repeated ids go first, then finished routes, or
        // else the last listed ones, while more than 24 remain.
        int repairs = dedupe(roadRoutes, KingdomRoadRoute::getId, route -> true)
                + trim(roadRoutes, MAX_ROAD_ROUTES, KingdomRoadRoute::isFinished);
        // The first BUILDING route stays; the loop returns any later one to PLANNED with its last
        // update time.
        KingdomRoadRoute active = getActiveRoadRoute();

        for (KingdomRoadRoute route : roadRoutes) {
            if (route != active && route.getStatus() == KingdomRoadStatus.BUILDING) {
                route.setStatus(KingdomRoadStatus.PLANNED, route.getLastUpdatedGameTime(),
                        "Queued again because another road is being built.");
                repairs++;
            }
        }

        return repairs;
    }

    public List<KingdomTradeRoute> getTradeRoutes() {
        return List.copyOf(tradeRoutes);
    }

    public KingdomTradeRoute findTradeRoute(UUID routeId) {
        // Null for a null or unknown id.
        return findByKey(tradeRoutes, routeId, KingdomTradeRoute::getId);
    }

    /**
     * Replaces the route with the same id, or adds it while fewer than 32 are stored. False for
     * null and for a route this kingdom is not part of.
     */
    public boolean putTradeRoute(KingdomTradeRoute route) {
        // The route is checked for null before isOwnTradeRoute and putByKey apply to it.
        return route != null && isOwnTradeRoute(route)
                && putByKey(tradeRoutes, route, KingdomTradeRoute::getId, MAX_TRADE_ROUTES);
    }

    public boolean removeTradeRoute(UUID routeId) {
        // Removes every route with that id and returns whether any matched.
        return removeByKey(tradeRoutes, routeId, KingdomTradeRoute::getId);
    }

    public int getActiveTradeRouteCount() {
        return count(tradeRoutes, route -> route.getStatus() == KingdomTradeRouteStatus.ACTIVE);
    }

    /**
     * Feeds the lifetime totals, which resetResourceState does not clear.
     */
    public void recordResourceImport(KingdomResourceType type, int amount) {
        addTotal(tradeImports, type, amount);
    }

    public void recordResourceExport(KingdomResourceType type, int amount) {
        addTotal(tradeExports, type, amount);
    }

    public long getTotalResourceImports(KingdomResourceType type) {
        return tradeImports.getOrDefault(type, 0L);
    }

    public long getTotalResourceExports(KingdomResourceType type) {
        return tradeExports.getOrDefault(type, 0L);
    }

    public long getNextTradeReviewGameTime() {
        return tradeReviews.next;
    }

    public int getTradeReviewCount() {
        return tradeReviews.count;
    }

    public boolean isTradeReviewDue(long gameTime) {
        return tradeReviews.isDue(gameTime);
    }

    public void recordTradeReview(long nextGameTime) {
        // Trade reviews have no separate schedule method; this call both counts the review and
        // sets the next time.
        tradeReviews.record(nextGameTime);
    }

    /**
     * Mirroring the routes on the partner's side is left to KingdomTradeManager.
     */
    public int repairTradeState() {
        // Drops routes that do not involve this kingdom or join a kingdom with itself, and later
        // repeats of an id; past 32, cancelled routes go first; each route's own repair count is
        // then added.
        return dedupe(tradeRoutes, KingdomTradeRoute::getId, this::isOwnTradeRoute)
                + trim(tradeRoutes, MAX_TRADE_ROUTES,
                        route -> route.getStatus() == KingdomTradeRouteStatus.CANCELLED)
                + sum(tradeRoutes, KingdomTradeRoute::repairState);
    }

    public List<KingdomDiplomaticRelation> getDiplomaticRelations() {
        return List.copyOf(diplomaticRelations);
    }

    public KingdomDiplomaticRelation findDiplomaticRelation(UUID opponentId) {
        return findByKey(diplomaticRelations, opponentId,
                KingdomDiplomaticRelation::getOpponentKingdomId);
    }

    /**
     * Stores the relation itself, replacing one with the same opponent. False for null, for a
     * relation with this kingdom, or for a new opponent once 64 are stored.
     */
    public boolean putDiplomaticRelation(KingdomDiplomaticRelation relation) {
        // A relation with this kingdom itself is refused before the lookup.
        return relation != null && !id.equals(relation.getOpponentKingdomId())
                && putByKey(diplomaticRelations, relation,
                        KingdomDiplomaticRelation::getOpponentKingdomId, MAX_DIPLOMATIC_RELATIONS);
    }

    public boolean removeDiplomaticRelation(UUID opponentId) {
        return removeByKey(diplomaticRelations, opponentId,
                KingdomDiplomaticRelation::getOpponentKingdomId);
    }

    public int getPendingDiplomaticProposalCount() {
        // Sums, over all relations, the proposals each still has pending.
        return sum(diplomaticRelations,
                relation -> count(relation.getProposals(), KingdomDiplomaticProposal::isPending));
    }

    public long getNextDiplomacyReviewGameTime() {
        return diplomacyReviews.next;
    }

    public int getDiplomacyReviewCount() {
        return diplomacyReviews.count;
    }

    public boolean isDiplomacyReviewDue(long gameTime) {
        return diplomacyReviews.isDue(gameTime);
    }

    public void scheduleDiplomacyReview(long gameTime) {
        diplomacyReviews.schedule(gameTime);
    }

    public void recordDiplomacyReviewCycle(long nextGameTime) {
        diplomacyReviews.record(nextGameTime);
    }

    public int repairDiplomaticState() {
        // Drops relations with this kingdom itself and repeated opponents. The trim test matches
        // nothing, so past 64 the last listed relations are removed. Each relation is then
        // repaired with this kingdom's id.
        return dedupe(diplomaticRelations, KingdomDiplomaticRelation::getOpponentKingdomId,
                        relation -> !id.equals(relation.getOpponentKingdomId()))
                + trim(diplomaticRelations, MAX_DIPLOMATIC_RELATIONS, relation -> false)
                + sum(diplomaticRelations, relation -> relation.repairState(id));
    }

    public List<KingdomConflictRecord> getConflictRecords() {
        return List.copyOf(conflictRecords);
    }

    public KingdomConflictRecord findConflictRecord(UUID opponentId) {
        return findByKey(conflictRecords, opponentId, KingdomConflictRecord::getOpponentKingdomId);
    }

    /**
     * Replaces the record with the same opponent. False for null, for a record against this
     * kingdom, or for a new opponent once 32 are stored.
     */
    public boolean putConflictRecord(KingdomConflictRecord record) {
        // A record against this kingdom itself is refused before the lookup.
        return record != null && !id.equals(record.getOpponentKingdomId())
                && putByKey(conflictRecords, record, KingdomConflictRecord::getOpponentKingdomId,
                        MAX_CONFLICT_RECORDS);
    }

    public boolean removeConflictRecord(UUID opponentId) {
        return removeByKey(conflictRecords, opponentId,
                KingdomConflictRecord::getOpponentKingdomId);
    }

    /**
     * A truce does not count as war.
     */
    public boolean isAtWarWith(UUID opponentId) {
        KingdomConflictRecord record = findConflictRecord(opponentId);
        // No record means no war.
        return record != null && record.isActiveWar();
    }

    /**
     * Active wars only; truces are not counted.
     */
    public int getActiveConflictCount() {
        return count(conflictRecords, KingdomConflictRecord::isActiveWar);
    }

    public long getNextConflictReviewGameTime() {
        return conflictReviews.next;
    }

    public int getConflictReviewCount() {
        return conflictReviews.count;
    }

    public boolean isConflictReviewDue(long gameTime) {
        return conflictReviews.isDue(gameTime);
    }

    public void scheduleConflictReview(long gameTime) {
        conflictReviews.schedule(gameTime);
    }

    public void recordConflictReviewCycle(long nextGameTime) {
        conflictReviews.record(nextGameTime);
    }

    public int repairConflictState() {
        // Drops records against this kingdom itself and repeated opponents; past 32, records that
        // are not active wars, truces included, go before the last listed wars.
        return dedupe(conflictRecords, KingdomConflictRecord::getOpponentKingdomId,
                        record -> !id.equals(record.getOpponentKingdomId()))
                + trim(conflictRecords, MAX_CONFLICT_RECORDS, record -> !record.isActiveWar())
                + sum(conflictRecords, KingdomConflictRecord::repairState);
    }

    public List<KingdomCampaign> getCampaignRecords() {
        return List.copyOf(campaignRecords);
    }

    /**
     * Records are keyed by the opponent, whichever side this kingdom is on.
     */
    public KingdomCampaign findCampaignRecord(UUID opponentId) {
        return findByKey(campaignRecords, opponentId, campaign -> campaign.opponentFor(id));
    }

    /**
     * Replaces the record against the same opponent, so a new campaign supersedes a finished one.
     * False for null, for a campaign this kingdom is not part of, or for a new opponent once 24
     * are stored.
     */
    public boolean putCampaignRecord(KingdomCampaign campaign) {
        // involves is checked before opponentFor is used as the key.
        return campaign != null && campaign.involves(id)
                && putByKey(campaignRecords, campaign, record -> record.opponentFor(id),
                        MAX_CAMPAIGN_RECORDS);
    }

    public boolean removeCampaignRecord(UUID opponentId) {
        // Removes every record against that opponent.
        return removeByKey(campaignRecords, opponentId, campaign -> campaign.opponentFor(id));
    }

    /**
     * Counts active campaigns on either side of the war.
     */
    public int getActiveCampaignCount() {
        return count(campaignRecords, KingdomCampaign::isActive);
    }

    public long getNextCampaignReviewGameTime() {
        return campaignReviews.next;
    }

    public int getCampaignReviewCount() {
        return campaignReviews.count;
    }

    public boolean isCampaignReviewDue(long gameTime) {
        return campaignReviews.isDue(gameTime);
    }

    public void scheduleCampaignReview(long gameTime) {
        campaignReviews.schedule(gameTime);
    }

    public void recordCampaignReviewCycle(long nextGameTime) {
        campaignReviews.record(nextGameTime);
    }

    /**
     * Of several records against one opponent, keeps the active one, otherwise the latest
     * updated.
     */
    public int repairCampaignState() {
        Map<UUID, KingdomCampaign> kept = new LinkedHashMap<>();

        for (KingdomCampaign campaign : campaignRecords) {
            if (campaign.involves(id)) {
                // Merged per opponent in first-seen order. An active record beats an inactive one;
                // otherwise the later update wins and equal times keep the earlier record.
                // Example: ended records updated at 500 and then at 400 keep the first.
                kept.merge(campaign.opponentFor(id), campaign, (first, second) ->
                        first.isActive() != second.isActive()
                                ? (first.isActive() ? first : second)
                                : second.getLastUpdatedGameTime() > first.getLastUpdatedGameTime()
                                ? second : first);
            }
        }

        // Counts both records not involving this kingdom and merged duplicates.
        int repairs = campaignRecords.size() - kept.size();
        campaignRecords.clear();
        campaignRecords.addAll(kept.values());
        // Past 24, inactive records are dropped before the last listed active ones; each remaining
        // record then adds its own repair count.
        return repairs
                + trim(campaignRecords, MAX_CAMPAIGN_RECORDS, campaign -> !campaign.isActive())
                + sum(campaignRecords, KingdomCampaign::repairState);
    }

    /**
     * 0 for a null type.
     */
    public int getResourceAmount(KingdomResourceType type) {
        return type == null ? 0 : stockpile.getOrDefault(type, 0);
    }

    /**
     * Stores the amount within 0 to 1,000,000. Storage capacity is left to the callers.
     */
    public void setResourceAmount(KingdomResourceType type, int amount) {
        if (type != null) {
            // Example: -5 stores 0 and 2,000,000 stores 1,000,000.
            stockpile.put(type, clamp(amount, 0, MAX_RESOURCE_AMOUNT));
        }
    }

    /**
     * Returns the amount actually added, which the 1,000,000 cap may make smaller than asked.
     */
    public int addResourceAmount(KingdomResourceType type, int amount) {
        if (type == null || amount <= 0) {
            return 0;
        }

        int current = getResourceAmount(type);
        // Example: 999,990 in stock and 50 asked adds 10 and returns 10.
        int added = Math.min(amount, MAX_RESOURCE_AMOUNT - current);
        stockpile.put(type, current + added);
        return added;
    }

    /**
     * Removes as much as is in stock, up to the amount asked, and returns what was removed.
     */
    public int consumeResource(KingdomResourceType type, int amount) {
        if (type == null || amount <= 0) {
            return 0;
        }

        int current = getResourceAmount(type);
        // Example: 30 in stock and 50 asked removes 30, leaves 0 and returns 30.
        int consumed = Math.min(amount, current);
        stockpile.put(type, current - consumed);
        return consumed;
    }

    public int getLastResourceDelta(KingdomResourceType type) {
        // 0 for a type never set.
        return lastResourceDelta.getOrDefault(type, 0);
    }

    public void setLastResourceDelta(KingdomResourceType type, int delta) {
        if (type != null) {
            // Clamped to plus or minus 1,000,000; a null type is ignored.
            lastResourceDelta.put(type, clamp(delta, -MAX_RESOURCE_AMOUNT, MAX_RESOURCE_AMOUNT));
        }
    }

    public boolean hasFoodShortage() {
        return foodShortage;
    }

    public boolean hasConstructionMaterialShortage() {
        return constructionMaterialShortage;
    }

    public boolean hasMilitarySupplyShortage() {
        return militarySupplyShortage;
    }

    public void setResourceShortages(boolean food, boolean constructionMaterials,
                                     boolean militarySupplies) {
        this.foodShortage = food;
        this.constructionMaterialShortage = constructionMaterials;
        this.militarySupplyShortage = militarySupplies;
    }

    public long getNextResourceCycleGameTime() {
        return resourceCycles.next;
    }

    public int getResourceCycleCount() {
        return resourceCycles.count;
    }

    public boolean isResourceCycleDue(long gameTime) {
        return resourceCycles.isDue(gameTime);
    }

    public void scheduleResourceCycle(long gameTime) {
        resourceCycles.schedule(gameTime);
    }

    public void recordResourceCycle(long nextGameTime) {
        resourceCycles.record(nextGameTime);
    }

    /**
     * Restocks to the starting amounts for the current population and clears deltas and
     * shortages. The cycle schedule is kept.
     */
    public void resetResourceState() {
        for (KingdomResourceType type : KingdomResourceType.values()) {
            // Amounts follow current membership, so a reset on a larger kingdom yields larger
            // stocks.
            stockpile.put(type, startingResourceAmount(type));
            // Deltas return to 0 for every type.
            lastResourceDelta.put(type, 0);
        }

        setResourceShortages(false, false, false);
    }

    /**
     * Fills in missing types and brings amounts and deltas back into range. Amounts above the
     * storage capacity are left alone.
     */
    public int repairResourceState() {
        int repairs = 0;

        for (KingdomResourceType type : KingdomResourceType.values()) {
            // A missing entry is set to 0 and counted, as is a value outside the range, which is
            // clamped.
            repairs += clampEntry(stockpile, type, 0, MAX_RESOURCE_AMOUNT);
            repairs += clampEntry(lastResourceDelta, type, -MAX_RESOURCE_AMOUNT,
                    MAX_RESOURCE_AMOUNT);
        }

        return repairs;
    }

    public long getTreasury() {
        return treasury;
    }

    /**
     * Stores the amount within 0 to 1,000,000,000 and returns the stored value.
     */
    public long setTreasury(long amount) {
        this.treasury = clamp(amount, 0L, MAX_MONEY);
        return treasury;
    }

    /**
     * A negative delta debits. Returns the new treasury.
     */
    public long addTreasury(long delta) {
        // The delta is clamped before adding, so the sum stays far from long overflow. Example:
        // treasury 100 and delta -250 store 0.
        return setTreasury(treasury + clamp(delta, -MAX_MONEY, MAX_MONEY));
    }

    public long getPublicDebt() {
        return publicDebt;
    }

    /**
     * Stores the amount within 0 to 1,000,000,000 and returns the stored value.
     */
    public long setPublicDebt(long amount) {
        this.publicDebt = clamp(amount, 0L, MAX_MONEY);
        return publicDebt;
    }

    /**
     * A negative delta repays. Returns the new debt.
     */
    public long addPublicDebt(long delta) {
        // Same clamping as addTreasury; repaying more than is owed leaves 0.
        return setPublicDebt(publicDebt + clamp(delta, -MAX_MONEY, MAX_MONEY));
    }

    public int getProsperity() {
        return prosperity;
    }

    public void setProsperity(int prosperity) {
        this.prosperity = clamp(prosperity, 0, 100);
    }

    public int getPriceIndex() {
        return priceIndex;
    }

    public void setPriceIndex(int priceIndex) {
        // 100 is the default set by the field and by resetFiscalState.
        this.priceIndex = clamp(priceIndex, 25, 400);
    }

    public KingdomFiscalPolicy getFiscalPolicy() {
        return fiscalPolicy;
    }

    public void setFiscalPolicy(KingdomFiscalPolicy policy) {
        if (policy != null) {
            this.fiscalPolicy = policy;
        }
    }

    public KingdomEconomicCrisis getEconomicCrisis() {
        return economicCrisis;
    }

    /**
     * Null clears the crisis.
     */
    public void setEconomicCrisis(KingdomEconomicCrisis crisis) {
        this.economicCrisis = crisis == null ? KingdomEconomicCrisis.NONE : crisis;
    }

    public long getLastTaxRevenue() {
        return lastTaxRevenue;
    }

    public long getLastPublicExpenses() {
        return lastPublicExpenses;
    }

    public long getLastFiscalNet() {
        return lastFiscalNet;
    }

    /**
     * Records the cycle's figures only; the treasury and debt were already settled by the caller.
     */
    public void recordFiscalCycle(long revenue, long expenses, long nextGameTime) {
        // Negative revenue or expenses are stored as 0.
        this.lastTaxRevenue = clamp(revenue, 0L, MAX_MONEY);
        this.lastPublicExpenses = clamp(expenses, 0L, MAX_MONEY);
        // Computed from the clamped figures, so it stays within plus or minus 1,000,000,000.
        // Example: revenue 300 and expenses 450 give -150.
        this.lastFiscalNet = lastTaxRevenue - lastPublicExpenses;
        fiscalCycles.record(nextGameTime);
    }

    public long getNextFiscalCycleGameTime() {
        return fiscalCycles.next;
    }

    public int getFiscalCycleCount() {
        return fiscalCycles.count;
    }

    public boolean isFiscalCycleDue(long gameTime) {
        return fiscalCycles.isDue(gameTime);
    }

    public void scheduleFiscalCycle(long gameTime) {
        fiscalCycles.schedule(gameTime);
    }

    /**
     * Back to the state of a new kingdom of this population, with the next cycle due at once.
     */
    public void resetFiscalState() {
        this.fiscalPolicy = KingdomFiscalPolicy.BALANCED;
        this.economicCrisis = KingdomEconomicCrisis.NONE;
        // Follows the current membership, at least 250.
        this.treasury = startingTreasury();
        this.publicDebt = 0L;
        this.prosperity = 60;
        this.priceIndex = 100;
        this.lastTaxRevenue = 0L;
        this.lastPublicExpenses = 0L;
        this.lastFiscalNet = 0L;
        // Next time 0 makes a fiscal cycle due at once.
        fiscalCycles.next = 0L;
        fiscalCycles.count = 0;
    }

    /**
     * Brings every figure back into its range.
     */
    public int repairFiscalState() {
        // Each field that differs after clamping counts once; int fields widen to long for the
        // comparison.
        long[] before = {
                treasury, publicDebt, prosperity, priceIndex, lastTaxRevenue, lastPublicExpenses,
                lastFiscalNet
        };
        setTreasury(treasury);
        setPublicDebt(publicDebt);
        setProsperity(prosperity);
        setPriceIndex(priceIndex);
        this.lastTaxRevenue = clamp(lastTaxRevenue, 0L, MAX_MONEY);
        this.lastPublicExpenses = clamp(lastPublicExpenses, 0L, MAX_MONEY);
        this.lastFiscalNet = clamp(lastFiscalNet, -MAX_MONEY, MAX_MONEY);
        long[] after = {
                treasury, publicDebt, prosperity, priceIndex, lastTaxRevenue, lastPublicExpenses,
                lastFiscalNet
        };
        int repairs = 0;

        for (int i = 0; i < before.length; i++) {
            repairs += before[i] == after[i] ? 0 : 1;
        }

        return repairs;
    }

    /**
     * The same formula as the migrator's version 12: a floor per type or an estimate from the
     * villagers (soldiers for iron and weapons), whichever is larger.
     */
    private int startingResourceAmount(KingdomResourceType type) {
        int population = villagers.size();
        int soldierCount = soldiers.size();
        // No default branch, so this switch expression must name every resource type and a new
        // type will not compile until a case is added. Example with 10 villagers and 2 soldiers:
        // food 128, wood 72, stone 54, iron 12, tools 6, weapons 5.
        int estimate = switch (type) {
            case FOOD -> population * 8 + 48;
            case WOOD -> population * 4 + 32;
            case STONE -> population * 3 + 24;
            case IRON -> soldierCount * 2 + 8;
            case TOOLS -> population / 4 + 4;
            case WEAPONS -> soldierCount + 3;
            case MEDICINE -> population / 5 + 4;
            case LUXURIES -> population / 6 + 2;
        };
        return Math.max(type.getStartingAmount(), estimate);
    }

    /**
     * The migrator's version 14 formula: 25 per villager, at least 250.
     */
    private long startingTreasury() {
        // Example: 8 villagers give max(250, 200) = 250; 20 give 500.
        return Math.max(250L, villagers.size() * 25L);
    }

    private boolean isOwnTradeRoute(KingdomTradeRoute route) {
        // A route must involve this kingdom and join two different kingdoms.
        return route.involves(id)
                && !route.getExporterKingdomId().equals(route.getImporterKingdomId());
    }

    private static boolean sameColumn(BlockPos first, BlockPos second) {
        // Y is ignored.
        return first.getX() == second.getX() && first.getZ() == second.getZ();
    }

    /**
     * Totals saturate instead of overflowing. A null type or an amount of 0 or less is ignored.
     */
    private static void addTotal(Map<KingdomResourceType, Long> totals, KingdomResourceType type,
                                 int amount) {
        if (type != null && amount > 0) {
            long current = totals.getOrDefault(type, 0L);
            // Compared before adding, so the total stops at Long.MAX_VALUE instead of wrapping
            // negative.
            totals.put(type, current > Long.MAX_VALUE - amount ? Long.MAX_VALUE : current + amount);
        }
    }

    /**
     * Appends an entry and drops the oldest beyond the history limit.
     */
    private static <T> void appendHistory(List<T> history, T entry) {
        history.add(entry);
        // No schedule is passed, so only the length is capped; the caller's record call counts the
        // cycle.
        repairHistory(history, null);
    }

    /**
     * Drops the oldest entries beyond the limit and keeps the count at least the history size.
     * Returns the number of fixes.
     */
    private static int repairHistory(List<?> history, Schedule schedule) {
        int repairs = 0;

        while (history.size() > HISTORY_LIMIT) {
            history.remove(0);
            repairs++;
        }

        // Example: 10 entries with count 3 drop the two oldest and raise the count to 8, returning
        // 3.
        if (schedule != null && schedule.count < history.size()) {
            schedule.count = history.size();
            repairs++;
        }

        return repairs;
    }

    /**
     * Searches in list order; null when nothing matches.
     */
    private static <T> T first(List<T> list, Predicate<T> test) {
        for (T value : list) {
            if (test.test(value)) {
                return value;
            }
        }

        return null;
    }

    private static <T> int count(Iterable<T> values, Predicate<T> test) {
        return sum(values, value -> test.test(value) ? 1 : 0);
    }

    private static <T> int sum(Iterable<T> values, ToIntFunction<T> amount) {
        int sum = 0;

        for (T value : values) {
            sum += amount.applyAsInt(value);
        }

        return sum;
    }

    private static <T> T findByKey(List<T> list, Object key, Function<T, ?> keyOf) {
        // A null key finds nothing instead of matching entries whose key is null.
        return key == null ? null : first(list, value -> key.equals(keyOf.apply(value)));
    }

    /**
     * False for null, a key already stored, or a full list.
     */
    private static <T> boolean addNew(List<T> list, T value, Function<T, ?> keyOf, int limit) {
        // The limit is checked first, so a full list refuses any value, whatever its key.
        if (value == null || list.size() >= limit
                || findByKey(list, keyOf.apply(value), keyOf) != null) {
            return false;
        }

        return list.add(value);
    }

    /**
     * Replaces the entry with the same key in place, otherwise adds it below the limit.
     */
    private static <T> boolean putByKey(List<T> list, T value, Function<T, ?> keyOf, int limit) {
        // keyOf is applied to value at once, so callers test value for null first.
        T existing = findByKey(list, keyOf.apply(value), keyOf);

        if (existing == null) {
            return addNew(list, value, keyOf, limit);
        }

        // Replacing in place keeps the entry's position in the list.
        list.set(list.indexOf(existing), value);
        return true;
    }

    private static <T> boolean removeByKey(List<T> list, Object key, Function<T, ?> keyOf) {
        // Removes every entry with the key, not just the first.
        return key != null && list.removeIf(value -> key.equals(keyOf.apply(value)));
    }

    /**
     * Removes invalid entries and later entries repeating a key; the first one seen is kept.
     * Returns how many were removed.
     */
    private static <T> int dedupe(List<T> list, Function<T, ?> keyOf, Predicate<T> valid) {
        Set<Object> seen = new HashSet<>();
        int before = list.size();
        // The || stops at an invalid entry before seen.add runs, so a dropped entry does not claim
        // its key and a later valid entry with that key is kept.
        list.removeIf(value -> !valid.test(value) || !seen.add(keyOf.apply(value)));
        return before - list.size();
    }

    /**
     * Removes entries beyond the limit, the oldest matching dropFirst before the newest others.
     */
    private static <T> int trim(List<T> list, int limit, Predicate<T> dropFirst) {
        int removed = 0;

        while (list.size() > limit) {
            // Example: limit 2 with [finished A, open B, open C] removes A; with no finished entry
            // the last, C, goes instead.
            T droppable = first(list, dropFirst);
            list.remove(droppable != null ? list.indexOf(droppable) : list.size() - 1);
            removed++;
        }

        return removed;
    }

    private static <K> int clampEntry(Map<K, Integer> map, K key, int minimum, int maximum) {
        Integer value = map.get(key);

        // An entry already in range is left alone and not counted.
        if (value != null && value == clamp(value, minimum, maximum)) {
            return 0;
        }

        // A missing entry becomes 0.
        map.put(key, value == null ? 0 : clamp(value, minimum, maximum));
        return 1;
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    private static long clamp(long value, long minimum, long maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Writes the early fields under their flat keys first, then each later subsystem beside its
     * schedule; load reads the same keys.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();

        tag.putUUID("Id", id);
        tag.putString("Name", name);

        tag.putInt("X", center.getX());
        tag.putInt("Y", center.getY());
        tag.putInt("Z", center.getZ());

        // The dimension is stored as its resource location text, which load parses back into a
        // key.
        tag.putString("Dimension", dimension.location().toString());

        ListTag villagerList = new ListTag();

        for (UUID villagerId : villagers) {
            // Ids are written as strings; load skips any that do not parse.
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

        // A flag plus the id; load needs both before it restores a ruler.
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
        // Later state, under the keys and tag types of the migrator's final schema.
        tag.putString("KingdomLevel", kingdomLevel.name());

        ListTag buildingList = new ListTag();

        for (Map.Entry<KingdomBuildingType, BlockPos> entry : buildings.entrySet()) {
            CompoundTag buildingTag = new CompoundTag();
            buildingTag.putString("Type", entry.getKey().name());
            // Always true when saving, since every stored building has a position; load skips
            // entries without it.
            buildingTag.putBoolean("HasPosition", true);
            buildingTag.putInt("X", entry.getValue().getX());
            buildingTag.putInt("Y", entry.getValue().getY());
            buildingTag.putInt("Z", entry.getValue().getZ());
            buildingList.add(buildingTag);
        }

        tag.put("DynamicBuildings", buildingList);

        tag.putString("AiPersonality", aiPersonality.name());
        tag.putString("AiPriority", getAiPriority().name());
        tag.put("CurrentAiDecision", currentAiDecision.save());
        tag.put("AiDecisionHistory", saveList(aiDecisionHistory, KingdomDecision::save));
        // Each schedule writes its time and count under the two keys given.
        aiDecisions.save(tag, "NextAiDecisionGameTime", "AiDecisionCount");

        ListTag roleList = new ListTag();

        for (Map.Entry<UUID, KingdomCitizenRole> entry : citizenRoles.entrySet()) {
            CompoundTag roleTag = new CompoundTag();
            roleTag.putUUID("Citizen", entry.getKey());
            roleTag.putString("Role", entry.getValue().name());
            roleList.add(roleTag);
        }

        tag.put("CitizenRoles", roleList);
        citizenAssignments.save(tag, "NextCitizenAssignmentGameTime", "CitizenAssignmentCount");

        tag.put("CurrentReaction", currentReaction.save());
        tag.put("ReactionHistory", saveList(reactionHistory, KingdomReaction::save));
        reactions.save(tag, "NextReactionGameTime", "ReactionCount");

        tag.put("ConstructionProjects",
                saveList(constructionProjects, KingdomConstructionProject::save));
        constructionPlanning.save(tag, "NextConstructionPlanningGameTime",
                "ConstructionPlanningCount");

        tag.put("RoadRoutes", saveList(roadRoutes, KingdomRoadRoute::save));
        roadWork.save(tag, "NextRoadWorkGameTime", "RoadPlanningCount");

        tag.put("ConflictRecords", saveList(conflictRecords, KingdomConflictRecord::save));
        conflictReviews.save(tag, "NextConflictReviewGameTime", "ConflictReviewCount");

        tag.put("DiplomaticRelations",
                saveList(diplomaticRelations, KingdomDiplomaticRelation::save));
        diplomacyReviews.save(tag, "NextDiplomacyReviewGameTime", "DiplomacyReviewCount");

        tag.put("CampaignRecords", saveList(campaignRecords, KingdomCampaign::save));
        campaignReviews.save(tag, "NextCampaignReviewGameTime", "CampaignReviewCount");

        // Every type has a stockpile entry, so the saved list is complete.
        tag.put("ResourceStockpile", saveAmounts(stockpile));
        tag.put("LastResourceDelta", saveAmounts(lastResourceDelta));
        resourceCycles.save(tag, "NextResourceCycleGameTime", "ResourceCycleCount");
        tag.putBoolean("FoodShortage", foodShortage);
        tag.putBoolean("ConstructionMaterialShortage", constructionMaterialShortage);
        tag.putBoolean("MilitarySupplyShortage", militarySupplyShortage);

        tag.put("TradeRoutes", saveList(tradeRoutes, KingdomTradeRoute::save));
        ListTag totalList = new ListTag();

        // Totals are written for every type, zeros included.
        for (KingdomResourceType type : KingdomResourceType.values()) {
            CompoundTag totalTag = new CompoundTag();
            totalTag.putString("Type", type.name());
            totalTag.putLong("Imports", getTotalResourceImports(type));
            totalTag.putLong("Exports", getTotalResourceExports(type));
            totalList.add(totalTag);
        }

        tag.put("TradeTotals", totalList);
        tradeReviews.save(tag, "NextTradeReviewGameTime", "TradeReviewCount");

        tag.putString("FiscalPolicy", fiscalPolicy.name());
        tag.putString("EconomicCrisis", economicCrisis.name());
        tag.putLong("Treasury", treasury);
        tag.putLong("PublicDebt", publicDebt);
        tag.putInt("Prosperity", prosperity);
        tag.putInt("PriceIndex", priceIndex);
        tag.putLong("LastTaxRevenue", lastTaxRevenue);
        tag.putLong("LastPublicExpenses", lastPublicExpenses);
        tag.putLong("LastFiscalNet", lastFiscalNet);
        fiscalCycles.save(tag, "NextFiscalCycleGameTime", "FiscalCycleCount");

        return tag;
    }

    public static Kingdom load(CompoundTag tag) {
        UUID id = tag.getUUID("Id");
        // Missing numeric, string and boolean keys read as 0, empty text and false.
        String name = tag.getString("Name");

        BlockPos center = new BlockPos(
                tag.getInt("X"),
                tag.getInt("Y"),
                tag.getInt("Z")
        );

        ResourceLocation dimensionLocation = ResourceLocation.parse(tag.getString("Dimension"));
        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, dimensionLocation);

        // Built through the constructor, so anything not read below keeps its default; fields are
        // then assigned directly and the repair calls bring them into range.
        Kingdom kingdom = new Kingdom(id, name, center, dimension);

        // Entries that do not parse as UUIDs are skipped.
        ListTag villagerList = tag.getList("Villagers", Tag.TAG_STRING);

        for (int i = 0; i < villagerList.size(); i++) {
            try {
                // UUID.fromString throws IllegalArgumentException on text that is not a UUID,
                // which the catch turns into a skip.
                UUID villagerId = UUID.fromString(villagerList.getString(i));
                // Added straight to the set, so duplicates in the list collapse.
                kingdom.villagers.add(villagerId);
            } catch (IllegalArgumentException ignored) {
            }
        }

        ListTag soldierList = tag.getList("Soldiers", Tag.TAG_STRING);

        for (int i = 0; i < soldierList.size(); i++) {
            try {
                UUID soldierId = UUID.fromString(soldierList.getString(i));

                // Soldiers must be members, which is why villagers are read first.
                if (kingdom.villagers.contains(soldierId)) {
                    kingdom.soldiers.add(soldierId);
                }
            } catch (IllegalArgumentException ignored) {
            }
        }

        ListTag killList = tag.getList("SoldierKills", Tag.TAG_COMPOUND);

        for (int i = 0; i < killList.size(); i++) {
            CompoundTag killTag = killList.getCompound(i);

            if (killTag.hasUUID("Soldier")) {
                UUID soldierId = killTag.getUUID("Soldier");

                // Counts are restored only for kept soldiers, with negatives raised to 0.
                if (kingdom.soldiers.contains(soldierId)) {
                    kingdom.soldierKills.put(
                            soldierId,
                            Math.max(0, killTag.getInt("Kills"))
                    );
                }
            }
        }

        // Soldiers without a saved count get 0, so each soldier has an entry.
        for (UUID soldierId : kingdom.soldiers) {
            kingdom.soldierKills.putIfAbsent(soldierId, 0);
        }

        // Both the flag and the id are needed.
        if (tag.getBoolean("HasKing") && tag.hasUUID("KingId")) {
            kingdom.kingId = tag.getUUID("KingId");

            kingdom.kingName = tag.getString("KingName");
        }

        if (tag.getBoolean("HasGeneral") && tag.hasUUID("GeneralId")) {
            kingdom.generalId = tag.getUUID("GeneralId");

            kingdom.generalName = tag.getString("GeneralName");
        }

        // Read after the king so that a saved player ruler clears any saved king, as
        // setPlayerRuler does.
        if (tag.getBoolean("HasPlayerRuler") && tag.hasUUID("PlayerRulerId")) {
            kingdom.playerRulerId = tag.getUUID("PlayerRulerId");

            kingdom.playerRulerName = tag.getString("PlayerRulerName");

            kingdom.kingId = null;
            kingdom.kingName = "";
        }

        kingdom.wallsBuilt = tag.getBoolean("WallsBuilt");
        kingdom.keepBuilt = tag.getBoolean("KeepBuilt");
        kingdom.roadsBuilt = tag.getBoolean("RoadsBuilt");

        // Missing coordinates read as 0.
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

        // Later state. Missing keys keep the constructor's defaults, except that the stockpile and
        // treasury follow the loaded population. Entries that do not load are skipped, and the
        // repair calls drop duplicates and entries past the limits and bring values into range.
        try {
            kingdom.kingdomLevel = KingdomLevel.valueOf(tag.getString("KingdomLevel"));
        } catch (IllegalArgumentException ignored) {
            // A missing or unknown level stays VILLAGE.
        }

        ListTag buildingList = tag.getList("DynamicBuildings", Tag.TAG_COMPOUND);

        for (int i = 0; i < buildingList.size(); i++) {
            CompoundTag buildingTag = buildingList.getCompound(i);

            // Entries without a position are skipped, and the first entry of each type wins.
            if (buildingTag.getBoolean("HasPosition")) {
                // addBuilding refuses a null type, so nothing is added when fromName yields null.
                kingdom.addBuilding(
                        KingdomBuildingType.fromName(buildingTag.getString("Type")),
                        new BlockPos(
                                buildingTag.getInt("X"),
                                buildingTag.getInt("Y"),
                                buildingTag.getInt("Z")
                        )
                );
            }
        }

        kingdom.aiPersonality = KingdomAiPersonality.fromName(tag.getString("AiPersonality"), id);

        if (tag.contains("CurrentAiDecision", Tag.TAG_COMPOUND)) {
            kingdom.currentAiDecision = KingdomDecision.load(tag.getCompound("CurrentAiDecision"));
        }

        // AiPriority is not read: the priority always follows the current decision.
        loadList(tag, "AiDecisionHistory", KingdomDecision::load, kingdom.aiDecisionHistory);
        // The count is loaded before repairHistory, which raises it to the history size when
        // lower.
        kingdom.aiDecisions.load(tag, "NextAiDecisionGameTime", "AiDecisionCount");
        repairHistory(kingdom.aiDecisionHistory, kingdom.aiDecisions);

        // Roles of non-members and UNASSIGNED roles are dropped by setCitizenRole.
        ListTag roleList = tag.getList("CitizenRoles", Tag.TAG_COMPOUND);

        for (int i = 0; i < roleList.size(); i++) {
            CompoundTag roleTag = roleList.getCompound(i);

            if (roleTag.hasUUID("Citizen")) {
                // setCitizenRole checks membership, so this relies on the villagers loaded above.
                kingdom.setCitizenRole(
                        roleTag.getUUID("Citizen"),
                        KingdomCitizenRole.fromName(roleTag.getString("Role"))
                );
            }
        }

        kingdom.citizenAssignments.load(tag, "NextCitizenAssignmentGameTime",
                "CitizenAssignmentCount");

        if (tag.contains("CurrentReaction", Tag.TAG_COMPOUND)) {
            kingdom.currentReaction = KingdomReaction.load(tag.getCompound("CurrentReaction"));
        }

        loadList(tag, "ReactionHistory", KingdomReaction::load, kingdom.reactionHistory);
        kingdom.reactions.load(tag, "NextReactionGameTime", "ReactionCount");
        // Same repair as the AI history, through the public method.
        kingdom.repairReactionState();

        loadList(tag, "ConstructionProjects", KingdomConstructionProject::load,
                kingdom.constructionProjects);
        kingdom.constructionPlanning.load(tag, "NextConstructionPlanningGameTime",
                "ConstructionPlanningCount");
        // Repaired only after both the list and its schedule are read.
        kingdom.repairConstructionState();

        loadList(tag, "RoadRoutes", KingdomRoadRoute::load, kingdom.roadRoutes);
        kingdom.roadWork.load(tag, "NextRoadWorkGameTime", "RoadPlanningCount");
        kingdom.repairRoadState();

        loadList(tag, "ConflictRecords", KingdomConflictRecord::load, kingdom.conflictRecords);
        kingdom.conflictReviews.load(tag, "NextConflictReviewGameTime", "ConflictReviewCount");
        kingdom.repairConflictState();

        loadList(tag, "DiplomaticRelations", KingdomDiplomaticRelation::load,
                kingdom.diplomaticRelations);
        kingdom.diplomacyReviews.load(tag, "NextDiplomacyReviewGameTime", "DiplomacyReviewCount");
        kingdom.repairDiplomaticState();

        loadList(tag, "CampaignRecords", KingdomCampaign::load, kingdom.campaignRecords);
        kingdom.campaignReviews.load(tag, "NextCampaignReviewGameTime", "CampaignReviewCount");
        kingdom.repairCampaignState();

        // A saved stockpile lists every type; a type it lacks is 0.
        if (tag.contains("ResourceStockpile", Tag.TAG_LIST)) {
            // Clearing drops the constructor's floor amounts, which repairResourceState would
            // otherwise keep for types the saved list lacks.
            kingdom.stockpile.clear();
            loadAmounts(tag.getList("ResourceStockpile", Tag.TAG_COMPOUND), kingdom.stockpile);
        } else {
            // No saved stockpile: restock from the loaded members, which the constructor could not
            // see.
            kingdom.resetResourceState();
        }

        // Loaded over the zeros set by the constructor.
        loadAmounts(tag.getList("LastResourceDelta", Tag.TAG_COMPOUND), kingdom.lastResourceDelta);
        kingdom.resourceCycles.load(tag, "NextResourceCycleGameTime", "ResourceCycleCount");
        kingdom.setResourceShortages(
                tag.getBoolean("FoodShortage"),
                tag.getBoolean("ConstructionMaterialShortage"),
                tag.getBoolean("MilitarySupplyShortage")
        );
        // Clamps amounts and deltas and fills missing types with 0.
        kingdom.repairResourceState();

        loadList(tag, "TradeRoutes", KingdomTradeRoute::load, kingdom.tradeRoutes);
        ListTag totalList = tag.getList("TradeTotals", Tag.TAG_COMPOUND);

        for (int i = 0; i < totalList.size(); i++) {
            CompoundTag totalTag = totalList.getCompound(i);
            KingdomResourceType type = KingdomResourceType.fromName(totalTag.getString("Type"));

            // Unknown type names are skipped and negative totals raised to 0.
            if (type != null) {
                kingdom.tradeImports.put(type, Math.max(0L, totalTag.getLong("Imports")));
                kingdom.tradeExports.put(type, Math.max(0L, totalTag.getLong("Exports")));
            }
        }

        kingdom.tradeReviews.load(tag, "NextTradeReviewGameTime", "TradeReviewCount");
        kingdom.repairTradeState();

        // setFiscalPolicy ignores null, so BALANCED stays if fromName yields null.
        kingdom.setFiscalPolicy(KingdomFiscalPolicy.fromName(tag.getString("FiscalPolicy")));
        kingdom.economicCrisis = KingdomEconomicCrisis.fromName(tag.getString("EconomicCrisis"));
        // A missing treasury follows the loaded members rather than the constructor's floor.
        kingdom.treasury = tag.contains("Treasury", Tag.TAG_LONG)
                ? tag.getLong("Treasury")
                : kingdom.startingTreasury();
        // A missing debt reads as 0.
        kingdom.publicDebt = tag.getLong("PublicDebt");

        // Checked for presence so a missing value keeps 60 instead of reading 0.
        if (tag.contains("Prosperity", Tag.TAG_INT)) {
            kingdom.prosperity = tag.getInt("Prosperity");
        }

        if (tag.contains("PriceIndex", Tag.TAG_INT)) {
            // A missing index keeps 100 instead of reading 0.
            kingdom.priceIndex = tag.getInt("PriceIndex");
        }

        kingdom.lastTaxRevenue = tag.getLong("LastTaxRevenue");
        kingdom.lastPublicExpenses = tag.getLong("LastPublicExpenses");
        kingdom.lastFiscalNet = tag.getLong("LastFiscalNet");
        kingdom.fiscalCycles.load(tag, "NextFiscalCycleGameTime", "FiscalCycleCount");
        // Clamps every loaded fiscal figure into range.
        kingdom.repairFiscalState();

        return kingdom;
    }

    private static <T> ListTag saveList(List<T> values, Function<T, CompoundTag> saver) {
        ListTag list = new ListTag();

        for (T value : values) {
            list.add(saver.apply(value));
        }

        return list;
    }

    /**
     * The loaders return null for entries they cannot read; those are skipped.
     */
    private static <T> void loadList(CompoundTag tag, String key, Function<CompoundTag, T> loader,
                                     List<T> into) {
        // Only compound entries are read.
        ListTag list = tag.getList(key, Tag.TAG_COMPOUND);

        for (int i = 0; i < list.size(); i++) {
            T value = loader.apply(list.getCompound(i));

            if (value != null) {
                into.add(value);
            }
        }
    }

    private static ListTag saveAmounts(Map<KingdomResourceType, Integer> amounts) {
        ListTag list = new ListTag();

        for (Map.Entry<KingdomResourceType, Integer> entry : amounts.entrySet()) {
            CompoundTag amountTag = new CompoundTag();
            amountTag.putString("Type", entry.getKey().name());
            amountTag.putInt("Amount", entry.getValue());
            list.add(amountTag);
        }

        return list;
    }

    /**
     * Unknown types are skipped. Amounts are brought into range by repairResourceState.
     */
    private static void loadAmounts(ListTag list, Map<KingdomResourceType, Integer> into) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag amountTag = list.getCompound(i);
            KingdomResourceType type = KingdomResourceType.fromName(amountTag.getString("Type"));

            if (type != null) {
                // A repeated type overwrites the earlier amount.
                into.put(type, amountTag.getInt("Amount"));
            }
        }
    }

    /**
     * Due time and completed-cycle count of one periodic subsystem. Times are never negative, so a
     * time of 0 is always due; the count stops at Integer.MAX_VALUE instead of overflowing.
     */
    private static final class Schedule {
        private long next;
        private int count;

        private boolean isDue(long gameTime) {
            return gameTime >= next;
        }

        private void schedule(long gameTime) {
            // Negative times are stored as 0.
            next = Math.max(0L, gameTime);
        }

        private void record(long nextGameTime) {
            count = count == Integer.MAX_VALUE ? count : count + 1;
            schedule(nextGameTime);
        }

        private void save(CompoundTag tag, String nextKey, String countKey) {
            tag.putLong(nextKey, next);
            tag.putInt(countKey, count);
        }

        private void load(CompoundTag tag, String nextKey, String countKey) {
            // Goes through schedule, so a negative saved time becomes 0; missing keys give time 0
            // and count 0, due at once.
            schedule(tag.getLong(nextKey));
            count = Math.max(0, tag.getInt(countKey));
        }
    }
}

