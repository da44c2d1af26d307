/*
 * Static content for the in-game guide screen. PAGES is an ordered, fixed list of 25 GuidePage
 * records grouped into ten chapters. Pages of one chapter sit next to each other, so reading in
 * list order walks chapter by chapter from Getting Started to Help. Each page is a title, a
 * chapter label and the text lines to show. Empty strings in a page's lines act as blank spacer
 * rows. All the text is literal, so any change to a command's syntax, a threshold such as the
 * reputation or rank numbers, or the guide key has to be mirrored here by hand.
 */
package kingdom.client;

import java.util.List;

/**
 * Holder for the page list only; it is final with a private constructor, so it is never
 * instantiated or subclassed.
 */
public final class ModGuidePages {

    /**
     * Blocks instantiation.
     */
    private ModGuidePages() {
    }

    /**
     * One guide page. title is the page heading, and chapter labels the group it belongs to;
     * consecutive pages repeat the same chapter string to form a group. lines holds the text rows
     * in display order, including empty strings used as blank rows. Being a record, it has
     * value-based equals and hashCode over these three components.
     */
    public record GuidePage(String title, String chapter, List<String> lines) {
    }

    /**
     * Built with List.of, so both this list and each page's lines are unmodifiable and reject null
     * elements. The list order is the page order. The "Press G" text names the default binding of
     * ModClient.OPEN_GUIDE_KEY and does not follow a rebinding. The chapters, in order, are
     * Getting Started (2 pages), Kingdoms (2), Players (3), Rulers (1), Military (3), Warfare (4),
     * Economy (4), Diplomacy (3), Administration (1) and Help (2). Inserting a page between two
     * pages of one chapter would split that group.
     */
    public static final List<GuidePage> PAGES = List.of(

            new GuidePage(
                    "Welcome",
                    "Getting Started",
                    List.of(
                            "Welcome to Civilization Expansion!",
                            "",
                            "Villages can grow into powerful kingdoms",
                            "with kings, generals, armies, walls,",
                            "economies, diplomacy, trade and wars.",
                            "",
                            "Press G at any time to open this guide.",
                            "",
                            "Use the arrow buttons or keyboard arrows",
                            "to move between pages.",
                            "",
                            "This guide contains the most important",
                            "commands and gameplay systems."
                    )
            ),

            new GuidePage(
                    "Quick Start",
                    "Getting Started",
                    List.of(
                            "1. Find a normal Minecraft village.",
                            "",
                            "2. Allow villagers to register.",
                            "",
                            "3. The village becomes a kingdom.",
                            "",
                            "4. Use /kingdom list",
                            "",
                            "5. Build reputation with a kingdom.",
                            "",
                            "6. Join the kingdom.",
                            "",
                            "7. Become ruler if you want.",
                            "",
                            "8. Grow its economy and military.",
                            "",
                            "9. Trade, ally or fight other kingdoms."
                    )
            ),

            new GuidePage(
                    "kingdom Progression",
                    "Kingdoms",
                    List.of(
                            "Kingdoms develop as population grows.",
                            "",
                            "Population",
                            "   -> King",
                            "   -> General",
                            "   -> Soldiers",
                            "   -> Walls",
                            "   -> Keep",
                            "   -> Roads",
                            "",
                            "Later systems add:",
                            "",
                            "- Economy",
                            "- Diplomacy",
                            "- Sieges",
                            "- Conquest"
                    )
            ),

            new GuidePage(
                    "kingdom Commands",
                    "Kingdoms",
                    List.of(
                            "/kingdom list",
                            "Lists known kingdoms.",
                            "",
                            "/kingdom <name> find ruler",
                            "Highlights the ruler temporarily.",
                            "",
                            "/kingdomarmy <name>",
                            "Shows military information.",
                            "",
                            "/mykingdom",
                            "Shows information about your kingdom.",
                            "",
                            "/kingdomrelation A | B",
                            "Shows the relation between kingdoms."
                    )
            ),

            new GuidePage(
                    "Joining a kingdom",
                    "Players",
                    List.of(
                            "/joinkingdom <kingdom>",
                            "Joins a kingdom.",
                            "",
                            "You need at least 25 reputation.",
                            "",
                            "/leavekingdom",
                            "Leaves your current kingdom.",
                            "",
                            "A player ruler must abdicate before",
                            "leaving their kingdom.",
                            "",
                            "/mykingdom",
                            "Shows your current membership."
                    )
            ),

            new GuidePage(
                    "Reputation",
                    "Players",
                    List.of(
                            "Each kingdom remembers your reputation.",
                            "",
                            "50 to 100",
                            "TRUSTED",
                            "",
                            "0 to 49",
                            "NEUTRAL",
                            "",
                            "-1 to -49",
                            "UNFRIENDLY",
                            "",
                            "-50 to -100",
                            "HOSTILE",
                            "",
                            "Hostile kingdom soldiers may attack you."
                    )
            ),

            new GuidePage(
                    "Reputation Commands",
                    "Players",
                    List.of(
                            "/kingdomrep <kingdom>",
                            "Shows your reputation.",
                            "",
                            "Reputation can increase when you help",
                            "defend a kingdom from hostile mobs.",
                            "",
                            "Attacking kingdom villagers lowers it.",
                            "",
                            "Attacking soldiers lowers it more.",
                            "",
                            "Attacking a General or King causes a",
                            "large reputation penalty."
                    )
            ),

            new GuidePage(
                    "Becoming Ruler",
                    "Rulers",
                    List.of(
                            "/claimthrone <kingdom>",
                            "Attempts to become ruler.",
                            "",
                            "Requirements:",
                            "",
                            "- You must belong to the kingdom",
                            "- You need at least 75 reputation",
                            "",
                            "When a player becomes ruler, the NPC",
                            "King is removed from the throne.",
                            "",
                            "/abdicate",
                            "Give up the throne."
                    )
            ),

            new GuidePage(
                    "Army Commands",
                    "Military",
                    List.of(
                            "/armyrally",
                            "Calls your army to your location.",
                            "",
                            "/armydefend",
                            "Orders soldiers back to defend home.",
                            "",
                            "/armyattack <kingdom>",
                            "Starts an attack and siege.",
                            "",
                            "/armyretreat",
                            "Cancels the siege and orders retreat.",
                            "",
                            "These ruler commands require you to",
                            "control the kingdom."
                    )
            ),

            new GuidePage(
                    "Soldiers",
                    "Military",
                    List.of(
                            "The General recruits kingdom villagers.",
                            "",
                            "Soldiers receive armor and weapons.",
                            "",
                            "They can:",
                            "",
                            "- Patrol the kingdom",
                            "- Attack hostile mobs",
                            "- Attack hostile players",
                            "- Fight enemy soldiers",
                            "- Defend during sieges",
                            "- Assault enemy kingdoms"
                    )
            ),

            new GuidePage(
                    "Military Ranks",
                    "Military",
                    List.of(
                            "Soldiers gain ranks by defeating enemies.",
                            "",
                            "0 kills",
                            "Recruit",
                            "",
                            "3 kills",
                            "Soldier",
                            "",
                            "10 kills",
                            "Veteran",
                            "",
                            "25 kills",
                            "Captain",
                            "",
                            "Veterans and Captains can receive",
                            "better weapons."
                    )
            ),

            new GuidePage(
                    "War Commands",
                    "Warfare",
                    List.of(
                            "/kingdomwar A | B",
                            "Admin command to declare war.",
                            "",
                            "/kingdompeace A | B",
                            "Admin command to end war.",
                            "",
                            "/kingdomally A | B",
                            "Admin command to create an alliance.",
                            "",
                            "/kingdomenemy A | B",
                            "Marks kingdoms as enemies.",
                            "",
                            "/kingdomrelation A | B",
                            "Shows current relationship."
                    )
            ),

            new GuidePage(
                    "Sieges",
                    "Warfare",
                    List.of(
                            "Sieges happen in stages:",
                            "",
                            "MARCHING",
                            "Army travels toward the target.",
                            "",
                            "BREACHING",
                            "Attackers damage part of the wall.",
                            "",
                            "ASSAULTING_KEEP",
                            "Army enters the kingdom.",
                            "",
                            "OCCUPYING",
                            "Attackers capture the keep.",
                            "",
                            "VICTORY or FAILED"
                    )
            ),

            new GuidePage(
                    "Siege Commands",
                    "Warfare",
                    List.of(
                            "/siege start A | B",
                            "Admin: starts a siege.",
                            "",
                            "/siege status <kingdom>",
                            "Shows current siege progress.",
                            "",
                            "/siege stop <kingdom>",
                            "Admin: stops a siege.",
                            "",
                            "Normal player rulers can simply use:",
                            "",
                            "/armyattack <kingdom>"
                    )
            ),

            new GuidePage(
                    "Conquest",
                    "Warfare",
                    List.of(
                            "A kingdom can be conquered after its",
                            "defending army is defeated.",
                            "",
                            "Attackers must breach defenses and",
                            "capture the enemy keep.",
                            "",
                            "The winning kingdom becomes controller",
                            "of the conquered kingdom.",
                            "",
                            "/conquerkingdom <kingdom>",
                            "Can also be used by a ruler when the",
                            "required conquest conditions are met."
                    )
            ),

            new GuidePage(
                    "Economy",
                    "Economy",
                    List.of(
                            "Every kingdom has resources.",
                            "",
                            "Food",
                            "Feeds population and soldiers.",
                            "",
                            "Wood",
                            "Used for development.",
                            "",
                            "Stone",
                            "Used heavily in construction.",
                            "",
                            "Iron",
                            "Needed for soldiers.",
                            "",
                            "Treasury",
                            "Pays construction and army expenses."
                    )
            ),

            new GuidePage(
                    "Economy Commands",
                    "Economy",
                    List.of(
                            "/kingdomeconomy <kingdom>",
                            "Shows kingdom economy information.",
                            "",
                            "Displays:",
                            "",
                            "- Treasury",
                            "- Food",
                            "- Wood",
                            "- Stone",
                            "- Iron",
                            "- Tax Rate",
                            "- Prosperity"
                    )
            ),

            new GuidePage(
                    "Taxes",
                    "Economy",
                    List.of(
                            "/kingdomtax <0-25>",
                            "Changes your kingdom tax rate.",
                            "",
                            "Higher taxes:",
                            "+ More treasury income",
                            "- Lower prosperity",
                            "",
                            "Lower taxes:",
                            "- Less treasury income",
                            "+ Better prosperity",
                            "",
                            "Only a player ruler can change taxes."
                    )
            ),

            new GuidePage(
                    "Prosperity",
                    "Economy",
                    List.of(
                            "Prosperity ranges from 0 to 100.",
                            "",
                            "Prosperity can decrease because of:",
                            "",
                            "- Food shortages",
                            "- Army upkeep problems",
                            "- Very high taxes",
                            "",
                            "A stable kingdom with enough food,",
                            "money and reasonable taxes can slowly",
                            "increase prosperity."
                    )
            ),

            new GuidePage(
                    "Diplomacy",
                    "Diplomacy",
                    List.of(
                            "kingdom relationships use opinion.",
                            "",
                            "Opinion ranges from -100 to 100.",
                            "",
                            "75+    Allied",
                            "30+    Friendly",
                            "-29+   Neutral",
                            "-30    Unfriendly",
                            "-75    Hostile",
                            "",
                            "Extremely hostile kingdoms can",
                            "eventually enter war."
                    )
            ),

            new GuidePage(
                    "Diplomacy Commands",
                    "Diplomacy",
                    List.of(
                            "/relation A | B",
                            "Shows detailed relations.",
                            "",
                            "/kingdomally <kingdom>",
                            "Form an alliance.",
                            "",
                            "/kingdombreakalliance <kingdom>",
                            "Break an alliance.",
                            "",
                            "/kingdomdeclarewar <kingdom>",
                            "Declare war.",
                            "",
                            "/kingdompeace <kingdom>",
                            "Make peace."
                    )
            ),

            new GuidePage(
                    "Trade",
                    "Diplomacy",
                    List.of(
                            "/kingdomtrade <kingdom>",
                            "Starts trade.",
                            "",
                            "/kingdomendtrade <kingdom>",
                            "Ends trade.",
                            "",
                            "Trade provides treasury income.",
                            "",
                            "Trade can move surplus resources from",
                            "one kingdom to another kingdom that is",
                            "running low.",
                            "",
                            "Long-term trade improves relations.",
                            "",
                            "War automatically stops trade."
                    )
            ),

            new GuidePage(
                    "Admin Commands",
                    "Administration",
                    List.of(
                            "These normally require operator access.",
                            "",
                            "/setkingdomrep kingdom | amount",
                            "Sets player reputation.",
                            "",
                            "/setrelation A | B | amount",
                            "Sets diplomatic opinion.",
                            "",
                            "/kingdomeconomyadd",
                            "kingdom | resource | amount",
                            "",
                            "Example:",
                            "",
                            "/kingdomeconomyadd Ironhaven",
                            "| iron | 500"
                    )
            ),

            new GuidePage(
                    "Command Symbols",
                    "Help",
                    List.of(
                            "<name>",
                            "Replace this with a kingdom name.",
                            "",
                            "A | B",
                            "The | symbol separates two kingdom",
                            "names that may contain spaces.",
                            "",
                            "Example:",
                            "",
                            "/relation Iron kingdom | Oak Realm",
                            "",
                            "Do not type the < > symbols themselves."
                    )
            ),

            new GuidePage(
                    "End of Guide",
                    "Help",
                    List.of(
                            "You now know the main systems in",
                            "Civilization Expansion.",
                            "",
                            "Build a kingdom.",
                            "Grow its economy.",
                            "Create alliances.",
                            "Recruit soldiers.",
                            "Defend your land.",
                            "Lead armies.",
                            "Conquer rivals.",
                            "",
                            "Press G whenever you need this guide.",
                            "",
                            "Good luck, ruler!"
                    )
            )
    );
}
