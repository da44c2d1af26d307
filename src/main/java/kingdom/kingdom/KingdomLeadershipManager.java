/*
 * Chooses and crowns a kingdom's king, and appoints its general, from the kingdom's loaded
 * villagers. The entry checks test the kingdom's state and population thresholds; the private
 * elect methods then gather living adult members near the center and pick the highest scorer. The
 * public appoint methods record that villager in the kingdom, give it a visible title name and
 * mark the data for saving. Neither leader can hold the other post, and a soldier promoted to
 * either post loses its soldier status; the load handlers reapply the stored title names.
 */
package kingdom.kingdom;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import kingdom.ModMain;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.phys.AABB;

public final class KingdomLeadershipManager {

    /**
     * A first king needs five members, while a replacement after a death needs only two; a general
     * needs eight members and an existing ruler.
     */
    public static final int MINIMUM_POPULATION_FOR_KING = 5;
    public static final int MINIMUM_POPULATION_FOR_SUCCESSION = 2;
    public static final int MINIMUM_POPULATION_FOR_GENERAL = 8;

    /**
     * Royal names are drawn at random and may repeat, so two kings, even in different kingdoms,
     * can share a name.
     */
    private static final String[] KING_NAMES = {
            "Aldric",
            "Cedric",
            "Edmund",
            "Arthur",
            "Roland",
            "Leopold",
            "Alaric",
            "Frederick",
            "Osric",
            "Godfrey",
            "Richard",
            "Henry",
            "William",
            "Edward",
            "Augustus"
    };

    private static final String[] GENERAL_NAMES = {
            "Marcus",
            "Cassian",
            "Garrick",
            "Roderick",
            "Darius",
            "Victor",
            "Leon",
            "Magnus",
            "Hadrian",
            "Lucian",
            "Tiberius",
            "Conrad",
            "Baldwin",
            "Reinhardt",
            "Maximus"
    };

    private KingdomLeadershipManager() {
    }

    /**
     * Each guard returns silently, so a king is elected only when the kingdom has no ruler, is not
     * conquered and has at least five members.
     */
    public static void checkForKing(ServerLevel level, Kingdom kingdom) {
        if (kingdom.hasAnyRuler()) {
            return;
        }

        if (kingdom.isConquered()) {
            return;
        }

        if (kingdom.getPopulation() < MINIMUM_POPULATION_FOR_KING) {
            return;
        }

        electKing(level, kingdom);
    }

    /**
     * Works like checkForKing but with the lower succession threshold, and logs when the
     * population is too small; a kingdom down to one member after its king dies gets no successor.
     */
    public static void chooseSuccessor(ServerLevel level, Kingdom kingdom) {
        if (kingdom.hasAnyRuler()) {
            return;
        }

        if (kingdom.isConquered()) {
            return;
        }

        if (kingdom.getPopulation() < MINIMUM_POPULATION_FOR_SUCCESSION) {
            ModMain.LOGGER.info(
                    "[Civilization Expansion] {} does not have enough population to appoint a successor.",
                    kingdom.getName()
            );
            return;
        }

        electKing(level, kingdom);
    }

    private static void electKing(ServerLevel level, Kingdom kingdom) {
        // The general is filtered out so one villager never holds both posts; soldiers stay in,
        // because appointKing strips their soldier status.
        List<Villager> candidates = getEligibleVillagers(level, kingdom)
                .stream()
                .filter(villager -> !kingdom.isGeneral(villager.getUUID()))
                .toList();

        if (candidates.isEmpty()) {
            ModMain.LOGGER.info(
                    "[Civilization Expansion] No eligible king candidates found for {}.",
                    kingdom.getName()
            );
            return;
        }

        // Stream.max keeps the earlier element on a tie, and the comparator calls getKingScore
        // afresh for each pair, so the random bonus is drawn again at every comparison rather than
        // fixed per villager.
        Villager selected = candidates.stream()
                .max(Comparator.comparingInt(KingdomLeadershipManager::getKingScore))
                .orElse(null);

        if (selected == null) {
            return;
        }

        appointKing(level, kingdom, selected);
    }

