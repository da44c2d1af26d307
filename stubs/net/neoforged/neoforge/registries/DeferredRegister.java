// Stand-in for the host (NeoForge), for the kingdom mod: a deferred register (the mod adds no entries).
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private DeferredRegister() {
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>();
    }

    public void register(IEventBus bus) {
    }
}
