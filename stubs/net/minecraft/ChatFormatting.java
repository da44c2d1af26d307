// Stand-in for the host (Minecraft), for the kingdom mod: text colours (only recorded).
package net.minecraft;

public enum ChatFormatting {
    GREEN,
    GOLD,
    YELLOW,
    RED,
    GRAY,
    WHITE
}
