// Stand-in for the host (Minecraft), for the kingdom mod: a living entity that walks by its navigation.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation(this);

    protected Mob(String typeName, Level level, float maxHealth) {
        super(typeName, level, maxHealth);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    @Override
    public void tick() {
        navigation.tick();
    }
}
