// Stand-in for Forge's eventbus EventPriority: only the priority this mod uses.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    NORMAL
}
