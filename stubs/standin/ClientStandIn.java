// Stand-in host for the kingdom mod: the client side of single player, and the client verbs typed on the console.
package standin;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

public final class ClientStandIn implements StandIn.Client {
    private final Queue<Runnable> work = new ArrayDeque<>();

    /** The client joins the world the given player is in. */
    public ClientStandIn(Player joined) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = new ClientLevel(joined.level().dimension());
        minecraft.player = new LocalPlayer(minecraft.level, joined.getName().getString());
        minecraft.player.setUUID(joined.getUUID());
    }

    @Override
    public Player player() {
        return Minecraft.getInstance().player;
    }

    @Override
    public void execute(Runnable task) {
        work.add(task);
    }

    /** One client tick: queued work, then the tick event. */
    @Override
    public void tick() {
        while (!work.isEmpty()) {
            work.poll().run();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** The player leaves the world: the screen closes, player and level are cleared, and the client ticks once. */
    @Override
    public void leave() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(null);
        minecraft.player = null;
        minecraft.level = null;
        tick();
    }

    /** ":key <name>", ":scroll <delta>", ":frame", ":click <label>"; false for any other line. */
    @Override
    public boolean handle(String line) {
        String[] words = line.substring(1).split(" ", 2);
        String argument = words.length > 1 ? words[1].strip() : "";
        Minecraft minecraft = Minecraft.getInstance();
        switch (words[0]) {
            case "key" -> pressKey(minecraft, argument);
            case "scroll" -> {
                if (minecraft.screen == null) {
                    Console.print("[error] No screen is open");
                } else {
                    minecraft.screen.mouseScrolled(0, 0, 0, Double.parseDouble(argument));
                }
            }
            case "frame" -> drawFrame(minecraft);
            case "click" -> click(minecraft, argument);
            default -> {
                return false;
            }
        }
        return true;
    }

    /** An open screen takes the key; otherwise each key mapping bound to it counts a press for the next tick. */
    private static void pressKey(Minecraft minecraft, String name) {
        int keyCode = keyCode(name.toUpperCase());
        if (keyCode < 0) {
            Console.print("[error] Unknown key: " + name);
        } else if (minecraft.screen != null) {
            minecraft.screen.keyPressed(keyCode, 0, 0);
        } else {
            for (KeyMapping mapping : minecraft.options.keyMappings) {
                if (mapping.matches(keyCode)) {
                    mapping.click();
                }
            }
        }
    }

    /** A letter A-Z, or ESCAPE, LEFT, RIGHT, HOME, END; -1 for any other name. */
    private static int keyCode(String name) {
        if (name.length() == 1 && name.charAt(0) >= 'A' && name.charAt(0) <= 'Z') {
            return GLFW.GLFW_KEY_A + name.charAt(0) - 'A';
        }
        return switch (name) {
            case "ESCAPE" -> GLFW.GLFW_KEY_ESCAPE;
            case "LEFT" -> GLFW.GLFW_KEY_LEFT;
            case "RIGHT" -> GLFW.GLFW_KEY_RIGHT;
            case "HOME" -> GLFW.GLFW_KEY_HOME;
            case "END" -> GLFW.GLFW_KEY_END;
            default -> -1;
        };
    }

    /** One frame: the in-game GUI (RenderGuiEvent.Post), then the open screen over it. */
    private static void drawFrame(Minecraft minecraft) {
        GuiGraphics graphics = new GuiGraphics();
        Console.print("[frame] " + minecraft.getWindow().getGuiScaledWidth() + "x"
                + minecraft.getWindow().getGuiScaledHeight());
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        if (minecraft.screen != null) {
            Console.print("[screen] " + minecraft.screen.getTitle().getString());
            minecraft.screen.render(graphics, 0, 0, 0.0F);
        }
    }

    /** Presses the open screen's button with this label, if it is active. */
    private static void click(Minecraft minecraft, String label) {
        if (minecraft.screen == null) {
            Console.print("[error] No screen is open");
            return;
        }
        for (AbstractWidget widget : minecraft.screen.children()) {
            if (widget instanceof Button button && button.getMessage().getString().equals(label)) {
                if (button.active) {
                    button.onPress();
                }
                return;
            }
        }
        Console.print("[error] No button labelled " + label);
    }
}
