// Stand-in for the host (Minecraft), for the kingdom mod: the status effects the mod uses.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> GLOWING = Holder.direct(new MobEffect("glowing"));

    private MobEffects() {
    }
}
