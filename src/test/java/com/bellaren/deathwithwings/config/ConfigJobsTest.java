package com.bellaren.deathwithwings.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import cn.bellaren.mig29.config.Mig29Config;
import cn.bellaren.mig29.entity.Mig29Entity;
import cn.bellaren.mig29.registry.ModItems;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;
import standin.Input;

/** C1: the mod's two config files are written with their defaults at start, and the mod reads their values. */
class ConfigJobsTest {
    /**
     * Start-up must keep the value the user wrote and fill in only the keys that are missing. It
     * must also create the held-item file, which does not exist beforehand.
     */
    @Test
    void c1ConfigFilesAreCreatedWithDefaultsAndRead(@TempDir Path dir) throws Exception {
        // The MiG file holds one value set by the user; the held-item file does not exist yet.
        Path mig = dir.resolve("config/deathwithwings-common.toml");
        Path held = dir.resolve("config/deathwithwings-client.toml");
        Files.createDirectories(mig.getParent());
        // Only the one key is written, so 1.7 can only come from the defaults, while 5.0 has to
        // survive the rewrite.
        Files.writeString(mig, "[geometry]\ncollisionHalfLength = 5.0\n");
        Game game = Game.start(dir);
        try {
            String migText = Files.readString(mig);
            assertTrue(migText.contains("collisionHalfLength = 5.0"), migText);
            assertTrue(migText.contains("collisionHalfWidth = 1.7"), migText);
            String heldText = Files.readString(held);
            assertTrue(heldText.contains("[aircraftMissile]") && heldText.contains("scaleMultiplier = 1.5"), heldText);
            assertEquals(1.5, HeldItemModelConfig.MISSILE.scaleMultiplier().get());
            assertEquals(-135.0, HeldItemModelConfig.BOMB.rotationX().get());

            // The deployed MiG-29 takes its collision box from the values read: 2 x 5.0 long, 2 x 1.7 wide.
            game.player.getInventory().setItem(game.player.getInventory().selected,
                    new ItemStack(ModItems.MIG29_DEPLOYER.get()));
            // A pitch of 60 aims the view downward. A yaw of 0 faces +Z, which is why the length
            // is measured along Z below.
            Input.setRotation(0.0F, 60.0F);
            game.tick(1);
            Input.useItem();
            game.tick(1);
            // This takes the first plane within 20 blocks, so exactly one MiG-29 is expected in
            // range.
            Mig29Entity plane = game.player.serverLevel().getEntitiesOfClass(Mig29Entity.class,
                    game.player.getBoundingBox().inflate(20)).get(0);
            AABB box = plane.getBoundingBox();
            // Each extent is twice the half-size read from the file: 2 × 5.0 = 10.0 along Z and 2
            // × 1.7 = 3.4 along X.
            assertEquals(10.0, box.maxZ - box.minZ, 1e-3);
            assertEquals(3.4, box.maxX - box.minX, 1e-3);
            assertEquals(5.0, Mig29Config.COLLISION_HALF_LENGTH.get());
        } finally {
            game.stop();
        }
    }
}
