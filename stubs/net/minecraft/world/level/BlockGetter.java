// Stand-in for the host (Minecraft), for the kingdom mod: read access to blocks.
package net.minecraft.world.level;

public interface BlockGetter {
}
