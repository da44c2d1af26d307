// Stand-in for the host (Minecraft), for the kingdom mod: villager professions, one instance each.
package net.minecraft.world.entity.npc;

import java.util.LinkedHashMap;
import java.util.Map;

public record VillagerProfession(String name) {
    private static final Map<String, VillagerProfession> BY_NAME = new LinkedHashMap<>();

    public static final VillagerProfession NONE = register("none");
    public static final VillagerProfession ARMORER = register("armorer");
    public static final VillagerProfession BUTCHER = register("butcher");
    public static final VillagerProfession CARTOGRAPHER = register("cartographer");
    public static final VillagerProfession CLERIC = register("cleric");
    public static final VillagerProfession FARMER = register("farmer");
    public static final VillagerProfession FISHERMAN = register("fisherman");
    public static final VillagerProfession FLETCHER = register("fletcher");
    public static final VillagerProfession LIBRARIAN = register("librarian");
    public static final VillagerProfession MASON = register("mason");
    public static final VillagerProfession TOOLSMITH = register("toolsmith");
    public static final VillagerProfession WEAPONSMITH = register("weaponsmith");

    private static VillagerProfession register(String name) {
        VillagerProfession profession = new VillagerProfession(name);
        BY_NAME.put(name, profession);
        return profession;
    }

    /** The profession named "name" or "minecraft:name", or null. */
    public static VillagerProfession byName(String name) {
        // Minecraft's VillagerProfession has no such lookup; professions there are found through
        // the villager profession registry.
        return BY_NAME.get(name.startsWith("minecraft:") ? name.substring(10) : name);
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
