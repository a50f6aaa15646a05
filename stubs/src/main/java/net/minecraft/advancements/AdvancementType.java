// Stand-in for Minecraft's net.minecraft.advancements.AdvancementType.
package net.minecraft.advancements;

/** The frame of an advancement. */
public enum AdvancementType {
    TASK("task"),
    CHALLENGE("challenge"),
    GOAL("goal");

    private final String name;

    AdvancementType(String name) {
        this.name = name;
    }

    public static AdvancementType byName(String name) {
        for (AdvancementType type : values()) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return TASK;
    }
}
