// Stand-in for Minecraft's net.minecraft.util.datafix.DataFixTypes.
package net.minecraft.util.datafix;

/** Kinds of saved data the game can upgrade; the stand-in upgrades nothing (callers pass null). */
public enum DataFixTypes {
    SAVED_DATA_COMMAND_STORAGE
}
