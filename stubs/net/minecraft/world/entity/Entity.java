// Stand-in for the host (Minecraft), for the kingdom mod: an entity with a position in a level.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public abstract class Entity {
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();

    public int tickCount;

    private final String typeName;
    private final Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private boolean removed;
    private Component customName;

    protected Entity(String typeName, Level level) {
        this.typeName = typeName;
        this.level = level;
    }

    public String getTypeName() {
        return typeName;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    public MinecraftServer getServer() {
        return level.getServer();
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public boolean isAlive() {
        return !removed;
    }

    public void setRemoved() {
        removed = true;
    }

    public Component getName() {
        return customName != null ? customName : Component.literal(typeName.substring(0, 1).toUpperCase() + typeName.substring(1));
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    /**
     * The flag is dropped here, unlike Minecraft, which stores it and shows the name tag to
     * clients.
     */
    public void setCustomNameVisible(boolean visible) {
    }

    public AABB getBoundingBox() {
        // Every entity gets a 0.6 by 1.8 box at its position, where Minecraft sizes the box from
        // the entity type's dimensions.
        return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }

    public DamageSources damageSources() {
        return DAMAGE_SOURCES;
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    /** One tick of the entity's own behaviour. */
    public void tick() {
    }
}
