// Stand-in for the host (Minecraft), for the kingdom mod: an entity with health, equipment and effects.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final float maxHealth;
    private float health;
    private boolean baby;

    protected LivingEntity(String typeName, Level level, float maxHealth) {
        super(typeName, level);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(maxHealth, health));
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    public boolean isBaby() {
        return baby;
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public boolean addEffect(MobEffectInstance effect) {
        // The effect is neither kept nor applied, yet true comes back; Minecraft applies it and
        // returns false when it cannot be added.
        return true;
    }

    /**
     * No arm swing happens here, where Minecraft starts the swing animation and sends it to nearby
     * players.
     */
    public void swing(InteractionHand hand) {
    }

    /** Posts the damage event, lowers health and, at zero, posts the death event and dies. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (!isAlive() || health <= 0.0F) {
            return false;
        }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source));
        setHealth(health - amount);
        if (health <= 0.0F) {
            NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
            die();
        }
        return true;
    }

    protected void die() {
        level().removeEntity(this);
    }
}
