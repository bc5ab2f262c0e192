// Stand-in for the event manager UltimateAdvancementAPI's tabs hand out: consumers per event class.
package com.fren_gor.eventManagerAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.bukkit.event.Event;

public class EventManager {

    private final List<Registration<?>> registrations = new ArrayList<>();

    public <E extends Event> void register(Object listener, Class<E> eventClass, Consumer<E> consumer) {
        Objects.requireNonNull(listener, "listener");
        registrations.add(new Registration<>(eventClass, consumer));
    }

    /** Stand-in internal: passes the event to each consumer registered for its class or a supertype. */
    public void callEvent(Event event) {
        for (Registration<?> registration : new ArrayList<>(registrations)) {
            registration.accept(event);
        }
    }

    private record Registration<E extends Event>(Class<E> type, Consumer<E> consumer) {
        void accept(Event event) {
            if (type.isInstance(event)) {
                consumer.accept(type.cast(event));
            }
        }
    }
}
