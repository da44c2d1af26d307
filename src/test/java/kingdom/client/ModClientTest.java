/*
 * Drives client screens through text commands: ":key", ":scroll" and ":click" feed input, and
 * ":frame" returns what the last frame drew as text. One test walks the guide screen's pages using
 * each key, scroll direction and button. The others check the kingdom HUD, which refreshes on a
 * 20-tick cycle and clears once the player has no kingdom, including when the host stops.
 */
package kingdom.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kingdom.ServerTest;
import net.minecraft.client.Minecraft;

class ModClientTest extends ServerTest {
    /** The page counter drawn in one frame of the guide, e.g. "Page 5". */
    private String page() {
        String frame = run(":frame");
        // Cuts from the character after the opening quote up to just before " / 25". The result
        // is, for example, "Page 5", with the total of 25 dropped.
        return frame.substring(frame.indexOf("\"Page ") + 1, frame.indexOf(" / 25\""));
    }

    @Test
    void guideOpensTurnsAndClosesOnKeys() {
        Minecraft minecraft = Minecraft.getInstance();
        run(":key G");
        // One tick lets the opened screen take effect before it is checked.
        host.tick(1);
        assertInstanceOf(ModGuideScreen.class, minecraft.screen);
        assertEquals("Page 1", page());
        String frame = run(":frame");
        assertTrue(frame.contains("[screen] Kingdom Guide\n  fill 0,0 -> 427,240 #C0101010\n"), "background under the book: " + frame);
        // These are four different ways to go forward one page each, so 1 + 4 = page 5.
        run(":key RIGHT");
        run(":key D");
        run(":scroll -1");
        run(":click >");
        assertEquals("Page 5", page());
        // The four matching backward inputs return from page 5 to page 1.
        run(":key LEFT");
        run(":key A");
        run(":scroll 1");
        run(":click <");
        assertEquals("Page 1", page());
        run(":key END");
        assertEquals("Page 25", page());
        run(":key HOME");
        assertEquals("Page 1", page());
        // G toggles the guide: pressed while it is open, it closes it.
        run(":key G");
        assertNull(minecraft.screen);
        run(":key G");
        host.tick(1);
        run(":key ESCAPE");
        assertNull(minecraft.screen);
    }

    @Test
    void hudShowsTheKingdomEveryTwentyTicksAndClearsOnLeaving() {
        String name = foundKingdom(0, 0, 1).getName();
        run("/setkingdomrep " + name + " | 50");
        assertTrue(run("/joinkingdom " + name).contains("You joined " + name));
        // 20 ticks alone do not show the name yet; the next tick does.
        host.tick(20);
        assertFalse(run(":frame").contains("\"" + name + "\""));
        host.tick(1);
        String frame = run(":frame");
        assertTrue(frame.contains("\"" + name + "\""), frame);
        assertTrue(frame.contains("\"Population: 1\""), frame);
        assertTrue(frame.contains("\"Your Rep: 50\""), frame);
        assertTrue(frame.contains("\"Roads: Not Built\""), frame);
        // Stopping the host clears the HUD state.
        host.stop();
        assertFalse(KingdomHudData.hasKingdom);
    }

    @Test
    void playerWithoutKingdomGetsEmptyHud() {
        // Data set by hand stays on screen until the next refresh. That refresh finds no kingdom
        // for the player and clears it, leaving an empty 427x240 frame.
        KingdomHudData.hasKingdom = true;
        KingdomHudData.kingdomName = "Stale";
        host.tick(20);
        assertTrue(run(":frame").contains("\"Stale\""));
        host.tick(1);
        assertFalse(KingdomHudData.hasKingdom);
        assertEquals("[frame] 427x240\n", run(":frame"));
    }
}
