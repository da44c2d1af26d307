/*
 * Client-only entry point. It registers the guide key on the mod bus, and on the game bus adds a
 * per-tick handler and the HUD overlay renderer. Each client tick toggles the guide screen on key
 * presses and, about once per second, asks the server for fresh HUD data through ModNetwork.
 */
package kingdom.client;

import com.mojang.blaze3d.platform.InputConstants;

import kingdom.ModMain;
import kingdom.network.ModNetwork;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

@Mod(value = ModMain.MODID, dist = Dist.CLIENT)
public class ModClient {

    /**
     * Default binding is G; players can rebind it, and the lookup uses the translation keys given
     * here.
     */
    public static final KeyMapping OPEN_GUIDE_KEY = new KeyMapping(
            "key.kingdom.open_guide",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G,
            "key.categories.kingdom"
    );

    /**
     * Counts client ticks between HUD update requests; it is reset to zero when a request is sent
     * or when no world is loaded.
     */
    private int hudRequestTimer = 0;

    public ModClient(IEventBus modEventBus) {
        modEventBus.addListener(this::registerKeyMappings);

        NeoForge.EVENT_BUS.addListener(this::onClientTick);

        NeoForge.EVENT_BUS.addListener(KingdomHudOverlay::onRenderGui);
    }

    private void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_GUIDE_KEY);
    }

    private void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();

        // Without a player or level there is nothing to show, so the HUD snapshot is cleared and
        // the request countdown restarts from zero on the next world join.
        if (minecraft.player == null || minecraft.level == null) {
            KingdomHudData.clear();
            hudRequestTimer = 0;
            return;
        }

        // consumeClick is drained in a loop so several presses queued within one tick are each
        // handled. The guide only opens when no other screen is up, and only closes when the guide
        // itself is the current screen.
        while (OPEN_GUIDE_KEY.consumeClick()) {
            if (minecraft.screen instanceof ModGuideScreen) {
                minecraft.setScreen(null);
            } else if (minecraft.screen == null) {
                minecraft.setScreen(new ModGuideScreen());
            }
        }

        hudRequestTimer++;

        // At 20 client ticks per second this sends one request roughly every second while in a
        // world.
        if (hudRequestTimer >= 20) {
            hudRequestTimer = 0;
            ModNetwork.requestHudUpdate();
        }
    }
}
