package kingdom.debug;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.nio.file.Path;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;

import kingdom.ServerTest;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;
import kingdom.kingdom.KingdomSavedData;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import standin.StandIn;

/**
 * Two kingdoms with a trade agreement and a food route between them; their saved data can be
 * damaged by hand, and the log of the next start read.
 */
abstract class DamagedWorldTest extends ServerTest {
    protected Kingdom first;
    protected Kingdom second;
    protected UUID strayConqueror;
    protected final StringWriter log = new StringWriter();

    /**
     * Ten members (king, general, two soldiers) and six (a king), a treaty signed at game time 0,
     * and roles assigned by the first ticks.
     */
    protected void twoTradingKingdoms() {
        first = foundKingdom(0, 0, 10);
        second = foundRival(first, 400, 0, 6);
        String proposed = run("/kingdomdiplomacy propose trade \"" + first.getName() + "\" \"" + second.getName() + "\"");
        Matcher id = Pattern.compile("Proposal id: (\\S+)").matcher(proposed);
        assertTrue(id.find(), proposed);
        run("/kingdomdiplomacy accept " + id.group(1) + " " + second.getName());
        String created = run("/kingdomtrade create food 10 20 \"" + first.getName() + "\" " + second.getName());
        assertTrue(created.contains("Route UUID: "), created);
        host.tick(40);
        run("");
    }

    /**
     * Stops the server, damages the saved kingdoms and starts again, reading the log of the start.
     * First: a soldier that is no member, the king listed as a soldier, a duplicate trade route, a
     * keep built without a position, conquered by a kingdom that does not exist. Second: lost its
     * copy of the route and its relation, and its king is also its general.
     */
    protected void damageSavedDataAndRestart() throws Exception {
        host.stop();
        Path file = folder.resolve("world/data/" + KingdomSavedData.DATA_NAME + ".dat");
        CompoundTag root = NbtIo.read(file);
        ListTag kingdoms = root.getCompound("data").getList("Kingdoms", 10);
        CompoundTag saved = kingdoms.getCompound(0);
        saved.getList("Soldiers", 8).add(StringTag.valueOf(UUID.randomUUID().toString()));
        saved.getList("Soldiers", 8).add(StringTag.valueOf(saved.getUUID("KingId").toString()));
        ListTag routes = saved.getList("TradeRoutes", 10);
        routes.add(routes.getCompound(0));
        saved.putBoolean("KeepBuilt", true);
        saved.putBoolean("IsConquered", true);
        strayConqueror = UUID.randomUUID();
        saved.putUUID("ConqueredBy", strayConqueror);
        saved = kingdoms.getCompound(1);
        saved.put("TradeRoutes", new ListTag());
        saved.put("DiplomaticRelations", new ListTag());
        saved.putBoolean("HasGeneral", true);
        saved.putUUID("GeneralId", saved.getUUID("KingId"));
        saved.putString("GeneralName", saved.getString("KingName"));
        NbtIo.write(root, file);
        startReadingTheLog();
    }

    /** Reads the log of the next start, each message without the mod's prefix. */
    protected void startReadingTheLog() {
        WriterAppender appender = WriterAppender.newBuilder().setName("test").setTarget(log)
                .setLayout(PatternLayout.newBuilder().withPattern("%replace{%msg}{^\\[[^\\]]*\\] }{}%n").build()).build();
        appender.start();
        ((Logger) LogManager.getRootLogger()).addAppender(appender);
        host = StandIn.start(folder);
        ((Logger) LogManager.getRootLogger()).removeAppender(appender);
        run("");
        first = KingdomManager.findKingdomById(host.server(), first.getId());
        second = KingdomManager.findKingdomById(host.server(), second.getId());
    }
}
