// Stand-in for the host (Minecraft), for the kingdom mod: a zombie.
package net.minecraft.world.entity.monster;

import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(Level level) {
        super("zombie", level, 20.0F);
    }
}
