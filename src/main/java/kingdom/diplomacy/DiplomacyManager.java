/*
 * Holds the server-wide diplomacy rules and the state they act on: relations and trade agreements,
 * kept in a DiplomacySavedData attached to the overworld's data storage. Relations are fetched
 * lazily through getRelation, which creates a record the first time a pair is seen. Alliances and
 * trade are gated by war status and opinion thresholds. War and peace also notify WarManager.
 * Every method that mutates a relation or agreement calls markDirty, so the change is written when
 * the world saves. processTrade performs one round of exchange for an active agreement.
 */
package kingdom.diplomacy;

import java.util.UUID;

import kingdom.ModMain;
import kingdom.economy.KingdomEconomy;
import kingdom.economy.KingdomEconomyManager;
import kingdom.economy.KingdomResource;
import kingdom.kingdom.Kingdom;
import kingdom.war.WarManager;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class DiplomacyManager {
    /**
     * Supplies the constructor for a fresh store and load for reading the stored NBT.
     */
    private static final SavedData.Factory<DiplomacySavedData> FACTORY = new SavedData.Factory<>(
            DiplomacySavedData::new,
            DiplomacySavedData::load
    );

    private DiplomacyManager() {
    }

    /**
     * Always uses the overworld's storage, so there is a single diplomacy store per server
     * whichever dimension a caller is in.
     */
    public static DiplomacySavedData getData(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                FACTORY,
                DiplomacySavedData.DATA_NAME
        );
    }

    /**
     * Objects from the lists are mutated in place, so this must follow every change, or the change
     * is not saved.
     */
    public static void markDirty(MinecraftServer server) {
        getData(server).changed();
    }

    public static DiplomaticRelation getRelation(
            MinecraftServer server,
            Kingdom first,
            Kingdom second
    ) {
        // Null means "nothing to do" to every caller: either kingdom is missing, or both are the
        // same kingdom.
        if (first == null || second == null) {
            return null;
        }

        if (first.getId().equals(second.getId())) {
            return null;
        }

        DiplomacySavedData data = getData(server);

        // A linear scan that returns the first relation for which matches accepts the two ids.
        for (DiplomaticRelation relation : data.getRelations()) {
            if (relation.matches(first.getId(), second.getId())) {
                return relation;
            }
        }

        // Lazily creates a default relation and marks the store dirty, so looking up a new pair
        // persists a record.
        DiplomaticRelation relation = new DiplomaticRelation(first.getId(), second.getId());
        data.getRelations().add(relation);
        data.changed();

        return relation;
    }

    public static void changeOpinion(
            MinecraftServer server,
            Kingdom first,
            Kingdom second,
            int amount
    ) {
        DiplomaticRelation relation = getRelation(server, first, second);

        if (relation == null) {
            return;
        }

        relation.changeOpinion(amount);
        markDirty(server);
    }

    public static void setOpinion(
            MinecraftServer server,
            Kingdom first,
            Kingdom second,
            int opinion
    ) {
        DiplomaticRelation relation = getRelation(server, first, second);

        if (relation == null) {
            return;
        }

        relation.setOpinion(opinion);
        markDirty(server);
    }

    public static boolean formAlliance(
            MinecraftServer server,
            Kingdom first,
            Kingdom second
    ) {
        DiplomaticRelation relation = getRelation(server, first, second);

        if (relation == null) {
            return false;
        }

        // An alliance needs the pair not to be at war and an opinion of at least 50; 49 fails and
        // 50 succeeds. An already allied pair passes again and returns true.
        if (relation.isAtWar()) {
            return false;
        }

        if (relation.getOpinion() < 50) {
            return false;
        }

        relation.setAllied(true);
        relation.setLastPoliticalChange(server.overworld().getGameTime());

        markDirty(server);

        ModMain.LOGGER.info(
                "[Civilization Expansion] {} and {} formed an alliance.",
                first.getName(),
                second.getName()
        );

        return true;
    }

    public static void breakAlliance(
            MinecraftServer server,
            Kingdom first,
            Kingdom second
    ) {
        DiplomaticRelation relation = getRelation(server, first, second);

        if (relation == null) {
            return;
        }

        // Breaking an alliance always costs 25 opinion and stamps the time, even if the pair was
        // not allied.
        relation.setAllied(false);
        relation.changeOpinion(-25);
        relation.setLastPoliticalChange(server.overworld().getGameTime());

        markDirty(server);
    }

    public static void declareWar(
            MinecraftServer server,
            Kingdom attacker,
            Kingdom defender
    ) {
        DiplomaticRelation relation = getRelation(server, attacker, defender);

        if (relation == null) {
            return;
        }

        // Any active trade is ended first, so a warring pair never keeps an agreement.
        endTrade(server, attacker, defender);

        relation.setAllied(false);
        relation.setAtWar(true);
        // War clears the alliance and forces the opinion to -100 whatever it was before.
        relation.setOpinion(-100);
        relation.setLastPoliticalChange(server.overworld().getGameTime());

        WarManager.declareWar(server, attacker, defender);

        markDirty(server);

        ModMain.LOGGER.info(
                "[Civilization Expansion] {} declared war on {}.",
                attacker.getName(),
                defender.getName()
        );
    }

    public static void makePeace(
            MinecraftServer server,
            Kingdom first,
            Kingdom second
    ) {
        DiplomaticRelation relation = getRelation(server, first, second);

        if (relation == null) {
            return;
        }

        relation.setAtWar(false);
        // Peace sets the opinion to -25 regardless of its previous value; for example, -100
        // becomes -25.
        relation.setOpinion(-25);
        relation.setLastPoliticalChange(server.overworld().getGameTime());

        WarManager.endWar(server, first, second);

        markDirty(server);
    }

    public static TradeAgreement getTradeAgreement(
            MinecraftServer server,
            Kingdom first,
            Kingdom second
    ) {
        DiplomacySavedData data = getData(server);

        // Only active agreements count. Ended ones stay in the list with active set to false, so
        // they are still saved.
        for (TradeAgreement trade : data.getTradeAgreements()) {
            if (trade.isActive() && trade.matches(first.getId(), second.getId())) {
                return trade;
            }
        }

        return null;
    }

    public static boolean hasTrade(
            MinecraftServer server,
            Kingdom first,
            Kingdom second
    ) {
        return getTradeAgreement(server, first, second) != null;
    }

    public static boolean startTrade(
            MinecraftServer server,
            Kingdom first,
            Kingdom second
    ) {
        DiplomaticRelation relation = getRelation(server, first, second);

        if (relation == null) {
            return false;
        }

        if (relation.isAtWar()) {
            return false;
        }

        // Trade needs the pair not to be at war, an opinion of at least 10 and no active agreement
        // already; opening it then adds 5 opinion.
        if (relation.getOpinion() < 10) {
            return false;
        }

        if (hasTrade(server, first, second)) {
            return false;
        }

        // Each agreement gets a random id and records both kingdom ids and the overworld game time
        // at which it started.
        TradeAgreement trade = new TradeAgreement(
                UUID.randomUUID(),
                first.getId(),
                second.getId(),
                server.overworld().getGameTime()
        );

        getData(server).getTradeAgreements().add(trade);

        relation.changeOpinion(5);

        markDirty(server);

        ModMain.LOGGER.info(
                "[Civilization Expansion] {} and {} opened trade.",
                first.getName(),
                second.getName()
        );

        return true;
    }

    public static void endTrade(
            MinecraftServer server,
            Kingdom first,
            Kingdom second
    ) {
        TradeAgreement trade = getTradeAgreement(server, first, second);

        if (trade == null) {
            return;
        }

        // Ending a trade deactivates the agreement instead of removing it from the list.
        trade.setActive(false);

        markDirty(server);
    }

    public static void processTrade(
            MinecraftServer server,
            Kingdom first,
            Kingdom second
    ) {
        // Each call is one exchange round, and only for a pair with an active agreement.
        if (!hasTrade(server, first, second)) {
            return;
        }

        DiplomaticRelation relation = getRelation(server, first, second);

        // If the pair is now at war, or the relation cannot be obtained, the agreement is ended
        // instead of processed.
        if (relation == null || relation.isAtWar()) {
            endTrade(server, first, second);
            return;
        }

        KingdomEconomy economyA = KingdomEconomyManager.getEconomy(server, first);
        KingdomEconomy economyB = KingdomEconomyManager.getEconomy(server, second);

        // Each call pays 15 into both treasuries, independent of the resource transfers below.
        economyA.addTreasury(15);
        economyB.addTreasury(15);

        // Arguments are the surplus level, the shortage level and the amount moved. For FOOD, if
        // one side holds at least 200 and the other at most 75, the richer side sends 25.
        balanceResource(economyA, economyB, KingdomResource.FOOD, 200, 75, 25);
        balanceResource(economyA, economyB, KingdomResource.WOOD, 150, 50, 15);
        balanceResource(economyA, economyB, KingdomResource.STONE, 150, 50, 15);
        balanceResource(economyA, economyB, KingdomResource.IRON, 75, 20, 8);

        // Every processed round raises the opinion by 1.
        relation.changeOpinion(1);

        KingdomEconomyManager.markDirty(server);
        markDirty(server);
    }

    /**
     * Moves at most one amount in one direction per call, from a side at or above surplusThreshold
     * to a side at or below shortageThreshold. The first kingdom's surplus is checked first, and
     * the method returns right after it.
     */
    private static void balanceResource(
            KingdomEconomy first,
            KingdomEconomy second,
            KingdomResource resource,
            int surplusThreshold,
            int shortageThreshold,
            int amount
    ) {
        int firstAmount = first.getResource(resource);
        int secondAmount = second.getResource(resource);

        if (firstAmount >= surplusThreshold && secondAmount <= shortageThreshold) {
            // The receiver gets the resource only when spendResource returns true for the giver.
            if (first.spendResource(resource, amount)) {
                second.addResource(resource, amount);
            }

            return;
        }

        if (secondAmount >= surplusThreshold && firstAmount <= shortageThreshold) {
            if (second.spendResource(resource, amount)) {
                first.addResource(resource, amount);
            }
        }
    }
}
