// Stand-in for the host (Minecraft), for the kingdom mod: an applied status effect (the stand-in does not keep it).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible,
            boolean showIcon) {
    }
}
