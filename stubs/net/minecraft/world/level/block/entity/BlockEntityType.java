// Stand-in for the host (Minecraft), for the kingdom mod: a block entity type, only named by a deferred register.
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T extends BlockEntity> {
}
