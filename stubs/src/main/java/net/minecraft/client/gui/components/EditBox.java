// Stand-in for Minecraft 1.20.1's EditBox: a text field with a maximum length.
package net.minecraft.client.gui.components;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    @Nullable
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    public void m_257771_(Component hint) { this.hint = hint; }

    public void m_94194_(boolean visible) { f_93624_ = visible; }

    /**
     * Only truncates; Minecraft's also applies the box's filter, moves the cursor and notifies its
     * responder.
     */
    public void m_94144_(String value) { this.value = value.length() > maxLength ? value.substring(0, maxLength) : value; }

    public String m_94155_() { return value; }

    public void m_94120_() {
    }
}
