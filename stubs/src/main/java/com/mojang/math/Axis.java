// Stand-in for Minecraft's com.mojang.math.Axis.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis that turns an angle into a quaternion. */
@FunctionalInterface
public interface Axis {
    /**
     * Minecraft also has XN, YN and ZN; this stub does not.
     */
    Axis XP = radians -> new Quaternionf().rotationX(radians);
    Axis YP = radians -> new Quaternionf().rotationY(radians);
    Axis ZP = radians -> new Quaternionf().rotationZ(radians);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
