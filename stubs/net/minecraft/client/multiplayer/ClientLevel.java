// Stand-in for the host (Minecraft), for the kingdom mod: the level on the client side (it has no server).
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(null, dimension);
    }
}
