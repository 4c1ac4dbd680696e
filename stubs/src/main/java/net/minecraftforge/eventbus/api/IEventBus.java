// Stand-in for Forge's eventbus IEventBus: only the members this mod and the host call.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** An object registers its public instance @SubscribeEvent methods, a Class its static ones. */
    void register(Object target);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer);

    /** Dispatches by event type and supertypes; returns whether the event ended canceled. */
    boolean post(Event event);
}
