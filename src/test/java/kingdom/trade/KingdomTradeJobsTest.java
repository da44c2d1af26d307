/*
 * Tests the /kingdomtrade command between two kingdoms founded 400 blocks apart: creating routes,
 * one-off transfers, manual and scheduled shipments, route state changes and error replies. Trade
 * needs an active trade agreement, which signTreaty obtains through a diplomacy proposal and its
 * acceptance. Route ids are parsed from the command replies for later subcommands. Shipments move
 * stock above the exporter's reserve, are capped by the importer's storage, and are paid by the
 * importer to the exporter. The config written before start sets a 200-tick shipment interval and
 * a 100-tick retry interval.
 */
package kingdom.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import kingdom.ServerTest;
import kingdom.kingdom.Kingdom;
import kingdom.resources.KingdomResourceType;

class KingdomTradeJobsTest extends ServerTest {
    /**
     * Set by twoKingdoms in each test that needs them. JUnit creates a new instance for each test
     * method, so these never carry over between tests.
     */
    private Kingdom exporter;
    private Kingdom importer;

    @Override
    protected void beforeStart(Path folder) throws Exception {
        writeConfig(folder, "kingdom-trade.toml",
                "[trade_routes_and_logistics]\nshipmentIntervalTicks = 200\nretryIntervalTicks = 100\n");
    }

    private String trade(String line) {
        return run("/kingdomtrade " + line);
    }

    /**
     * Quoting lets the first kingdom name be read as one argument even if it has spaces; in pair
     * the second name, unquoted, comes last on the line.
     */
    private static String quoted(Kingdom kingdom) {
        return "\"" + kingdom.getName() + "\"";
    }

    private String pair() {
        return quoted(exporter) + " " + importer.getName();
    }

    /**
     * The importer is founded 400 blocks east of the exporter; treaty chooses whether a trade
     * agreement is signed before the test goes on.
     */
    private void twoKingdoms(boolean treaty) {
        exporter = foundKingdom(0, 0, 5);
        importer = foundRival(exporter, 400, 0, 5);
        if (treaty) {
            signTreaty();
        }
    }

    private void signTreaty() {
        // The proposal reply carries an id that the importer then accepts. If no id is found, the
        // test fails with the full reply as its message.
        String proposed = run("/kingdomdiplomacy propose trade " + quoted(exporter) + " " + quoted(importer));
        Matcher id = Pattern.compile("Proposal id: (\\S+)").matcher(proposed);
        assertTrue(id.find(), proposed);
        assertTrue(run("/kingdomdiplomacy accept " + id.group(1) + " " + importer.getName()).contains("formed trade agreement"));
    }

    private String createRoute(String resource, int amount, int reserve) {
        // create takes the resource, the amount per shipment and the reserve, then the two
        // kingdoms. The returned UUID string is what ship, pause, cancel and the other route
        // subcommands accept.
        String created = trade("create " + resource + " " + amount + " " + reserve + " " + pair());
        Matcher id = Pattern.compile("Route UUID: (\\S+)").matcher(created);
        assertTrue(id.find(), created);
        return id.group(1);
    }

    private String status(Kingdom kingdom) {
        return trade("status " + kingdom.getName());
    }

    @Test
    void typesListTheResources() {
        String types = trade("types");
        assertTrue(types.contains("===== Trade Resources =====\nfood - Food\nwood - Wood\nstone - Stone"), types);
        assertTrue(types.contains("luxuries - Luxuries\nTrade requires an active trade agreement or qualifying alliance."));
    }

    @Test
    void noTreatyNoTrade() {
        twoKingdoms(false);

        // Without an agreement both route creation and a one-off transfer are refused, and nothing
        // is saved.
        assertTrue(trade("create stone 30 20 " + pair()).contains("An active trade agreement or qualifying alliance is required."));
        assertTrue(trade("transfer stone 30 " + pair()).contains("An active trade agreement or qualifying alliance is required."));
        assertTrue(status(importer).contains("Routes: 0 | Active: 0 | Reviews: 0\nNo trade routes are saved."));
    }

    @Test
    void createShowsTheRouteOnBothSides() {
        twoKingdoms(true);

        String route = createRoute("stone", 30, 20);

        assertTrue(status(exporter).contains("===== " + exporter.getName() + " Trade =====\nRoutes: 1 | Active: 1"));
        assertTrue(status(exporter).contains(route + " | Active | EXPORT to " + importer.getName()
                + " | Stone 30 | reserve=20 | shipments=0 | total=0"));
        assertTrue(status(importer).contains("IMPORT from " + exporter.getName()));
        assertTrue(status(importer).contains("Route created and awaiting its first shipment."));
        // A second route exporting the same resource from the same exporter is refused while the
        // first is unfinished.
        assertTrue(trade("create stone 10 0 " + pair()).contains("An unfinished route already exports that resource"));
    }

