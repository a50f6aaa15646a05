// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Quaternionf;

/**
 * Draws the world part of a frame (no GPU): sets the camera up from the camera entity, posts the viewport events
 * (camera angles, field of view, fog distances and colour), has the entity render dispatcher draw every client
 * entity in range relative to the camera, then the first-person hands. The results are kept for a run to read.
 */
public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private double fov;
    private float fogNear;
    private float fogFar;
    private final float[] fogColor = new float[3];

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /** Host: draws the level as seen from the camera entity. */
    public void renderLevel(DeltaTracker deltaTracker) {
        ClientLevel level = minecraft.level;
        Entity cameraEntity = minecraft.getCameraEntity();
        if (level == null || cameraEntity == null) {
            return;
        }
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        CameraType cameraType = minecraft.options.getCameraType();
        mainCamera.setup(cameraEntity, !cameraType.isFirstPerson(), cameraType.isMirrored(), partialTick);
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(this, mainCamera, partialTick,
                mainCamera.getYRot(), mainCamera.getXRot(), 0.0F);
        MinecraftForge.EVENT_BUS.post(angles);
        mainCamera.setRotation(angles.getYaw(), angles.getPitch(), angles.getRoll());

        FluidState fluid = level.getFluidState(BlockPos.containing(mainCamera.getPosition()));
        FogType fogType = fluid.is(FluidTags.LAVA) ? FogType.LAVA : fluid.is(FluidTags.WATER) ? FogType.WATER : FogType.NONE;
        mainCamera.setFluidInCamera(fogType);

        ViewportEvent.ComputeFov fovEvent = new ViewportEvent.ComputeFov(this, mainCamera, partialTick,
                minecraft.options.fov().get(), true);
        MinecraftForge.EVENT_BUS.post(fovEvent);
        fov = fovEvent.getFOV();

        float viewDistance = minecraft.options.renderDistance().get() * 16.0F;
        float near = fogType == FogType.LAVA ? 0.25F : fogType == FogType.WATER ? -8.0F : viewDistance * 0.9F;
        float far = fogType == FogType.LAVA ? 1.0F : fogType == FogType.WATER ? 96.0F : viewDistance;
        ViewportEvent.RenderFog fog = new ViewportEvent.RenderFog(this, mainCamera, partialTick, fogType, near, far);
        boolean fogChanged = MinecraftForge.EVENT_BUS.post(fog);
        fogNear = fogChanged ? fog.getNearPlaneDistance() : near;
        fogFar = fogChanged ? fog.getFarPlaneDistance() : far;

        // These are fixed starting colours for each fluid; Minecraft's fog renderer works the
        // colour out from the sky, biome, time of day and weather.
        float red = fogType == FogType.LAVA ? 0.6F : fogType == FogType.WATER ? 0.05F : 0.5F;
        float green = fogType == FogType.LAVA ? 0.1F : fogType == FogType.WATER ? 0.1F : 0.7F;
        float blue = fogType == FogType.LAVA ? 0.0F : fogType == FogType.WATER ? 0.4F : 1.0F;
        ViewportEvent.ComputeFogColor color = new ViewportEvent.ComputeFogColor(this, mainCamera, partialTick, red, green, blue);
        MinecraftForge.EVENT_BUS.post(color);
        fogColor[0] = color.getRed();
        fogColor[1] = color.getGreen();
        fogColor[2] = color.getBlue();

        renderEntities(level, cameraEntity, cameraType, partialTick, viewDistance);
    }

    private void renderEntities(ClientLevel level, Entity cameraEntity, CameraType cameraType, float partialTick,
                                float viewDistance) {
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        Vec3 cameraPos = mainCamera.getPosition();
        PoseStack poseStack = new PoseStack();
        poseStack.mulPose(new Quaternionf().rotationXYZ(mainCamera.getXRot() * Mth.DEG_TO_RAD,
                (mainCamera.getYRot() + 180.0F) * Mth.DEG_TO_RAD, 0.0F));
        Frustum frustum = new Frustum(cameraPos.x, cameraPos.y, cameraPos.z, viewDistance);
        for (Entity entity : level.getAllEntities()) {
            if (entity.isRemoved() || (entity == cameraEntity && cameraType.isFirstPerson())) {
                continue;
            }
            if (!dispatcher.shouldRender(entity, frustum, cameraPos.x, cameraPos.y, cameraPos.z)) {
                continue;
            }
            double x = Mth.lerp(partialTick, entity.xo, entity.getX()) - cameraPos.x;
            double y = Mth.lerp(partialTick, entity.yo, entity.getY()) - cameraPos.y;
            double z = Mth.lerp(partialTick, entity.zo, entity.getZ()) - cameraPos.z;
            float yaw = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
            // Every entity is drawn at full brightness; Minecraft lights each one from the block
            // and sky light at its position.
            dispatcher.render(entity, x, y, z, yaw, partialTick, poseStack, buffers, LightTexture.FULL_BRIGHT);
        }
        buffers.endBatch();
        if (cameraType.isFirstPerson() && !minecraft.options.hideGui && cameraEntity instanceof LocalPlayer player) {
            PoseStack handPose = new PoseStack();
            dispatcher.getItemInHandRenderer().renderHandsWithItems(partialTick, handPose, buffers, player,
                    LightTexture.FULL_BRIGHT);
            buffers.endBatch();
        }
    }

    /** Host: the field of view of the last frame (after ViewportEvent.ComputeFov). */
    public double getFov() {
        return fov;
    }

    /** Host: the fog start and end distances of the last frame. */
    public float[] getFogDistances() {
        return new float[] {fogNear, fogFar};
    }

    /** Host: the fog colour (red, green, blue) of the last frame. */
    public float[] getFogColor() {
        return fogColor.clone();
    }
}
