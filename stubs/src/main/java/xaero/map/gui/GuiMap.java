// Stand-in for Xaero's World Map's GuiMap: the world map screen, with the camera centre in world
// blocks and the scale in GUI pixels per block, as the claims overlay reads them.
package xaero.map.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class GuiMap extends Screen {
    private final double cameraX;
    private final double cameraZ;
    private final double scale;

    public GuiMap(double cameraX, double cameraZ, double scale) {
        super(Component.m_237113_("World Map"));
        this.cameraX = cameraX;
        this.cameraZ = cameraZ;
        this.scale = scale;
    }
}
