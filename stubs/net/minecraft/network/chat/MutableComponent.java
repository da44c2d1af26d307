// Stand-in for the host (Minecraft), for the kingdom mod: text; its style only colours the game's chat, so it is not kept.
package net.minecraft.network.chat;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final Supplier<String> text;

    MutableComponent(Supplier<String> text) {
        this.text = text;
    }

    public MutableComponent withStyle(ChatFormatting style) {
        return this;
    }

    @Override
    public String getString() {
        return text.get();
    }

    @Override
    public String toString() {
        return getString();
    }
}
