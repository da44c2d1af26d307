// Stand-in for the host (Minecraft), for the kingdom mod: makes damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource mobAttack(LivingEntity attacker) {
        return new DamageSource(attacker);
    }

    public DamageSource playerAttack(Player attacker) {
        return new DamageSource(attacker);
    }
}
