// Stand-in for the host (Minecraft), for the kingdom mod: registry lookups handed to saved data (unused).
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
