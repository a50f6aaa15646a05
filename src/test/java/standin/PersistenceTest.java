package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.bellaren.deathwithwings.economy.EconomySavedData;
import com.bellaren.isometricatlas.client.data.ChunkSnapshot;
import com.bellaren.isometricatlas.client.data.MapArchive;
import com.bellaren.isometricatlas.client.data.Waypoint;
import cn.bellaren.mig29.config.Mig29Config;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PersistenceTest {
    @TempDir
    Path dir;

    @Test
    void economyAccountsSurviveAnNbtFile() throws Exception {
        CompoundTag account = new CompoundTag();
        account.putUUID("Player", UUID.randomUUID());
        account.putInt("PointTenths", 125);
        account.putInt("Points", 12);
        account.putLong("Money", 9_000_000_000L);
        account.putLong("LastIncomeDay", 3);
        account.putLong("FundraiserAmount", 500);
        account.putLong("FundraiserStart", 10);
        account.putLong("FundraiserEnd", 20);
        account.putLong("FundraiserCooldownUntil", 30);
        account.putBoolean("ReconnaissanceUnlocked", true);
        ListTag accounts = new ListTag();
        accounts.add(account);
        CompoundTag root = new CompoundTag();
        root.put("Accounts", accounts);

        Path file = dir.resolve("data/economy.dat");
        NbtIo.writeCompressed(root, file);
        EconomySavedData data = EconomySavedData.load(NbtIo.readCompressed(file), null);
        assertEquals(root, data.save(new CompoundTag(), null));
    }

    @Test
    void atlasWaypointsAndChunksRoundTrip() throws Exception {
        Path file = dir.resolve("atlas/world.atlas");
        int[] colors = new int[ChunkSnapshot.CELL_COUNT];
        colors[5] = 0x336699;
        short[] heights = new short[ChunkSnapshot.CELL_COUNT];
        heights[5] = 71;
        ChunkSnapshot chunk = new ChunkSnapshot(2, -3, colors, heights, new int[ChunkSnapshot.CELL_COUNT], 42L);
        Waypoint waypoint = new Waypoint(UUID.randomUUID(), "Base", 10.5, 64, -3.25, 0xFF0000, 2, true);
        MapArchive.saveAsync(file, new MapArchive.ArchiveData(Map.of(ChunkSnapshot.key(2, -3), chunk),
                List.of(waypoint)));
        for (int i = 0; i < 200 && !Files.exists(file); i++) {
            Thread.sleep(25);
        }
        assertEquals(List.of(waypoint), MapArchive.loadWaypoints(file));
        ChunkSnapshot loaded = MapArchive.load(file).chunks().get(ChunkSnapshot.key(2, -3));
        assertEquals(0x336699, loaded.color(5, 0));
        assertEquals(71, loaded.height(5, 0));

        Files.write(file, new byte[] {1, 2, 3});
        assertTrue(MapArchive.loadWaypoints(file).isEmpty());
    }

    @Test
    void configFileIsWrittenCorrectedAndRead() throws Exception {
        Path file = dir.resolve("config/mig29.toml");
        Mig29Config.SPEC.bind(file);
        assertTrue(Files.readString(file).contains("collisionHalfLength = 7.8"));

        Files.writeString(file, Files.readString(file).replace("collisionHalfLength = 7.8", "collisionHalfLength = 99.0")
                .replace("collisionHalfWidth = 1.7", "collisionHalfWidth = 2.5"));
        Mig29Config.SPEC.bind(file);
        assertEquals(7.8, Mig29Config.COLLISION_HALF_LENGTH.get());
        assertEquals(2.5, Mig29Config.COLLISION_HALF_WIDTH.get());
        assertTrue(Files.readString(file).contains("collisionHalfLength = 7.8"));

        Mig29Config.COLLISION_HALF_WIDTH.set(3.0);
        Mig29Config.COLLISION_HALF_WIDTH.save();
        Mig29Config.COLLISION_HALF_WIDTH.set(1.7);
        Mig29Config.SPEC.bind(file);
        assertEquals(3.0, Mig29Config.COLLISION_HALF_WIDTH.get());
        Mig29Config.COLLISION_HALF_WIDTH.set(Mig29Config.COLLISION_HALF_WIDTH.getDefault());
    }

    @Test
    void translatedTextUsesTheLanguageFile() {
        assertEquals("Alex was struck by Steve's Bellaren",
                Component.translatable("death.attack.bellaren.player", "Alex", Component.literal("Steve")).getString());
        assertEquals("no.such.key", Component.translatable("no.such.key").getString());
    }
}