    /**
     * Public, so it repeats the ruler and conquest guards and refuses the current general even
     * when called directly with a chosen villager.
     */
    public static void appointKing(ServerLevel level, Kingdom kingdom, Villager villager) {
        if (kingdom.hasAnyRuler()) {
            return;
        }

        if (kingdom.isConquered()) {
            return;
        }

        if (kingdom.isGeneral(villager.getUUID())) {
            return;
        }

        // A soldier crowned directly loses soldier status, so it is never both.
        if (kingdom.isSoldier(villager.getUUID())) {
            kingdom.removeSoldier(villager.getUUID());
        }

        // The title name is a random pick and is stored with the UUID, so handleVillagerLoad can
        // restore it later.
        String royalName = generateKingName();

        kingdom.setKing(villager.getUUID(), royalName);

        villager.setCustomName(Component.literal(
                "King " + royalName + " of " + kingdom.getName()
        ));
        villager.setCustomNameVisible(true);

        // Marks the saved data dirty so the new king is written at the next save.
        KingdomManager.markDirty(level.getServer());

        ModMain.LOGGER.info(
                "[Civilization Expansion] {} crowned King {}.",
                kingdom.getName(),
                royalName
        );
    }

    /**
     * Requires an existing ruler and no current general; a kingdom of eight with a king qualifies,
     * while one of seven does not.
     */
    public static void checkForGeneral(ServerLevel level, Kingdom kingdom) {
        if (!kingdom.hasAnyRuler()) {
            return;
        }

        if (kingdom.hasGeneral()) {
            return;
        }

        if (kingdom.isConquered()) {
            return;
        }

        if (kingdom.getPopulation() < MINIMUM_POPULATION_FOR_GENERAL) {
            return;
        }

        electGeneral(level, kingdom);
    }

    private static void electGeneral(ServerLevel level, Kingdom kingdom) {
        // Both the king and current soldiers are filtered out here, unlike in the king election,
        // so the general is drawn from ordinary members.
        List<Villager> candidates = getEligibleVillagers(level, kingdom)
                .stream()
                .filter(villager -> !kingdom.isKing(villager.getUUID()))
                .filter(villager -> !kingdom.isSoldier(villager.getUUID()))
                .toList();

        if (candidates.isEmpty()) {
            ModMain.LOGGER.info(
                    "[Civilization Expansion] No eligible general candidates found for {}.",
                    kingdom.getName()
            );
            return;
        }

        Villager selected = candidates.stream()
                .max(Comparator.comparingInt(KingdomLeadershipManager::getGeneralScore))
                .orElse(null);

        if (selected == null) {
            return;
        }

        appointGeneral(level, kingdom, selected);
    }

    /**
     * Refuses when a general already exists or when the villager is the king; a soldier passed in
     * directly loses its soldier status first.
     */
    public static void appointGeneral(ServerLevel level, Kingdom kingdom, Villager villager) {
        if (kingdom.hasGeneral()) {
            return;
        }

        if (kingdom.isKing(villager.getUUID())) {
            return;
        }

        if (kingdom.isSoldier(villager.getUUID())) {
            kingdom.removeSoldier(villager.getUUID());
        }

        String generalName = generateGeneralName();

        kingdom.setGeneral(villager.getUUID(), generalName);

        villager.setCustomName(Component.literal(
                "General " + generalName + " of " + kingdom.getName()
        ));
        villager.setCustomNameVisible(true);

        KingdomManager.markDirty(level.getServer());

        ModMain.LOGGER.info(
                "[Civilization Expansion] {} appointed General {}.",
                kingdom.getName(),
                generalName
        );
    }

