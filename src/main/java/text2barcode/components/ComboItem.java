package text2barcode.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Utilidad para poblar JComboBox con pares etiqueta/valor.
 * <p>
 * Hace que {@link #toString()} devuelva la <b>etiqueta</b> (para que el JComboBox la muestre),
 * y ofrece helpers para recuperar el <b>valor</b> seleccionado o para seleccionar por valor.
 *
 * @param <K> tipo del valor asociado (p.ej. resourceId String, Integer, enum, etc.)
 */
public final class ComboItem<K> {

    private final String label;
    private final K value;

    public ComboItem(String label, K value) {
        this.label = label;
        this.value = value;
    }

    /**
     * La etiqueta que se mostrará en el JComboBox.
     */
    @Override
    public String toString() {
        return label;
    }

    /**
     * Valor real asociado (útil para lógica).
     */
    public K getValue() {
        return value;
    }

    // ------------------------------------------------------
    // Helpers genéricos para JComboBox<ComboItem<K>>
    // ------------------------------------------------------
    /**
     * Devuelve el valor K del ítem seleccionado o 'defaultVal' si no hay selección.
     */
    public static <K> K getSelectedValue(JComboBox<ComboItem<K>> combo, K defaultVal) {
        // The unchecked cast assumes the model holds only ComboItem; another item type throws
        // ClassCastException here.
        ComboItem<K> sel = (ComboItem<K>) combo.getSelectedItem();
        return sel != null ? sel.getValue() : defaultVal;
    }

    /**
     * Devuelve el valor K del ítem seleccionado o null si no hay selección.
     */
    public static <K> K getSelectedValue(JComboBox<ComboItem<K>> combo) {
        return getSelectedValue(combo, null);
    }

    /**
     * Selecciona el ítem cuyo getValue() coincide con 'value'. No hace nada si no lo encuentra.
     */
    public static <K> void selectValue(JComboBox<ComboItem<K>> combo, K value) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            ComboItem<K> item = combo.getItemAt(i);
            if (Objects.equals(item.getValue(), value)) {
                combo.setSelectedIndex(i);
                return;
            }
        }
    }

    // ------------------------------------------------------
    // Builders livianos para poblar un modelo
    // ------------------------------------------------------
    /**
     * Crea una lista de valores a partir de entradas ComboItem.
     */
    @SafeVarargs
    public static <V> List<V> valuesOf(ComboItem<V>... items) {
        List<V> out = new ArrayList<>(items.length);
        for (ComboItem<V> it : items) {
            out.add(it.getValue());
        }
        return out;
    }

    /**
     * Crea una lista de ComboItem a partir de pares etiqueta/valor tipados. Ejemplo:
     * <pre>
     * var raids = ComboItem.itemsOf(
     * new ComboItem<>("1", "1"),
     * new ComboItem<>("2", "2"),
     * new ComboItem<>("3", "3")
     * );
     * </pre>
     */
    @SafeVarargs
    public static <V> List<ComboItem<V>> itemsOf(ComboItem<V>... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * Crea una colección cómoda para enums: label opcional por función (si quieres usar displayName en vez de name()).
     */
    public static <E extends Enum<E>> ComboItem<E>[] fromEnum(E[] values, Function<E, String> labeler) {
        // Generic arrays cannot be created directly, so a raw ComboItem array is cast.
        @SuppressWarnings("unchecked")
        ComboItem<E>[] arr = new ComboItem[values.length];
        for (int i = 0; i < values.length; i++) {
            arr[i] = new ComboItem<>(labeler.apply(values[i]), values[i]);
        }
        return arr;
    }

    // ------------------------------------------------------
    // Inyección rápida a un JComboBox
    // ------------------------------------------------------
    public static <K> void setupModel(JComboBox<ComboItem<K>> combo, List<ComboItem<K>> items) {
        ComboItem<K>[] array = items.toArray(new ComboItem[0]);
        combo.setModel(new DefaultComboBoxModel<>(array));
    }

    // ------------------------------------------------------
    // Binder declarativo (opcional)
    // ------------------------------------------------------
    /**
     * Pequeño contenedor para amarrar una lista de pares etiqueta/valor a un JComboBox.
     * Útil cuando abres varios combos seguidos.
     */
    public static final class Binder<T> {

        private final List<ComboItem<T>> items;
        private JComboBox<ComboItem<T>> combo;

        public Binder(List<ComboItem<T>> items) {
            this.items = new ArrayList<>(items);
        }

        @SafeVarargs
        public Binder(ComboItem<T>... items) {
            // Arrays.asList is copied by the other constructor, so later changes to the varargs
            // array do not affect the binder.
            this(Arrays.asList(items));
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        public void setup(JComboBox<ComboItem<T>> comboBox) {
            this.combo = comboBox;
            ComboItem.setupModel((JComboBox) combo, items);
        }

        public void selectValue(T value) {
            checkBound();
            ComboItem.selectValue(combo, value);
        }

        public T getSelectedValue() {
            checkBound();
            return ComboItem.getSelectedValue(combo);
        }

        public T getSelectedValue(T defaultVal) {
            checkBound();
            return ComboItem.getSelectedValue(combo, defaultVal);
        }

        /**
         * Every accessor calls this first, so using the binder before setup fails fast with
         * IllegalStateException.
         */
        private void checkBound() {
            if (combo == null) {
                throw new IllegalStateException("Binder no inicializado. Llama a setup(JComboBox) primero.");
            }
        }
    }

}
