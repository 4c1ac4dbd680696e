// Stand-in for Mojang's blaze3d Window: a fixed GUI-scaled size (1280x720 at GUI scale 3).
package com.mojang.blaze3d.platform;

public class Window {
    public int m_85445_() { return 427; }

    public int m_85446_() { return 240; }
}