    /**
     * Only the kingdom's king is renamed, with a name rebuilt from the stored royal name and
     * kingdom name; any other villager is left as it is.
     */
    public static void handleVillagerLoad(Kingdom kingdom, Villager villager) {
        if (!kingdom.isKing(villager.getUUID())) {
            return;
        }

        villager.setCustomName(Component.literal(
                "King " + kingdom.getKingName() + " of " + kingdom.getName()
        ));
        villager.setCustomNameVisible(true);
    }

    /**
     * General counterpart of handleVillagerLoad; any villager that is not the general is left as
     * it is.
     */
    public static void handleGeneralLoad(Kingdom kingdom, Villager villager) {
        if (!kingdom.isGeneral(villager.getUUID())) {
            return;
        }

        villager.setCustomName(Component.literal(
                "General " + kingdom.getGeneralName() + " of " + kingdom.getName()
        ));
        villager.setCustomNameVisible(true);
    }

    private static List<Villager> getEligibleVillagers(ServerLevel level, Kingdom kingdom) {
        // An AABB made from a BlockPos spans one block, so inflating it by 128 gives a cube 257
        // blocks wide around the center, height included; only entities loaded in this level are
        // found.
        AABB area = new AABB(kingdom.getCenter()).inflate(KingdomManager.KINGDOM_RADIUS);

        // Candidates must also be listed as members of the kingdom, so outsiders standing inside
        // the box never qualify.
        return level.getEntitiesOfClass(
                Villager.class,
                area,
                villager -> villager.isAlive()
                        && !villager.isBaby()
                        && kingdom.hasVillager(villager.getUUID())
        );
    }

    /**
     * Each villager level adds 10 and a profession adds up to 20, plus 0 to 5 at random; a level 3
     * librarian scores 50 to 55, and so does a level 5 villager with no listed profession.
     */
    private static int getKingScore(Villager villager) {
        int score = 0;

        int level = villager.getVillagerData().getLevel();
        score += level * 10;

        VillagerProfession profession = villager.getVillagerData().getProfession();

        if (profession == VillagerProfession.LIBRARIAN) {
            score += 20;
        } else if (profession == VillagerProfession.CLERIC) {
            score += 18;
        } else if (profession == VillagerProfession.CARTOGRAPHER) {
            score += 15;
        } else if (profession == VillagerProfession.FARMER) {
            score += 10;
        } else if (profession == VillagerProfession.ARMORER) {
            score += 8;
        } else if (profession == VillagerProfession.WEAPONSMITH) {
            score += 8;
        }

        // nextInt(0, 6) excludes 6, so the bonus runs from 0 to 5 and cannot close a gap of 6 or
        // more.
        score += ThreadLocalRandom.current().nextInt(0, 6);

        return score;
    }

    /**
     * Here each level adds only 5, so profession weighs more: a level 1 weaponsmith scores 55 to
     * 60, above a level 5 cleric at 35 to 40.
     */
    private static int getGeneralScore(Villager villager) {
        int score = 0;

        int level = villager.getVillagerData().getLevel();
        score += level * 5;

        VillagerProfession profession = villager.getVillagerData().getProfession();

        if (profession == VillagerProfession.WEAPONSMITH) {
            score += 50;
        } else if (profession == VillagerProfession.ARMORER) {
            score += 45;
        } else if (profession == VillagerProfession.TOOLSMITH) {
            score += 30;
        } else if (profession == VillagerProfession.FLETCHER) {
            score += 25;
        } else if (profession == VillagerProfession.CLERIC) {
            score += 10;
        } else {
            // Every other profession, including none, gets 2 rather than 0.
            score += 2;
        }

        score += ThreadLocalRandom.current().nextInt(0, 6);

        return score;
    }

    /**
     * Uniform pick from the 15 names; nextInt(length) keeps the index within the array.
     */
    private static String generateKingName() {
        return KING_NAMES[ThreadLocalRandom.current().nextInt(KING_NAMES.length)];
    }

    private static String generateGeneralName() {
        return GENERAL_NAMES[ThreadLocalRandom.current().nextInt(GENERAL_NAMES.length)];
    }
}
