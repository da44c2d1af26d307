// Stand-in for the host (Minecraft), for the kingdom mod: equipment slots.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND,
    HEAD,
    CHEST,
    LEGS,
    FEET
}
