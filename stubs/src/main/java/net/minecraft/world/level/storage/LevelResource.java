// Stand-in for Minecraft's net.minecraft.world.level.storage.LevelResource.
package net.minecraft.world.level.storage;

/** A place inside a world folder. */
public final class LevelResource {
    public static final LevelResource ROOT = new LevelResource(".");
    public static final LevelResource DATA = new LevelResource("data");

    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
