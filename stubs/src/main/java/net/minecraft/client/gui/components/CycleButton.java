// Stand-in for Minecraft 1.20.1's CycleButton: a button that steps through values when clicked.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    private final Component caption;
    private final List<T> values;
    private final Function<T, Component> toText;
    private final boolean onlyValue;
    private final OnValueChange<T> onChange;
    private T value;

    private CycleButton(int x, int y, int w, int h, Component caption, Builder<T> b, OnValueChange<T> onChange) {
        super(x, y, w, h, caption);
        this.caption = caption;
        this.values = b.values;
        this.toText = b.toText;
        this.onlyValue = b.onlyValue;
        this.onChange = onChange;
        m_168892_(b.initial);
    }

    public static Builder<Boolean> m_168896_(Component on, Component off) {
        return new Builder<>(v -> v ? on : off, List.of(true, false));
    }

    public void m_168892_(T value) {
        this.value = value;
        Component text = toText.apply(value);
        m_93666_(onlyValue ? text : Component.m_237113_(caption.getString() + ": " + text.getString()));
    }

    public Component getCaption() { return caption; }

    @Override
    public void onClick() {
        // Always moves to the next value, wrapping from last to first; Minecraft's steps back
        // instead while Shift is held.
        m_168892_(values.get((values.indexOf(value) + 1) % values.size()));
        onChange.onValueChange(this, value);
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> toText;
        private final List<T> values;
        private T initial;
        private boolean onlyValue;

        private Builder(Function<T, Component> toText, List<T> values) {
            this.toText = toText;
            this.values = values;
            this.initial = values.get(0);
        }

        public Builder<T> m_168948_(T initial) {
            this.initial = initial;
            return this;
        }

        public Builder<T> m_168929_() {
            this.onlyValue = true;
            return this;
        }

        public CycleButton<T> m_168936_(int x, int y, int w, int h, Component caption, OnValueChange<T> onChange) {
            return new CycleButton<>(x, y, w, h, caption, this, onChange);
        }
    }
}
