/*
 * Maps keys to buttons so a caller can read or set the chosen option by key rather than by button,
 * keeping the keys in insertion order.
 */
package text2barcode.components;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;

public final class CheckGroup<K> {

    // Mantiene orden de inserción
    private final Map<K, AbstractButton> items = new LinkedHashMap<>();

    public CheckGroup<K> add(K key, AbstractButton selectable) {
        // Adding a key that is already present replaces its button but keeps the key's original
        // place in the order.
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(selectable, "selectable");
        items.put(key, selectable);
        return this;
    }

    public CheckGroup<K> addAll(Map<? extends K, ? extends AbstractButton> map) {
        Objects.requireNonNull(map, "map");
        map.forEach(this::add);
        return this;
    }

    public Optional<K> selectedKey() {
        // When several buttons are selected, the first in insertion order wins; with none selected
        // the Optional is empty.
        return items.entrySet().stream()
                .filter(e -> e.getValue().isSelected())
                .map(Map.Entry::getKey)
                .findFirst();
    }

    public K selectedKeyOr(K fallback) {
        return selectedKey().orElse(fallback);
    }

    public CheckGroup<K> select(K key) {
        boolean any = false;
        for (Map.Entry<K, AbstractButton> e : items.entrySet()) {
            // Selects the matching button and deselects every other one, so a key not in the
            // group, null included, clears them all.
            boolean sel = Objects.equals(e.getKey(), key);
            e.getValue().setSelected(sel);
            if (sel) {
                any = true;
            }
        }
        return this;
    }

    public void clearSelection() {
        items.values().forEach(s -> s.setSelected(false));
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public Map<K, AbstractButton> asMap() {
        // A read-only view: later add calls show through it, but it cannot be changed itself.
        return Collections.unmodifiableMap(items);
    }

    public static void main(String[] args) {
        JRadioButton small = new JRadioButton("A");
        JRadioButton medium = new JRadioButton("B");
    }
}
