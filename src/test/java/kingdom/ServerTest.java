package kingdom;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;
import net.minecraft.core.BlockPos;
import standin.StandIn;

/**
 * Starts the stand-in server on a fresh world, as the start does, and types console lines into it.
 */
public abstract class ServerTest {
    @TempDir
    protected Path folder;

    protected StandIn host;

    @BeforeEach
    void startServer() throws Exception {
        beforeStart(folder);
        host = StandIn.start(folder);
    }

    /**
     * Runs before the first start. The mod loads once per test class (each class runs in its own
     * process), reading its config files from folder/config, so a test class may write them here.
     */
    protected void beforeStart(Path folder) throws Exception {
    }

    @AfterEach
    void stopServer() {
        host.stop();
    }

    protected String run(String line) {
        return host.run(line);
    }

    /** Runs a line and checks that what it printed shows every text; returns the output. */
    protected String assertShows(String line, String... texts) {
        String out = run(line);
        for (String text : texts) {
            assertTrue(out.contains(text), out);
        }
        return out;
    }

    /** Writes a config file of the mod into folder/config; called from beforeStart. */
    protected static void writeConfig(Path folder, String file, String text) throws IOException {
        Files.createDirectories(folder.resolve("config"));
        Files.writeString(folder.resolve("config").resolve(file), text);
    }

    /** Ticks until the overworld's game time reaches gameTime. */
    protected void tickUntil(long gameTime) {
        host.tick((int) (gameTime - host.server().overworld().getGameTime()));
    }

    protected void restart() {
        host.stop();
        host = StandIn.start(folder);
    }

    /** Places a bell at (x, 64, z) and summons villagers in rows of five beside it. */
    protected Kingdom foundKingdom(int x, int z, int villagers) {
        run("/setblock " + x + " 64 " + z + " bell");
        summonVillagers(x, z, villagers);
        return KingdomManager.findKingdom(host.server().overworld(), new BlockPos(x, 64, z));
    }

    /**
     * Founds a kingdom at (x, z), or 500 blocks further east each time its name, drawn at random,
     * repeats the other kingdom's.
     */
    protected Kingdom foundRival(Kingdom other, int x, int z, int villagers) {
        Kingdom kingdom = foundKingdom(x, z, villagers);
        while (kingdom.getName().equals(other.getName())) {
            x += 500;
            kingdom = foundKingdom(x, z, villagers);
        }
        return kingdom;
    }

    protected void summonVillagers(int x, int z, int count) {
        for (int i = 0; i < count; i++) {
            run("/summon villager " + (x + 2 + i % 5 * 2) + " 64 " + (z + 2 + i / 5 * 2));
        }
    }
}
