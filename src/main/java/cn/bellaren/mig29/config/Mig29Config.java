/*
 * Declares a Forge config spec covering several areas: fuselage collision size, collision volumes
 * that depend on landing-gear state, rendered model offsets, engine effect emitter placement,
 * inventory icon transforms and gear retraction angles. A static initializer builds every entry
 * once, when the class loads, with a single builder. It nests all entries under one "geometry"
 * section and then freezes them into SPEC. Each public DoubleValue is a handle that other code
 * reads for the current value, and SPEC is the object registered with Forge so those handles are
 * backed by a config file.
 */
package cn.bellaren.mig29.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class Mig29Config {
    /**
     * SPEC is assigned last in the static block, after every DoubleValue below is defined, so it
     * captures exactly the entries created there.
     */
    public static final ForgeConfigSpec SPEC;
    /**
     * The two half extents double to the full footprint: with the defaults 7.80 and 1.70, the
     * fuselage volume is 15.6 by 3.4 blocks.
     */
    public static final ForgeConfigSpec.DoubleValue COLLISION_HALF_LENGTH;
    public static final ForgeConfigSpec.DoubleValue COLLISION_HALF_WIDTH;
    public static final ForgeConfigSpec.DoubleValue GEAR_DOWN_HEIGHT;
    public static final ForgeConfigSpec.DoubleValue GEAR_DOWN_BOTTOM_OFFSET;
    public static final ForgeConfigSpec.DoubleValue GEAR_UP_HEIGHT;
    public static final ForgeConfigSpec.DoubleValue GEAR_UP_BOTTOM_OFFSET;
    public static final ForgeConfigSpec.DoubleValue COLLISION_TAIL_OFFSET;
    public static final ForgeConfigSpec.DoubleValue GEAR_HIDE_PROGRESS;
    public static final ForgeConfigSpec.DoubleValue MODEL_OFFSET_X;
    public static final ForgeConfigSpec.DoubleValue MODEL_OFFSET_Y;
    public static final ForgeConfigSpec.DoubleValue MODEL_OFFSET_Z;
    public static final ForgeConfigSpec.DoubleValue MODEL_OFFSET_GEAR_UP_X;
    public static final ForgeConfigSpec.DoubleValue MODEL_OFFSET_GEAR_UP_Y;
    public static final ForgeConfigSpec.DoubleValue MODEL_OFFSET_GEAR_UP_Z;

    public static final ForgeConfigSpec.DoubleValue ENGINE_EFFECT_OFFSET_X;
    public static final ForgeConfigSpec.DoubleValue ENGINE_EFFECT_OFFSET_Y;
    public static final ForgeConfigSpec.DoubleValue ENGINE_EFFECT_OFFSET_Z;
    public static final ForgeConfigSpec.DoubleValue ENGINE_EFFECT_HALF_SPACING;

    public static final ForgeConfigSpec.DoubleValue ITEM_ICON_OFFSET_X;
    public static final ForgeConfigSpec.DoubleValue ITEM_ICON_OFFSET_Y;
    public static final ForgeConfigSpec.DoubleValue ITEM_ICON_OFFSET_Z;
    public static final ForgeConfigSpec.DoubleValue ITEM_ICON_ROTATION_X;
    public static final ForgeConfigSpec.DoubleValue ITEM_ICON_ROTATION_Y;
    public static final ForgeConfigSpec.DoubleValue ITEM_ICON_ROTATION_Z;
    public static final ForgeConfigSpec.DoubleValue ITEM_ICON_SCALE;
    public static final ForgeConfigSpec.DoubleValue ITEM_ICON_MODEL_OFFSET_X;
    public static final ForgeConfigSpec.DoubleValue ITEM_ICON_MODEL_OFFSET_Y;
    public static final ForgeConfigSpec.DoubleValue ITEM_ICON_MODEL_OFFSET_Z;

    public static final ForgeConfigSpec.DoubleValue GEAR_NOSE_RETRACTION_DEGREES;
    public static final ForgeConfigSpec.DoubleValue GEAR_MAIN_RETRACTION_DEGREES;

    static {
        // One builder serves every entry; each comment(...) call attaches to the entry or section
        // defined right after it.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // push opens the "geometry" path, so every key defined below is stored under that section;
        // it must be matched by the pop before build.
        builder.comment(
                "MiG-29 collision and visual alignment settings.",
                "All distance values use Minecraft blocks; 0.0625 block equals one Blockbench unit.",
                "Restart the world after changing collision values."
        ).push("geometry");

        // defineInRange takes key, default, minimum and maximum, and a file value outside that
        // range fails the spec's validation instead of being used as written.
        COLLISION_HALF_LENGTH = builder.comment("Half of the fuselage collision length. Wings are deliberately excluded.")
                .defineInRange("collisionHalfLength", 7.80D, 0.5D, 32.0D);
        COLLISION_HALF_WIDTH = builder.comment("Half of the fuselage collision width.")
                .defineInRange("collisionHalfWidth", 1.70D, 0.25D, 16.0D);
        COLLISION_TAIL_OFFSET = builder.comment("Moves the collision volume towards the tail (+) or nose (-) along the aircraft axis.")
                .defineInRange("collisionTailOffset", 0.00D, -16.0D, 16.0D);
        GEAR_DOWN_HEIGHT = builder.comment("Collision height while the landing gear is visible/down.")
                .defineInRange("gearDownHeight", 3.25D, 0.25D, 16.0D);
        GEAR_DOWN_BOTTOM_OFFSET = builder.comment("Vertical offset of the bottom of the gear-down collision volume from the entity origin.")
                .defineInRange("gearDownBottomOffset", 0.00D, -8.0D, 8.0D);
        GEAR_UP_HEIGHT = builder.comment("Collision height after the gear disappears. Default removes the wheel/strut section.")
                .defineInRange("gearUpHeight", 2.15D, 0.25D, 16.0D);
        // With the defaults the tops of the two volumes coincide: 1.10 + 2.15 = 3.25 and 0.00 +
        // 3.25 = 3.25, so retracting only removes the lowest 1.10 blocks.
        GEAR_UP_BOTTOM_OFFSET = builder.comment(
                "Vertical offset of the bottom of the gear-up collision volume from the entity origin.",
                "gearUpBottomOffset + gearUpHeight normally equals gearDownBottomOffset + gearDownHeight."
        ).defineInRange("gearUpBottomOffset", 1.10D, -8.0D, 8.0D);
        // The range 0.10 to 1.0 keeps the switch point away from the very start of retraction, and
        // at most at its end.
        GEAR_HIDE_PROGRESS = builder.comment("Retraction progress at which the gear model hides and the shorter collision volume activates.")
                .defineInRange("gearHideProgress", 0.78D, 0.10D, 1.0D);
        MODEL_OFFSET_X = builder.comment("Gear-down: moves only the rendered model right (+) / left (-) relative to its collision volume.")
                .defineInRange("modelOffsetX", 0.00D, -16.0D, 16.0D);
        MODEL_OFFSET_Y = builder.comment("Gear-down: moves only the rendered model up (+) / down (-) relative to its collision volume.")
                .defineInRange("modelOffsetY", -0.20D, -16.0D, 16.0D);
        // In Blockbench terms the default -3.70 blocks is -3.70 / 0.0625 = -59.2 units; the
        // gear-down and gear-up Z defaults match, while only Y differs (-0.20 versus 0.00).
        MODEL_OFFSET_Z = builder.comment("Gear-down: moves only the rendered model towards the tail (+) / nose (-) relative to its collision volume.")
                .defineInRange("modelOffsetZ", -3.70D, -16.0D, 16.0D);
        MODEL_OFFSET_GEAR_UP_X = builder.comment("Gear-up: moves only the rendered model right (+) / left (-) relative to its collision volume.")
                .defineInRange("modelOffsetGearUpX", 0.00D, -16.0D, 16.0D);
        MODEL_OFFSET_GEAR_UP_Y = builder.comment("Gear-up: moves only the rendered model up (+) / down (-) relative to its collision volume.")
                .defineInRange("modelOffsetGearUpY", 0.00D, -16.0D, 16.0D);
        MODEL_OFFSET_GEAR_UP_Z = builder.comment("Gear-up: moves only the rendered model towards the tail (+) / nose (-) relative to its collision volume.")
                .defineInRange("modelOffsetGearUpZ", -3.70D, -16.0D, 16.0D);

        // Engine offsets are limited to plus or minus 4 blocks, so the Z default of 3.5 leaves
        // only 0.5 blocks of further rearward travel.
        ENGINE_EFFECT_OFFSET_X = builder.comment("Moves both engine flame/smoke emitters right (+) / left (-) in aircraft-local blocks.")
                .defineInRange("engineEffectOffsetX", 0.00D, -4.0D, 4.0D);
        ENGINE_EFFECT_OFFSET_Y = builder.comment(
                "Moves both engine flame/smoke emitters up (+) / down (-).",
                "Default 0.4 is the user-calibrated nozzle height."
        ).defineInRange("engineEffectOffsetY", 0.40D, -4.0D, 4.0D);
        ENGINE_EFFECT_OFFSET_Z = builder.comment(
                "Moves both engine flame/smoke emitters towards the tail (+) / nose (-).",
                "Default 3.5 is the user-calibrated rearward position."
        ).defineInRange("engineEffectOffsetZ", 3.50D, -4.0D, 4.0D);
        // The minimum of 0.10 is above zero, so the two emitters never share the centreline; at
        // the default 1.10 per side they sit 2.2 blocks apart.
        ENGINE_EFFECT_HALF_SPACING = builder.comment("Distance from the aircraft centreline to each engine effect emitter.")
                .defineInRange("engineEffectHalfSpacing", 1.10D, 0.10D, 4.0D);

        ITEM_ICON_OFFSET_X = builder.comment("Inventory icon: moves the rendered aircraft right (+) / left (-) inside the item slot.")
                .defineInRange("itemIconOffsetX", 0.75D, -4.0D, 4.0D);
        ITEM_ICON_OFFSET_Y = builder.comment("Inventory icon: moves the rendered aircraft up (+) / down (-) inside the item slot.")
                .defineInRange("itemIconOffsetY", 0.58D, -4.0D, 4.0D);
        ITEM_ICON_OFFSET_Z = builder.comment("Inventory icon: depth offset for the rendered aircraft.")
                .defineInRange("itemIconOffsetZ", 0.00D, -4.0D, 4.0D);
        // Rotations accept plus or minus 360 degrees, allowing a full turn in either direction.
        ITEM_ICON_ROTATION_X = builder.comment("Inventory icon: X-axis rotation in degrees.")
                .defineInRange("itemIconRotationX", 45.0D, -360.0D, 360.0D);
        ITEM_ICON_ROTATION_Y = builder.comment("Inventory icon: Y-axis rotation in degrees.")
                .defineInRange("itemIconRotationY", -30.0D, -360.0D, 360.0D);
        ITEM_ICON_ROTATION_Z = builder.comment("Inventory icon: Z-axis rotation in degrees.")
                .defineInRange("itemIconRotationZ", 0.0D, -360.0D, 360.0D);
        // The positive lower bound 0.0001 stops the scale from reaching zero, and the upper bound
        // 0.1 is about 22 times the default 0.0045.
        ITEM_ICON_SCALE = builder.comment("Inventory icon: final model scale. Increase slowly; the aircraft mesh is very large.")
                .defineInRange("itemIconScale", 0.0045D, 0.0001D, 0.1D);

        // These offsets are in model space rather than blocks, hence the wider plus or minus 128
        // range; the defaults shift X and Z by 10 each and leave Y at 0.
        ITEM_ICON_MODEL_OFFSET_X = builder.comment("Inventory icon: fine model-space X offset applied after scale and rotations.")
                .defineInRange("itemIconModelOffsetX", 10.0D, -128.0D, 128.0D);
        ITEM_ICON_MODEL_OFFSET_Y = builder.comment("Inventory icon: fine model-space Y offset applied after scale and rotations.")
                .defineInRange("itemIconModelOffsetY", 0.0D, -128.0D, 128.0D);
        ITEM_ICON_MODEL_OFFSET_Z = builder.comment("Inventory icon: fine model-space Z offset applied after scale and rotations.")
                .defineInRange("itemIconModelOffsetZ", 10.0D, -128.0D, 128.0D);

        // Nose and main gear have separate keys even though both default to -11.5, so each can be
        // tuned alone within plus or minus 180 degrees.
        GEAR_NOSE_RETRACTION_DEGREES = builder.comment("Visual landing gear animation: nose gear retraction rotation in degrees.")
                .defineInRange("gearNoseRetractionDegrees", -11.5D, -180.0D, 180.0D);
        GEAR_MAIN_RETRACTION_DEGREES = builder.comment("Visual landing gear animation: left/right main gear retraction rotation in degrees.")
                .defineInRange("gearMainRetractionDegrees", -11.5D, -180.0D, 180.0D);

        // pop closes the "geometry" section before build, so SPEC is finalized with every entry
        // above and no open path.
        builder.pop();
        SPEC = builder.build();
    }

    /**
     * The private constructor prevents instances, since the class only carries static state.
     */
    private Mig29Config() {}
}
