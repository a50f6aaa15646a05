// Stand-in for Minecraft's net.minecraft.client.Camera.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** The point the frame is seen from: the camera entity's eyes (or behind it when detached), turned by yaw/pitch/roll. */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private FogType fluidInCamera = FogType.NONE;
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);

    /** Host: places the camera at the entity's interpolated eye position, facing the entity's rotation. */
    public void setup(Entity entity, boolean detached, boolean mirrored, float partialTick) {
        double x = entity.xo + (entity.getX() - entity.xo) * partialTick;
        double y = entity.yo + (entity.getY() - entity.yo) * partialTick + entity.getEyeHeight();
        double z = entity.zo + (entity.getZ() - entity.zo) * partialTick;
        float yaw = entity.yRotO + (wrap(entity.getYRot() - entity.yRotO)) * partialTick;
        float pitch = entity.xRotO + (entity.getXRot() - entity.xRotO) * partialTick;
        // Mirroring applies here even when not detached, unlike Minecraft, which turns the camera
        // around only for the detached view.
        if (mirrored) {
            yaw += 180.0F;
            pitch = -pitch;
        }
        setRotation(yaw, pitch, 0.0F);
        position = new Vec3(x, y, z);
        // Always exactly 4 blocks back with no check against blocks, unlike Minecraft, which
        // shortens the distance where the view would pass into blocks.
        if (detached) {
            Vec3 back = new Vec3(forwards.x(), forwards.y(), forwards.z()).scale(-4.0D);
            position = position.add(back);
        }
    }

    /** Host: turns the camera (after ViewportEvent.ComputeCameraAngles). */
    public void setRotation(float yaw, float pitch, float roll) {
        this.yRot = yaw;
        this.xRot = pitch;
        Quaternionf rotation = new Quaternionf().rotationYXZ((float) Math.PI - yaw * ((float) Math.PI / 180.0F),
                -pitch * ((float) Math.PI / 180.0F), -roll * ((float) Math.PI / 180.0F));
        forwards.set(0.0F, 0.0F, -1.0F).rotate(rotation);
        up.set(0.0F, 1.0F, 0.0F).rotate(rotation);
        left.set(-1.0F, 0.0F, 0.0F).rotate(rotation);
    }

    /** Host: what the camera's eye is inside of. */
    public void setFluidInCamera(FogType fluidInCamera) {
        this.fluidInCamera = fluidInCamera;
    }

    private static float wrap(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Vector3f getLookVector() {
        return forwards;
    }

    public Vector3f getUpVector() {
        return up;
    }

    public Vector3f getLeftVector() {
        return left;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public FogType getFluidInCamera() {
        return fluidInCamera;
    }
}
