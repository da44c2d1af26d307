// Stand-in for the host (Minecraft), for the kingdom mod: a hostile mob.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class Monster extends Mob {
    protected Monster(String typeName, Level level, float maxHealth) {
        super(typeName, level, maxHealth);
    }
}
