// Stand-in for the host (Minecraft), for the kingdom mod: the buffer type play payloads are coded with.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
