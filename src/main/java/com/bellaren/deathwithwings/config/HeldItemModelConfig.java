/*
 * Declares a Forge config spec of per-item held-model adjustments and applies them to a PoseStack
 * at render time. Each item gets its own config section of range-checked offsets, and five of them
 * also get rotations and a scale multiplier. Callers check isHeld first, then call apply or
 * applyPosition; apply returns the scale rather than applying it.
 */
package com.bellaren.deathwithwings.config;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.world.item.ItemDisplayContext;
import net.minecraftforge.common.ForgeConfigSpec;

public final class HeldItemModelConfig {
	/**
	 * Built once in the static block after every section is defined; the value holders below are
	 * read through it, so it has to be registered before apply is called.
	 */
	public static final ForgeConfigSpec SPEC;

	public static final Values HEADGEAR;
	public static final Values BOMB;
	public static final Values BULLET;
	public static final Values MIG29;
	public static final Values MISSILE;
	public static final PositionValues FPV;

	static {
		ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
		// Argument order is offsets x, y, z, then rotations x, y, z in degrees, then scale; the id
		// becomes the config section name.
		HEADGEAR = define(builder, "remoteHeadgear", 0.05D, 0.0D, 0.0D, 0.0D, -45.0D, 0.0D, 0.6D);
		BOMB = define(builder, "bomb", 0.2D, -0.1D, 0.1D, -135.0D, -45.0D, 0.0D, 1.0D);
		BULLET = define(builder, "bullet", 0.0D, 0.1D, 0.0D, 0.0D, 0.0D, 0.0D, 0.5D);
		MIG29 = define(builder, "mig29", 0.0D, -0.1D, -0.2D, 0.0D, 0.0D, 0.0D, 1.0D);
		MISSILE = define(builder, "aircraftMissile", 0.3D, -0.25D, 0.1D, 60.0D, 45.0D, 0.0D, 1.5D);
		FPV = definePosition(builder, "fpv", 0.1D, 0.1D, 0.0D);
		SPEC = builder.build();
	}

	/**
	 * Works like define but with offsets only, each kept in -4 to 4 by the spec.
	 */
	private static PositionValues definePosition(ForgeConfigSpec.Builder builder, String id,
			double x, double y, double z) {
		builder.comment("Held-model position adjustment for " + id
				+ ". Inventory and dropped-item models are unaffected.").push(id);

		PositionValues values = new PositionValues(
				builder.defineInRange("offsetX", x, -4.0D, 4.0D),
				builder.defineInRange("offsetY", y, -4.0D, 4.0D),
				builder.defineInRange("offsetZ", z, -4.0D, 4.0D)
		);

		// pop closes the section opened by push, so the next item's keys are not nested inside
		// this one.
		builder.pop();
		return values;
	}

	private static Values define(ForgeConfigSpec.Builder builder, String id,
			double x, double y, double z, double rotX, double rotY, double rotZ, double scale) {
		builder.comment("Held-model adjustment for " + id + ". Inventory and dropped-item models are unaffected.")
				.push(id);

		Values values = new Values(
				builder.defineInRange("offsetX", x, -4.0D, 4.0D),
				builder.defineInRange("offsetY", y, -4.0D, 4.0D),
				builder.defineInRange("offsetZ", z, -4.0D, 4.0D),
				builder.defineInRange("rotationX", rotX, -360.0D, 360.0D),
				builder.defineInRange("rotationY", rotY, -360.0D, 360.0D),
				builder.defineInRange("rotationZ", rotZ, -360.0D, 360.0D),
				builder.defineInRange("scaleMultiplier", scale, 0.05D, 8.0D)
		);

		builder.pop();
		return values;
	}

	/**
	 * True for both first-person hands and both third-person hands; GUI, ground and other contexts
	 * return false.
	 */
	public static boolean isHeld(ItemDisplayContext context) {
		return context.firstPerson()
				|| context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
				|| context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
	}

	/**
	 * Order matters: the translate comes first, so the offset is not turned by the rotations that
	 * follow about X, then Y, then Z. Scale is returned, not applied, so the caller multiplies it
	 * into its own scaling.
	 */
	public static float apply(PoseStack poseStack, Values values) {
		poseStack.translate(values.offsetX.get(), values.offsetY.get(), values.offsetZ.get());
		poseStack.mulPose(Axis.XP.rotationDegrees(values.rotationX.get().floatValue()));
		poseStack.mulPose(Axis.YP.rotationDegrees(values.rotationY.get().floatValue()));
		poseStack.mulPose(Axis.ZP.rotationDegrees(values.rotationZ.get().floatValue()));
		return values.scaleMultiplier.get().floatValue();
	}

	public static void applyPosition(PoseStack poseStack, PositionValues values) {
		poseStack.translate(values.offsetX.get(), values.offsetY.get(), values.offsetZ.get());
	}

	/**
	 * Holds live config handles, not plain numbers, so edited config values show up on the next
	 * get.
	 */
	public record Values(ForgeConfigSpec.DoubleValue offsetX,
			ForgeConfigSpec.DoubleValue offsetY, ForgeConfigSpec.DoubleValue offsetZ,
			ForgeConfigSpec.DoubleValue rotationX,
			ForgeConfigSpec.DoubleValue rotationY, ForgeConfigSpec.DoubleValue rotationZ,
			ForgeConfigSpec.DoubleValue scaleMultiplier) {
	}

	public record PositionValues(ForgeConfigSpec.DoubleValue offsetX,
			ForgeConfigSpec.DoubleValue offsetY, ForgeConfigSpec.DoubleValue offsetZ) {
	}

	private HeldItemModelConfig() {
	}
}
