// Stand-in for the host (Minecraft), for the kingdom mod: one line of text ready to draw.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    String getString();
}
