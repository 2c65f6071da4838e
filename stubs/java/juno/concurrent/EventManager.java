/*
 * Replacement of the juno library's EventManager, written for this project from its callers:
 * one shared instance per key; listeners run in the order they were added, on the Swing thread.
 */
package juno.concurrent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.SwingUtilities;

public final class EventManager {

    private static final Map<Object, EventManager> INSTANCES = new ConcurrentHashMap<>();

    private final Map<String, List<OnMessage<?>>> listeners = new ConcurrentHashMap<>();

    private EventManager() {
    }

    public static EventManager get(Object key) {
        return INSTANCES.computeIfAbsent(key, k -> new EventManager());
    }

    public <T> void on(String event, OnMessage<T> listener) {
        listeners.computeIfAbsent(event, e -> new CopyOnWriteArrayList<>()).add(listener);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void send(String event, Object payload) {
        List<OnMessage<?>> list = listeners.get(event);
        if (list == null) {
            return;
        }
        Runnable dispatch = () -> {
            for (OnMessage listener : list) {
                try {
                    listener.onMessage(new OnMessage.Message<>(event, payload));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            dispatch.run();
        } else {
            SwingUtilities.invokeLater(dispatch);
        }
    }
}
