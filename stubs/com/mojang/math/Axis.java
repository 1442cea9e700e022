// Stand-in for Minecraft's com.mojang.math.Axis: a rotation axis; its rotations are plain values (nothing is drawn, and JOML's Quaternionf is not on the classpath).
package com.mojang.math;

@FunctionalInterface
public interface Axis {
    Axis XP = radians -> new Rotation(1, 0, 0, radians);
    Axis YP = radians -> new Rotation(0, 1, 0, radians);
    Axis ZP = radians -> new Rotation(0, 0, 1, radians);

    Rotation rotation(float radians);

    default Rotation rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }

    /** Stands where the game has a Quaternionf: a rotation by an angle about the axis (x, y, z). */
    record Rotation(float x, float y, float z, float radians) {
    }
}
