// Stand-in for Minecraft's com.mojang.blaze3d.vertex.PoseStack: a push/pop stack of poses; transforms are accepted but nothing is drawn.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import com.mojang.math.Axis;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.add(new Pose());
    }

    public void pushPose() {
        // Pushes a blank pose; the game's copies the top one.
        poses.addLast(new Pose());
    }

    /** Throws like the game's when popping more than was pushed. */
    public void popPose() {
        if (poses.size() <= 1) throw new IllegalStateException("PoseStack underflow");
        poses.removeLast();
    }

    public void translate(float x, float y, float z) {
    }

    public void translate(double x, double y, double z) {
    }

    public void scale(float x, float y, float z) {
    }

    public void mulPose(Axis.Rotation rotation) {
    }

    public static final class Pose {
    }
}
