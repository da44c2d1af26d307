// Stand-in for the host (Minecraft), for the kingdom mod: something that stands for an item.
package net.minecraft.world.level;

public interface ItemLike {
}
