// Stand-in for the host (Minecraft), for the kingdom mod: the built-in registries the mod's deferred registers name.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>() {
    };
    public static final Registry<Block> BLOCK = new Registry<>() {
    };
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new Registry<>() {
    };

    private BuiltInRegistries() {
    }
}
