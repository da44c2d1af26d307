/*
 * Carries the figures the HUD overlay shows from the server to the client as one network payload.
 * STREAM_CODEC joins write and read, which must handle the fields in the same order: one flag, the
 * five texts, the ten counts, then the three built flags. empty() is the answer sent when the
 * player belongs to no kingdom.
 */
package kingdom.network;

import kingdom.ModMain;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The server's answer to a HUD request: what the overlay shows of the player's kingdom.
 * hasKingdom is false in the empty answer for a player with no kingdom.
 */
public record KingdomHudPayload(
        boolean hasKingdom,
        String kingdomName,
        String ruler,
        String general,
        String status,
        String siegeStatus,
        int population,
        int soldiers,
        int treasury,
        int food,
        int wood,
        int stone,
        int iron,
        int prosperity,
        int taxRate,
        int reputation,
        boolean wallsBuilt,
        boolean keepBuilt,
        boolean roadsBuilt
) implements CustomPacketPayload {
    /**
     * The payload's id, "kingdom_hud" under the mod's namespace; both sides find this payload's
     * codec by this id.
     */
    public static final Type<KingdomHudPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath(ModMain.MODID, "kingdom_hud"));
    /**
     * Fields travel in the order write puts them, so a new component must go into write and read
     * at the same position, or every later field is read from the wrong bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, KingdomHudPayload> STREAM_CODEC =
            StreamCodec.of(KingdomHudPayload::write, KingdomHudPayload::read);

    /**
     * Every text is an empty string rather than null, so write has a string to send for each text
     * field.
     */
    public static KingdomHudPayload empty() {
        return new KingdomHudPayload(false, "", "", "", "", "",
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, false, false);
    }

    /**
     * Writes 1 boolean, 5 strings, 10 ints and 3 booleans; writeInt always takes four bytes, so
     * negative counts go through as they are.
     */
    private static void write(RegistryFriendlyByteBuf buffer, KingdomHudPayload payload) {
        buffer.writeBoolean(payload.hasKingdom);
        buffer.writeUtf(payload.kingdomName);
        buffer.writeUtf(payload.ruler);
        buffer.writeUtf(payload.general);
        buffer.writeUtf(payload.status);
        buffer.writeUtf(payload.siegeStatus);
        buffer.writeInt(payload.population);
        buffer.writeInt(payload.soldiers);
        buffer.writeInt(payload.treasury);
        buffer.writeInt(payload.food);
        buffer.writeInt(payload.wood);
        buffer.writeInt(payload.stone);
        buffer.writeInt(payload.iron);
        buffer.writeInt(payload.prosperity);
        buffer.writeInt(payload.taxRate);
        buffer.writeInt(payload.reputation);
        buffer.writeBoolean(payload.wallsBuilt);
        buffer.writeBoolean(payload.keepBuilt);
        buffer.writeBoolean(payload.roadsBuilt);
    }

    /**
     * Java evaluates constructor arguments left to right, so each read takes the next field in the
     * same order write wrote it.
     */
    private static KingdomHudPayload read(RegistryFriendlyByteBuf buffer) {
        return new KingdomHudPayload(buffer.readBoolean(), buffer.readUtf(), buffer.readUtf(), buffer.readUtf(),
                buffer.readUtf(), buffer.readUtf(), buffer.readInt(), buffer.readInt(), buffer.readInt(),
                buffer.readInt(), buffer.readInt(), buffer.readInt(), buffer.readInt(), buffer.readInt(),
                buffer.readInt(), buffer.readInt(), buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean());
    }

    /**
     * Lets the network layer tell this payload from others by TYPE.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
