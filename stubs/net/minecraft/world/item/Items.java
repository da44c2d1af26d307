// Stand-in for the host (Minecraft), for the kingdom mod: the item types the mod uses.
package net.minecraft.world.item;

public final class Items {
    /**
     * Each entry is a bare named Item with no properties or registry entry, unlike Minecraft's
     * registered items.
     */
    public static final Item DIAMOND_AXE = new Item("diamond_axe");
    public static final Item DIAMOND_CHESTPLATE = new Item("diamond_chestplate");
    public static final Item DIAMOND_SWORD = new Item("diamond_sword");
    public static final Item GOLDEN_AXE = new Item("golden_axe");
    public static final Item GOLDEN_SWORD = new Item("golden_sword");
    public static final Item IRON_AXE = new Item("iron_axe");
    public static final Item IRON_BOOTS = new Item("iron_boots");
    public static final Item IRON_CHESTPLATE = new Item("iron_chestplate");
    public static final Item IRON_HELMET = new Item("iron_helmet");
    public static final Item IRON_LEGGINGS = new Item("iron_leggings");
    public static final Item IRON_SWORD = new Item("iron_sword");
    public static final Item NETHERITE_AXE = new Item("netherite_axe");
    public static final Item NETHERITE_SWORD = new Item("netherite_sword");
    public static final Item STONE_AXE = new Item("stone_axe");
    public static final Item STONE_SWORD = new Item("stone_sword");
    public static final Item WOODEN_AXE = new Item("wooden_axe");
    public static final Item WOODEN_SWORD = new Item("wooden_sword");

    private Items() {
    }
}
