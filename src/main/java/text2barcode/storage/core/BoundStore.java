/*
 * Keeps one in-memory state object for a named JSON file and reads and writes it through
 * JsonStorage. The state loads lazily on the first getOrLoad or getOrLoadStrict. Paired methods
 * differ in failure handling: the plain ones log and fall back to defaults, while the Strict ones
 * throw. Each write path replaces the state, persists it and then notifies listeners. The strict
 * setter skips notification when the write throws. Public access is synchronized on the store, so
 * listeners run while its lock is held.
 */
package text2barcode.storage.core;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import text2barcode.utils.Log;

/**
 * Store persistente basado en JSON puro.
 *
 * @param <T> tipo de estado manejado por el store.
 */
public class BoundStore<T> {

    private final JsonStorage<T> storage;
    private final String name;
    private T state;
    /**
     * Kept in subscription order. A listener added twice is called twice and needs two
     * unsubscribes to be removed.
     */
    private final List<Listener<T>> listeners = new ArrayList<>();

    public BoundStore(String name, JsonStorage<T> storage) {
        this.name = name;
        this.storage = storage;
    }

    public BoundStore(String name, Class<T> clazz) {
        this(name, new JsonStorage<>(clazz));
    }

    // --- INTERFAZ DE ESCUCHA (LISTENERS) ------------------------------------

    public interface Listener<T> {
        void onChange(T state);
    }

    private String tag() {
        return storage.clazz.getSimpleName() + "Store:";
    }

    // =======================================================================
    // LECTURA SEGURA (sin throws)
    // =======================================================================
    private T readFromDiskSafe() {
        // Turns any read failure, such as an unparseable file, into null, so loadOrCreate treats a
        // corrupt file like a missing one.
        try {
            return storage.read(name);
        } catch (Exception ex) {
            Log.e(tag() + " read() failed: " + ex.getMessage());
            return null;
        }
    }

    // =======================================================================
    // CARGA SEGURA (sin throws)
    // =======================================================================
    public synchronized void loadOrCreate() {
        // A missing or unreadable file yields a default instance that is written back over it. A
        // failed write is only logged, and the default stays in memory.
        try {
            T loaded = readFromDiskSafe();

            if (loaded != null) {
                state = loaded;
                Log.d(tag() + " loaded from file.");
                return;
            }

            Log.d(tag() + " no file or invalid file, creating fresh.");

            T fresh = storage.createDefaultInstance();
            state = createAndPersist(fresh);

        } catch (Exception e) {
            // Reached when creating the default instance throws. One more attempt is made without
            // writing, and a second failure becomes a RuntimeException.
            Log.e(tag() + " FATAL loadOrCreate: " + e.getMessage());

            // fallback absoluto → NO crear archivo aquí
            try {
                state = storage.createDefaultInstance();
            } catch (Exception ex) {
                throw new RuntimeException("Cannot instantiate state class " + storage.clazz.getName(), ex);
            }
        }
    }

    // =======================================================================
    // CARGA ESTRICTA (con throws)
    // =======================================================================
    public synchronized void loadOrCreateStrict() throws Exception {
        // A write failure inside this try also lands in the catch below, so persisting is tried
        // once more with a new default before the exception reaches the caller.
        try {
            T loaded = storage.read(name);

            if (loaded != null) {
                state = loaded;
                Log.d(tag() + " loaded from file.");
                return;
            }

            Log.d(tag() + " no file or empty, creating fresh.");
            T fresh = storage.createDefaultInstance();
            state = createAndPersistStrict(fresh);

        } catch (Exception readEx) {

            // Archivo corrupto: se recrea
            Log.e(tag() + " corrupted file, recreating. " + readEx.getMessage());

            // A corrupt file is overwritten with defaults, and here a write error propagates.
            T fresh = storage.createDefaultInstance();
            state = createAndPersistStrict(fresh);
        }
    }

    // =======================================================================
    // PERSISTIR SIN throws (silencioso)
    // =======================================================================
    private T createAndPersist(T fresh) {
        try {
            persistStrict(fresh);
        } catch (Exception e) {
            Log.e(tag() + " failed to persist new state: " + e.getMessage());
        }
        return fresh;
    }

    // =======================================================================
    // PERSISTIR CON throws
    // =======================================================================
    private T createAndPersistStrict(T fresh) throws Exception {
        persistStrict(fresh);
        return fresh;
    }

    // =======================================================================
    // MÉTODOS PÚBLICOS SIN throws
    // =======================================================================
    public synchronized T getOrLoad() {
        // Loads only while state is null, so a store set to null reloads on the next call.
        if (state == null) loadOrCreate();
        return state;
    }

    // =======================================================================
    // MÉTODOS PÚBLICOS CON throws
    // =======================================================================
    public synchronized T getOrLoadStrict() throws Exception {
        if (state == null) {
            loadOrCreateStrict();
        }
        return state;
    }

    public synchronized T getState() {
        return state;
    }

    // GUARDAR SILENCIOSO (silenciar manejo de errores)
    public synchronized void setState(T newState) {
        // The state is replaced before writing, so memory holds the new value even when the save
        // fails, and listeners are notified either way.
        state = newState;
        try {
            persistStrict(newState);
        } catch (Exception e) {
            Log.e(tag() + " Failed to save silently: " + e.getMessage());
        }
        notifyListeners();
    }

    public synchronized void setStateStrict(T newState) throws Exception {
        // If the write throws, the new state stays in memory but listeners are not notified.
        state = newState;
        persistStrict(newState);
        notifyListeners();
    }

    public synchronized void patch(Consumer<T> mutator) {
        // Mutates the current object in place, so the state must be loaded first; with null state
        // the mutator receives null.
        mutator.accept(state);
        try {
            persistStrict(state);
        } catch (Exception e) {
            Log.e(tag() + " Failed to save after patch: " + e.getMessage());
        }
        notifyListeners();
    }

    public synchronized Runnable subscribe(Listener<T> l) {
        listeners.add(l);
        // The new listener immediately receives the current state, which is null if nothing has
        // loaded. The returned Runnable removes it again.
        l.onChange(state);
        return () -> unsubscribe(l);
    }

    private synchronized void unsubscribe(Listener<T> l) {
        listeners.remove(l);
    }

    private void notifyListeners() {
        // Iterating a copy lets a listener unsubscribe during its callback without breaking the
        // loop. Each listener's exception is logged so the others still run.
        List<Listener<T>> snap = new ArrayList<>(listeners);
        for (Listener<T> l : snap) {
            try {
                l.onChange(state);
            } catch (Throwable t) {
                Log.e(tag() + " listener error: " + t.getMessage());
            }
        }
    }

    // =======================================================================
    // PERSISTIR
    // =======================================================================
    private void persistStrict(T data) throws Exception {
        storage.write(name, data);
        Log.d(tag() + " saved to file: " + storage.getFilePath(name));
    }

}
