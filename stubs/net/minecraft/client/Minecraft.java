// Stand-in for the host (Minecraft), for the kingdom mod: the client, with its player, level, screen, font and window.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** Set while a world is joined, null otherwise. */
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Font font = new Font();
    public final Options options = new Options();
    private final Window window = new Window();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    /** Opens a screen sized to the scaled window (null closes the open one). */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(font, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }
}
