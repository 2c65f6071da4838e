/*
 * Colours a set of navigation components by state: one mouse listener shared by all items marks
 * the pressed item as selected and recolours the rest, and hover swaps in brighter colours that
 * are undone on exit. Builder.build fills any unset colour with a default before the constructor
 * copies the values.
 */
package text2barcode.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class InteractiveNavbar implements MouseListener {

    private static final Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
    private static final Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);

    final Color foreground;
    final Color selectedForeground;
    final Color hoverForeground;
    final Color hoverSelectedForeground;
    final Component[] items;
    /**
     * The only mutable state; null until the first press or setSelectedItem, and compared by
     * identity in the hover handlers.
     */
    Component selectedItem;

    /**
     * Expects a builder that went through build(); passed in directly with no items set, the null
     * array fails in initComponents.
     */
    public InteractiveNavbar(Builder builder) {
        this.foreground = builder.foreground;
        this.selectedForeground = builder.selectedForeground;
        this.hoverForeground = builder.hoverForeground;
        this.hoverSelectedForeground = builder.hoverSelectedForeground;
        this.items = builder.items;
        initComponents();
    }

    private void initComponents() {
        for (Component item : items) {
            item.addMouseListener(this);
        }
    }

    public void updateComponents() {
        // Every item is reset to the normal colour first, so only the selected one keeps
        // selectedForeground.
        for (int i = 0; i < items.length; i++) {
            Component it = items[i];
            it.setForeground(foreground);
        }
        if (selectedItem != null) {
            selectedItem.setForeground(selectedForeground);
        }
    }

    public void setSelectedItem(Component selectedItem) {
        this.selectedItem = selectedItem;
        updateComponents();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        updateComponents();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Pressing selects and recolours at once, so the item under the pointer shows
        // selectedForeground rather than hoverSelectedForeground until the pointer leaves and
        // re-enters.
        setSelectedItem((Component) e.getSource());
    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {
        Component component = (Component) e.getSource();
        component.setCursor(HAND_CURSOR);

        if (component != selectedItem) {
            component.setForeground(hoverForeground);
        } else {
            component.setForeground(hoverSelectedForeground);
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        Component component = (Component) e.getSource();
        component.setCursor(DEFAULT_CURSOR);

        if (component != selectedItem) {
            // Leaving returns the item to the resting colour for its current state, matching what
            // updateComponents sets.
            component.setForeground(foreground);
        } else {
            component.setForeground(selectedForeground);
        }
    }

    public static class Builder {

        Color foreground;
        Color selectedForeground;
        Color hoverForeground;
        Color hoverSelectedForeground;
        Component[] items;

        public Builder foreground(Color color) {
            this.foreground = color;
            return this;
        }

        public Builder selectedForeground(Color color) {
            this.selectedForeground = color;
            return this;
        }

        public Builder hoverForeground(Color color) {
            this.hoverForeground = color;
            return this;
        }

        public Builder hoverSelectedForeground(Color hoverSelectedForeground) {
            this.hoverSelectedForeground = hoverSelectedForeground;
            return this;
        }

        public Builder items(Component... array) {
            this.items = array;
            return this;
        }

        public InteractiveNavbar build() {
            if (foreground == null) {
                foreground = Color.BLACK;
            }
            if (selectedForeground == null) {
                selectedForeground = Color.BLUE;
            }
            if (hoverForeground == null) {
                // Hover defaults to a brighter foreground; with the default black, brightness 0
                // times 1.5 stays 0, so hovering shows no change.
                hoverForeground = increaseBrightness(foreground, 1.5f);
            }
            if (hoverSelectedForeground == null) {
                hoverSelectedForeground = increaseBrightness(selectedForeground, 1.5f);
            }
            if (items == null) {
                items = new Component[0];
            }
            return new InteractiveNavbar(this);
        }

        public static Color increaseBrightness(Color color, float factor) {
            // Works in HSB so that only brightness changes while hue and saturation stay: gray
            // (128,128,128) has brightness about 0.502, scaled by 1.5 to 0.753, giving gray 192.
            // Colours already at 1.0, such as Color.BLUE, stay the same.
            float[] hsb = Color.RGBtoHSB(
                    color.getRed(),
                    color.getGreen(),
                    color.getBlue(),
                    null
            );

            // Capping at 1.0 keeps the value within HSBtoRGB's range for factors that would
            // overshoot.
            hsb[2] = Math.min(1.0f, hsb[2] * factor);

            int rgb = Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);
            return new Color(rgb);
        }

    }
}
