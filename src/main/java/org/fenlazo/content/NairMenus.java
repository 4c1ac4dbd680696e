/*
 * Declares the deferred menu-type register for the "fenlazo" namespace and one menu type. On the
 * client, instances of that type are built by ShipControlMenu.fromNetwork from the extra data sent
 * when the menu opens. MENUS must be attached to the mod event bus before SHIP_CONTROL.get()
 * resolves.
 */
package org.fenlazo.content;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.fenlazo.ship.ui.ShipControlMenu;

public final class NairMenus {
    private NairMenus(){}

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "fenlazo");

    public static final RegistryObject<MenuType<ShipControlMenu>> SHIP_CONTROL =
            MENUS.register("ship_control", () ->
                    IForgeMenuType.create(ShipControlMenu::fromNetwork)
            );
}
