// Stand-in for Mojang's blaze3d PoseStack: nothing is drawn, so the transforms only nest.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    private int depth;

    public void m_85836_() { depth++; }

    public void m_85841_(float x, float y, float z) {
    }

    public void m_85849_() {
        if (depth-- == 0) throw new IllegalStateException("Pose stack underflow");
    }
}
