// Stand-in for the host (Minecraft), for the kingdom mod: a pillager.
package net.minecraft.world.entity.monster;

import net.minecraft.world.level.Level;

public class Pillager extends Monster {
    public Pillager(Level level) {
        super("pillager", level, 24.0F);
    }
}
