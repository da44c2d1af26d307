// Stand-in for the host (Minecraft), for the kingdom mod: the block entity of a bell, furnace or lectern.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
