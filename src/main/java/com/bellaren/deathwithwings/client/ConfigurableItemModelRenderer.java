/*
 * Draws a 3D item model for one of two styles, intercom or bullet, in place of a flat item icon.
 * renderByItem saves the pose, lets applyTransform position and rotate the model for the display
 * context, and picks the texture by style. It then renders the lazily loaded geometry and restores
 * the pose. GUI placement is hard-coded per style. Every other context reads a per-style Transform
 * table, and held bullets take an extra adjustment from HeldItemModelConfig.
 */
package com.bellaren.deathwithwings.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.bellaren.deathwithwings.DeathWithWingsMod;
import com.bellaren.deathwithwings.config.HeldItemModelConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class ConfigurableItemModelRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Fixed at construction; it selects the texture, the geometry file and every placement branch
     * below.
     */
    private final Style style;
    /**
     * Loaded on first render rather than in the constructor, then reused for every later draw by
     * this renderer.
     */
    private BlockbenchDroneModel model;

    public ConfigurableItemModelRenderer(Style style) {
        this(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels(), style);
    }

    private ConfigurableItemModelRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet models, Style style) {
        super(dispatcher, models);
        this.style = style;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers,
            int light, int overlay) {
        // The push here is matched by the pop after drawing, so the translations and rotations
        // never leak into whatever the caller renders next.
        pose.pushPose();
        float scale = applyTransform(context, pose);
        ResourceLocation texture = DeathWithWingsMod.id(style == Style.INTERCOM
                ? "textures/item/intercom_3d.png"
                : "textures/item/bullet_model.png");
        // The cutout, no-cull type keeps transparent texels cut out and draws back faces.
        VertexConsumer vertices = buffers.getBuffer(RenderType.entityCutoutNoCull(texture));
        // The scale returned by applyTransform is passed here instead of being applied to the
        // pose.
        getModel().renderCentered(pose, vertices, light, 0.0F, scale);
        pose.popPose();
    }

    private float applyTransform(ItemDisplayContext context, PoseStack pose) {
        // Moves the origin to the centre of the item's unit cube, so the later rotations pivot
        // around the middle rather than a corner.
        pose.translate(0.5F, 0.5F, 0.5F);
        // The GUI view returns early with its own fixed angles and scale and skips the Transform
        // table.
        if (context == ItemDisplayContext.GUI) {
            if (style == Style.INTERCOM) {
                pose.translate(0.03F, 0.03F, 0.0F);
                pose.mulPose(Axis.XP.rotationDegrees(28.0F));
                pose.mulPose(Axis.YP.rotationDegrees(-220F));
                return 0.03375F;
            }
            pose.mulPose(Axis.XP.rotationDegrees(-135F));
            pose.mulPose(Axis.ZP.rotationDegrees(145F));
            return 0.04F;
        }
        // Table values are in sixteenths of a unit. For example, the intercom first-person right
        // hand moves x by 1.13 / 16 = 0.070625.
        Transform t = transformFor(context);
        pose.translate(t.x / 16.0F, t.y / 16.0F, t.z / 16.0F);
        pose.mulPose(Axis.XP.rotationDegrees(t.rx));
        pose.mulPose(Axis.YP.rotationDegrees(t.ry));
        pose.mulPose(Axis.ZP.rotationDegrees(t.rz));
        // Only the bullet style in a held context gets the config adjustment. That call receives
        // the pose and returns a factor that multiplies the final scale; every other case keeps a
        // factor of 1.
        float heldScale = style == Style.BULLET && HeldItemModelConfig.isHeld(context)
                ? HeldItemModelConfig.apply(
                        pose,
                        HeldItemModelConfig.BULLET)
                : 1.0F;
        // For example, a ground bullet gives 0.36 / 16 = 0.0225 times the held factor of 1.
        return t.scale / 16.0F * heldScale;
    }

    /**
     * Checks the named contexts in turn. For the intercom, any context not listed falls to the
     * last return with the right-handed first-person values. For the bullet, any unlisted context
     * gets the final 0.32 entry.
     */
    private Transform transformFor(ItemDisplayContext context) {
        if (style == Style.INTERCOM) {
            if (context == ItemDisplayContext.GROUND) {
                return new Transform(0.0F, 2.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.28F);
            }
            if (context == ItemDisplayContext.FIXED) {
                return new Transform(0.0F, -1.0F, 0.0F, 0.0F, 180.0F, 0.0F, 0.48F);
            }
            if (context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
                return new Transform(0.0F, 3.0F, 1.0F, 0.0F, -90.0F, 0.0F, 0.33F);
            }
            if (context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND) {
                return new Transform(0.0F, 3.0F, 1.0F, 0.0F, 90.0F, 0.0F, 0.33F);
            }
            if (context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
                return new Transform(1.13F, 3.2F, 1.13F, 0.0F, -90.0F, 0.0F, 0.4125F);
            }
            // Same as the left hand except the yaw is +90 instead of -90, which mirrors the model
            // for the other hand.
            return new Transform(1.13F, 3.2F, 1.13F, 0.0F, 90.0F, 0.0F, 0.4125F);
        }
        if (context == ItemDisplayContext.GROUND) {
            return new Transform(0.0F, -2.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.36F);
        }
        if (context == ItemDisplayContext.FIXED) {
            return new Transform(0.0F, -4.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.58F);
        }
        if (context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND) {
            return new Transform(0.0F, -1.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.30F);
        }
        return new Transform(0.0F, -1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.32F);
    }

    private BlockbenchDroneModel getModel() {
        if (model == null) {
            model = BlockbenchDroneModel.load(DeathWithWingsMod.id("models/item/"
                    + (style == Style.INTERCOM ? "intercom_geometry.json" : "bullet_geometry.json")));
        }
        return model;
    }

    /**
     * x, y and z are offsets and rx, ry and rz are rotations in degrees; all six and the scale are
     * later divided or applied as in applyTransform.
     */
    private record Transform(float x, float y, float z, float rx, float ry, float rz, float scale) {}

    public enum Style {
        INTERCOM,
        BULLET
    }
}
