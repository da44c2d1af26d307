// Stand-in for the host (Minecraft), for the kingdom mod: prints each fill and text drawn, with corners and colour.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import standin.Console;

public class GuiGraphics {
    public void fill(int x0, int y0, int x1, int y1, int argb) {
        Console.print(String.format("  fill %d,%d -> %d,%d #%08X", x0, y0, x1, y1, argb));
    }

    /** Returns the x just past the text. */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        int x1 = x + font.width(text);
        Console.print(String.format("  text %d,%d -> %d,%d #%08X \"%s\"", x, y, x1, y + font.lineHeight, color, text));
        return x1;
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text.getString(), x - font.width(text.getString()) / 2, y, color, true);
    }
}
