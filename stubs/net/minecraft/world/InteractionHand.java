// Stand-in for the host (Minecraft), for the kingdom mod: hands.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND
}