    @Test
    void shipMovesStockAboveTheReserveAndTheImporterPays() {
        twoKingdoms(true);
        String route = createRoute("stone", 30, 20);

        // 48 stone in stock and a reserve of 20 leave 28 to ship, at 1 per unit.
        assertTrue(trade("ship " + route).contains("Partial shipment transferred 28 of 30 requested units. Strategic treasury payment: 28."));
        assertEquals(20, exporter.getResourceAmount(KingdomResourceType.STONE));
        // The importer's 48 stone plus the 28 shipped gives 76.
        assertEquals(76, importer.getResourceAmount(KingdomResourceType.STONE));
        // Both treasuries began at 250: the exporter gains the 28 paid and the importer loses it.
        assertEquals(278, exporter.getTreasury());
        assertEquals(222, importer.getTreasury());
        assertTrue(status(exporter).contains("Stone totals: imported=0, exported=28"));
        assertTrue(status(importer).contains("Stone totals: imported=28, exported=0"));
        assertTrue(status(importer).contains("shipments=1 | total=28"));

        // With stock now equal to the reserve nothing can leave, so the amount stays at 20.
        assertTrue(trade("ship " + route).contains(exporter.getName() + " cannot export without dropping below its reserve."));
        assertEquals(20, exporter.getResourceAmount(KingdomResourceType.STONE));
    }

    @Test
    void aShipmentLimitedByStorageLeavesTheSurplusWithTheExporter() {
        twoKingdoms(true);
        String route = createRoute("stone", 30, 0);
        run("/kingdomresources set stone 590 " + importer.getName());

        // The importer holds 590 of 600 stone, so only 10 of the 30 fit, and the exporter keeps 48
        // − 10 = 38.
        assertTrue(trade("ship " + route).contains("Partial shipment transferred 10 of 30 requested units."));
        assertEquals(38, exporter.getResourceAmount(KingdomResourceType.STONE));
        assertEquals(600, importer.getResourceAmount(KingdomResourceType.STONE));
        assertTrue(trade("ship " + route).contains(importer.getName() + " has no storage space for this resource."));
    }

    @Test
    void transferMovesStockOnceWithoutARoute() {
        twoKingdoms(true);

        assertTrue(trade("transfer food 40 " + pair()).contains("Transferred 40 food from " + exporter.getName()
                + " to " + importer.getName() + ". Strategic treasury payment: 40."));
        // Both kingdoms started with 96 food, giving 96 − 40 = 56 and 96 + 40 = 136. The transfer
        // counts in the importer's totals but creates no route.
        assertEquals(56, exporter.getResourceAmount(KingdomResourceType.FOOD));
        assertEquals(136, importer.getResourceAmount(KingdomResourceType.FOOD));
        assertTrue(status(importer).contains("Food totals: imported=40, exported=0\nNo trade routes are saved."));
        assertTrue(trade("transfer food 40 " + quoted(exporter) + " " + exporter.getName()).contains("A kingdom cannot trade with itself."));
    }

    @Test
    void pauseResumeRescheduleCancelAndClearCancelled() {
        twoKingdoms(true);
        String route = createRoute("wood", 10, 0);

        assertTrue(trade("pause " + route).contains("Route " + route + " is now paused."));
        assertTrue(trade("ship " + route).contains("The route is paused."));
        assertTrue(trade("reschedule " + route).contains("Only active or suspended routes can be rescheduled."));
        assertTrue(trade("resume " + route).contains("Route " + route + " is now active."));
        assertTrue(status(importer).contains("Route resumed."));

        // Rescheduling was refused while paused. After resume it makes the route due, so the next
        // single tick ships its 10 wood.
        assertTrue(trade("reschedule " + route).contains("The route is now due for review."));
        run("/tick step 1");
        assertTrue(status(importer).contains("| Active | IMPORT from " + exporter.getName() + " | Wood 10 | reserve=0 | shipments=1 | total=10"));

        assertTrue(trade("cancel " + route).contains("Route " + route + " is now cancelled."));
        assertTrue(trade("ship " + route).contains("The route is cancelled."));
        // clearcancelled is run against the exporter and the route also disappears from the
        // importer's status, so both sides list the same saved route.
        assertTrue(trade("clearcancelled " + exporter.getName()).contains("Removed 1 cancelled route(s)."));
        assertTrue(status(importer).contains("No trade routes are saved."));
    }

