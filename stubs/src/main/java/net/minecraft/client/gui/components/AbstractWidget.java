// Stand-in for Minecraft 1.20.1's AbstractWidget: a widget's label, position, size, tooltip and
// active/visible flags.
package net.minecraft.client.gui.components;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener, Renderable, NarratableEntry {
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    private int x, y, width, height;
    private Component message;
    @Nullable
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public Component m_6035_() { return message; }

    public void m_93666_(Component message) { this.message = message; }

    public void m_257544_(@Nullable Tooltip tooltip) { this.tooltip = tooltip; }

    @Nullable
    public Tooltip getTooltip() { return tooltip; }

    public void m_252865_(int x) { this.x = x; }

    public void m_253211_(int y) { this.y = y; }

    public void m_93674_(int width) { this.width = width; }

    public int getX() { return x; }

    public int getY() { return y; }

    /**
     * Draws nothing in this stub; Minecraft's render draws a visible widget and updates its hover
     * state and tooltip.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** Host use: what a left click on the widget does. */
    public void onClick() {
    }
}
