/*
 * Draws the kingdom panel in the top-right corner after the vanilla GUI renders. onRenderGui
 * returns early unless KingdomHudData.hasKingdom is set, a player exists and the GUI is not
 * hidden. It then fills a translucent box, outlines it and writes the rows. Each draw helper
 * returns the next y position, so rows stack by threading textY through the calls.
 */
package kingdom.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

public final class KingdomHudOverlay {

    /**
     * Panel size in GUI-scaled pixels; HEIGHT is sized to the rows. Relative to the panel top, the
     * last row (Siege) starts at 201 and, with 9-pixel-tall text, ends near 210, inside the 215
     * height and above the 2-pixel bottom border at 213.
     */
    private static final int WIDTH = 170;
    private static final int HEIGHT = 215;

    private KingdomHudOverlay() {
    }

    /**
     * Reads KingdomHudData directly each frame, so the panel reflects whatever apply or clear last
     * wrote.
     */
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (!KingdomHudData.hasKingdom) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.player == null) {
            return;
        }

        if (minecraft.options.hideGui) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();

        int screenWidth = minecraft.getWindow().getGuiScaledWidth();

        // Anchors the panel to the right edge with an 8-pixel margin: at a scaled width of 480, x
        // = 480 - 170 - 8 = 302, so the box spans 302 to 472.
        int x = screenWidth - WIDTH - 8;
        int y = 8;

        // The colour is ARGB; the 0xB0 alpha keeps the dark background partly see-through.
        graphics.fill(x, y, x + WIDTH, y + HEIGHT, 0xB0101010);
        drawBorder(graphics, x, y, WIDTH, HEIGHT, 0xFFFFC857);

        int textX = x + 8;
        int textY = y + 7;

        graphics.drawString(minecraft.font, KingdomHudData.kingdomName, textX, textY, 0xFFFFD966, false);
        // The two header rows advance by 13 pixels, while drawText and drawColoredText advance by
        // 10.
        textY += 13;

        graphics.drawString(minecraft.font, KingdomHudData.status, textX, textY, getStatusColor(KingdomHudData.status), false);
        textY += 13;

        drawDivider(graphics, x, textY);
        textY += 6;

        textY = drawText(graphics, minecraft, textX, textY, "Ruler: " + KingdomHudData.ruler);
        textY = drawText(graphics, minecraft, textX, textY, "General: " + KingdomHudData.general);

        textY += 3;

        textY = drawText(graphics, minecraft, textX, textY, "Population: " + KingdomHudData.population);
        textY = drawText(graphics, minecraft, textX, textY, "Soldiers: " + KingdomHudData.soldiers);

        textY += 3;

        textY = drawColoredText(graphics, minecraft, textX, textY, "Treasury: " + KingdomHudData.treasury, 0xFFFFD966);
        textY = drawColoredText(graphics, minecraft, textX, textY, "Food: " + KingdomHudData.food, 0xFF8CE99A);
        textY = drawColoredText(graphics, minecraft, textX, textY, "Wood: " + KingdomHudData.wood, 0xFFD4A373);
        textY = drawColoredText(graphics, minecraft, textX, textY, "Stone: " + KingdomHudData.stone, 0xFFC0C0C0);
        textY = drawColoredText(graphics, minecraft, textX, textY, "Iron: " + KingdomHudData.iron, 0xFFE0E0E0);

        textY += 3;

        textY = drawColoredText(graphics, minecraft, textX, textY, "Prosperity: " + KingdomHudData.prosperity + "/100", prosperityColor());
        textY = drawText(graphics, minecraft, textX, textY, "Taxes: " + KingdomHudData.taxRate + "%");
        textY = drawText(graphics, minecraft, textX, textY, "Your Rep: " + KingdomHudData.reputation);

        textY += 3;

        textY = drawText(graphics, minecraft, textX, textY, "Walls: " + builtLabel(KingdomHudData.wallsBuilt));
        textY = drawText(graphics, minecraft, textX, textY, "Keep: " + builtLabel(KingdomHudData.keepBuilt));
        textY = drawText(graphics, minecraft, textX, textY, "Roads: " + builtLabel(KingdomHudData.roadsBuilt));

        // The Siege row is skipped when the status equals "None" in any letter case; its returned
        // y is not used because it is the last row.
        if (!KingdomHudData.siegeStatus.equalsIgnoreCase("None")) {
            drawColoredText(graphics, minecraft, textX, textY, "Siege: " + KingdomHudData.siegeStatus, 0xFFFF5555);
        }
    }

    private static int drawText(GuiGraphics graphics, Minecraft minecraft, int x, int y, String text) {
        return drawColoredText(graphics, minecraft, x, y, text, 0xFFFFFFFF);
    }

    /**
     * Draws without a shadow and returns y + 10, the row pitch every caller depends on for
     * stacking.
     */
    private static int drawColoredText(GuiGraphics graphics, Minecraft minecraft, int x, int y, String text, int color) {
        graphics.drawString(minecraft.font, text, x, y, color, false);
        return y + 10;
    }

    /**
     * Four 2-pixel strips drawn over the filled background; the strips overlap at the corners.
     */
    private static void drawBorder(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        graphics.fill(x, y, x + width, y + 2, color);
        graphics.fill(x, y + height - 2, x + width, y + height, color);
        graphics.fill(x, y, x + 2, y + height, color);
        graphics.fill(x + width - 2, y, x + width, y + height, color);
    }

    /**
     * Inset 7 pixels from each side so it sits just inside the 2-pixel border.
     */
    private static void drawDivider(GuiGraphics graphics, int x, int y) {
        graphics.fill(x + 7, y, x + WIDTH - 7, y + 1, 0x66FFFFFF);
    }

    private static String builtLabel(boolean value) {
        return value ? "Built" : "Not Built";
    }

    /**
     * Green at 70 and above, yellow from 35 to 69, red below 35; a prosperity of 50 fails the
     * first test and passes the second, so it is yellow.
     */
    private static int prosperityColor() {
        if (KingdomHudData.prosperity >= 70) {
            return 0xFF55FF55;
        }

        if (KingdomHudData.prosperity >= 35) {
            return 0xFFFFFF55;
        }

        return 0xFFFF5555;
    }

    /**
     * Substrings are tested in order, so the first match wins: a status like "Conquered, at war"
     * contains "war" and is shown red, not orange. Anything matching none of the keywords is
     * green.
     */
    private static int getStatusColor(String status) {
        String lower = status.toLowerCase();

        if (lower.contains("war") || lower.contains("siege")) {
            return 0xFFFF5555;
        }

        if (lower.contains("conquered")) {
            return 0xFFFFAA00;
        }

        if (lower.contains("player ruled")) {
            return 0xFF55FFFF;
        }

        return 0xFF55FF55;
    }
}
