/*
 * Empty client-to-server packet that asks the server for a fresh kingdom HUD.
 */
package kingdom.network;

import kingdom.ModMain;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record KingdomHudRequestPayload() implements CustomPacketPayload {
    public static final KingdomHudRequestPayload INSTANCE = new KingdomHudRequestPayload();
    public static final Type<KingdomHudRequestPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath(ModMain.MODID, "kingdom_hud_request"));
    /**
     * StreamCodec.unit writes no bytes and decodes to the shared INSTANCE.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, KingdomHudRequestPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
