/*
 * Client screen that shows one ALLOW/DENY toggle per ShipAccessGroup and sends each change to the
 * server as a "claim_break" action for the menu's ship. On init it requests the ship's state.
 * applyState then sets the toggles from a map keyed by lower-case group name. A Refresh button
 * repeats the same request.
 */
package org.fenlazo.ship.ui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.fenlazo.net.NairNet;
import org.fenlazo.ship.ShipAccessGroup;
import org.fenlazo.ship.net.C2SRequestShipStatePacket;
import org.fenlazo.ship.net.C2SShipPermActionPacket;

/**
 * Ship permissions screen (no item/tab UI).
 * Minimal: show each ship group + toggle BREAK for nation claims.
 */
public class ShipControlScreen extends AbstractContainerScreen<ShipControlMenu> {

    /**
     * Keyed by group so applyState can find each group's button; put replaces a group's old entry,
     * so running init again leaves one button per group.
     */
    private final java.util.Map<ShipAccessGroup, CycleButton<Boolean>> groupButtons = new java.util.EnumMap<>(ShipAccessGroup.class);
    private boolean lastKnownNationCanBreak = false;

    public ShipControlScreen(ShipControlMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = 248;
        this.f_97727_ = 166;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Ask server for current state when opening the screen.
        NairNet.sendToServer(new C2SRequestShipStatePacket(this.f_97732_.shipId));

        int x = this.f_97735_ + 10;
        int y = this.f_97736_ + 20;

        int row = 0;
        for (ShipAccessGroup group : ShipAccessGroup.values()) {
            // Rows are 22 apart, so the 20-high buttons leave a gap of 2; the third group (row 2)
            // sits at y + 44.
            int by = y + row * 22;

            // The lambda captures this iteration's group, so each toggle reports its own group's
            // lower-case name along with the new boolean value.
            CycleButton<Boolean> btn = CycleButton.m_168896_(Component.m_237113_("ALLOW"), Component.m_237113_("DENY"))
                    .m_168948_(false).m_168929_()
                    .m_168936_(x + 120, by, 80, 20, Component.m_237113_(group.name()),
                            (b, val) -> NairNet.sendToServer(new C2SShipPermActionPacket(
                                    this.f_97732_.shipId,
                                    "group",
                                    group.name().toLowerCase(),
                                    "claim_break",
                                    val
                            ))
                    );

            groupButtons.put(group, btn);
            m_142416_(btn);
            row++;
        }

        // After the loop, row equals the number of groups, so Refresh lands one row below the last
        // toggle: y + 66 with three groups.
        m_142416_(Button.m_253074_(Component.m_237113_("Refresh"),
                b -> NairNet.sendToServer(new C2SRequestShipStatePacket(this.f_97732_.shipId))
        ).m_252987_(x, this.f_97736_ + 20 + row * 22, 80, 20).m_253136_());
    }

    /** Main-thread apply from S2C packet. */
    public void applyState(boolean nationCanBreak, java.util.Map<String, Boolean> groupVals) {
        this.lastKnownNationCanBreak = nationCanBreak;

        // Only groups present in the map are updated. A missing key leaves its button unchanged,
        // and keys must be lower-case names to match what the toggles send.
        for (var e : groupButtons.entrySet()) {
            Boolean v = groupVals.get(e.getKey().name().toLowerCase());
            if (v != null) {
                e.getValue().m_168892_(v);
            }
        }
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // No background drawn (keep it minimal)
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Later draws paint over earlier ones, so the header text is drawn after the background
        // and widgets.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);

        int x = this.f_97735_ + 10;
        int y = this.f_97736_ + 6;
        graphics.m_280614_(this.f_96547_, Component.m_237113_("Ship Permissions (temporary UI)"), x, y, 0xFFFFFF, false);
        graphics.m_280614_(this.f_96547_, Component.m_237113_("shipId=" + this.f_97732_.shipId), x, y + 10, 0xAAAAAA, false);
    }
}
