// Stand-in for the host (Minecraft), for the kingdom mod: text that can be split into lines.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
