// Stand-in for the host (Minecraft), for the kingdom mod: a registry, only named by the mod's deferred registers.
package net.minecraft.core;

public interface Registry<T> {
}
