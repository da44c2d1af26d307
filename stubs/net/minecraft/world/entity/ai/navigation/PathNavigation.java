// Stand-in for the host (Minecraft), for the kingdom mod: walks a mob straight toward its target on the ground.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.levelgen.Heightmap;

public class PathNavigation {
    private static final double BLOCKS_PER_TICK = 0.25;

    private final Mob mob;
    private Entity targetEntity;
    private double targetX;
    private double targetZ;
    private double speed;
    private boolean moving;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.targetEntity = null;
        this.targetX = x;
        this.targetZ = z;
        this.speed = speed;
        this.moving = true;
        // Any target is accepted, whereas Minecraft's navigation returns false when it finds no
        // path.
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
        this.targetEntity = entity;
        return true;
    }

    public boolean isDone() {
        return !moving;
    }

    public void stop() {
        moving = false;
        targetEntity = null;
    }

    public void tick() {
        if (!moving) {
            return;
        }
        if (targetEntity != null) {
            if (!targetEntity.isAlive()) {
                stop();
                return;
            }
            targetX = targetEntity.getX();
            targetZ = targetEntity.getZ();
        }
        double dx = targetX - mob.getX();
        double dz = targetZ - mob.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        double step = BLOCKS_PER_TICK * speed;
        double x = targetX;
        double z = targetZ;
        if (distance > step) {
            x = mob.getX() + dx / distance * step;
            z = mob.getZ() + dz / distance * step;
        } else {
            moving = targetEntity != null;
        }
        int ground = mob.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(x), (int) Math.floor(z));
        // The mob is placed straight onto the ground height, with no pathfinding, collision or
        // jumping as in Minecraft.
        mob.setPos(x, ground, z);
        if (targetEntity != null && distance <= 1.0) {
            stop();
        }
    }
}