    @Test
    void cycleAllShipsEveryRouteAtOnce() {
        twoKingdoms(true);
        createRoute("stone", 10, 0);
        createRoute("wood", 5, 0);

        assertTrue(trade("cycleall").contains("Processed 2 successful trade shipment(s)."));
        // Each route ships its full amount once: stone 48 + 10 = 58 and wood 64 + 5 = 69.
        assertEquals(58, importer.getResourceAmount(KingdomResourceType.STONE));
        assertEquals(69, importer.getResourceAmount(KingdomResourceType.WOOD));
    }

    @Test
    void dueShipmentsRunAndARouteWithoutAccessOrStockIsRetried() {
        twoKingdoms(true);
        String route = createRoute("wood", 10, 0);

        // 240 ticks cover one 200-tick shipment interval with slack, and the status shows that one
        // shipment ran.
        host.tick(240);
        assertTrue(status(importer).contains("shipments=1 | total=10"), status(importer));

        run("/kingdomdiplomacy revoke trade_agreement " + quoted(exporter) + " " + quoted(importer));
        host.tick(240);
        // Once the agreement is revoked, the next due shipment suspends the route instead of
        // shipping and records the reason.
        assertTrue(status(importer).contains(route + " | Suspended"), status(importer));
        assertTrue(status(importer).contains("An active trade agreement or qualifying alliance is required."));

        signTreaty();
        // After re-signing, 120 ticks exceed the 100-tick retry interval, so the suspended route
        // is retried, becomes active again and ships a second time.
        host.tick(120);
        assertTrue(status(importer).contains("| Active | IMPORT from " + exporter.getName() + " | Wood 10 | reserve=0 | shipments=2"),
                status(importer));

        run("/kingdomresources set wood 0 " + exporter.getName());
        host.tick(240);
        // With no wood to export the route stays active and its count stays at 2; only the reason
        // is recorded.
        assertTrue(status(importer).contains("| Active |") && status(importer).contains("shipments=2"));
        assertTrue(status(importer).contains(exporter.getName() + " cannot export without dropping below its reserve."));
    }

    @Test
    void errorPaths() {
        twoKingdoms(true);

        assertTrue(trade("create gold 10 0 " + pair()).contains("Unknown resource: gold"));
        assertTrue(trade("transfer gold 10 " + pair()).contains("Unknown resource: gold"));
        assertTrue(trade("ship not-a-uuid").contains("Invalid route UUID: not-a-uuid"));
        assertTrue(trade("cancel 00000000-0000-0000-0000-000000000001").contains("Trade route not found: 00000000-0000-0000-0000-000000000001"));
        assertTrue(trade("status Nowhere").contains("Kingdom not found: Nowhere"));
        assertTrue(trade("clearcancelled Nowhere").contains("Kingdom not found: Nowhere"));
        String both = trade("create stone 10 0 Nowhere Elsewhere");
        // Both unknown kingdom names are reported in one reply instead of stopping at the first.
        assertTrue(both.contains("Kingdom not found: Nowhere") && both.contains("Kingdom not found: Elsewhere"), both);
    }

    @Test
    void subcommandsStayOperatorOnlyWhileARulerUsesTheRulerForm() {
        twoKingdoms(false);
        // These steps make the player the exporter's ruler before operator status is removed.
        run("/setrelation " + exporter.getName() + " | " + importer.getName() + " | 50");
        run("/setkingdomrep " + exporter.getName() + " | 80");
        run("/joinkingdom " + exporter.getName());
        run("/claimthrone " + exporter.getName());
        run("/deop Dev");

        assertTrue(trade("types").contains("Unknown or incomplete command"));
        assertTrue(status(importer).contains("Unknown or incomplete command"));
        // Without operator status the subcommands are not recognised, but a bare kingdom name
        // reaches the ruler form, which performs a diplomatic action with that kingdom.
        assertTrue(trade(importer.getName()).contains("Diplomatic action completed with " + importer.getName()));

        // Issued without the leading slash, since Dev has just lost operator status; after it, the
        // types listing works again.
        run("op Dev");
        assertTrue(trade("types").contains("===== Trade Resources ====="));
    }
}
