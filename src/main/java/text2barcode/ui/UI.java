/*
 * Holds the app's shared colour constants and static Swing setup. init installs the FlatLaf
 * IntelliJ theme and then overrides selected UIManager defaults: tab colours, corner arcs, the
 * list renderer and toggle-button colours. Components created after it runs pick up these
 * defaults. setupSwitch swaps a button's images for on/off switch pictures.
 */
package text2barcode.ui;

import java.awt.Color;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import text2barcode.components.LabelListCell;

public final class UI {

    /**
     * Colour constants are decoded once from hex strings at class load.
     */
    public static final Color FREE_COLOR = Color.decode("#E53935");
    public static final Color PRO_COLOR = Color.decode("#18C69C");
    public static final Color TOGGLE_BUTTON_SELECTED_COLOR = Color.decode("#1976D2");

    public static final Color ITEM_DEFAULT_COLOR_1 = Color.decode("#FAFAFA");
    public static final Color ITEM_DEFAULT_COLOR_2 = Color.decode("#FFFFFF");
    public static final Color ITEM_ENTERED_COLOR = Color.decode("#BBDEFB");

    /**
     * Installs the look and feel first, then changes tooltip timing on the shared manager, which
     * affects every tooltip.
     */
    public static void init() {
        setLookAndFeel();

        // TOOL TIP DELAY
        ToolTipManager.sharedInstance().setDismissDelay(8000); // 8 seg
    }

    public static void setLookAndFeel() {
        try {
            // The theme must be installed before the puts below, so that these overrides take
            // effect on top of it.
            UIManager.setLookAndFeel(new com.formdev.flatlaf.FlatIntelliJLaf());

            UIManager.put("TabbedPane.selectedBackground", Color.WHITE);
            UIManager.put("TabbedPane.selectedForeground", new Color(35, 47, 52));
            UIManager.put("TabbedPane.background", new Color(35, 47, 52));
            UIManager.put("TabbedPane.foreground", Color.WHITE);
            UIManager.put("TabbedPane.hoverColor", Color.decode("#18C69C"));
            UIManager.put("Button.arc", 12);
            UIManager.put("Component.arc", 6);
            UIManager.put("ProgressBar.arc", 12);
            UIManager.put("TextComponent.arc", 6);
            // 999 exceeds any scrollbar thickness, so the track and thumb ends come out fully
            // rounded.
            UIManager.put("ScrollBar.trackArc", 999);
            UIManager.put("ScrollBar.thumbArc", 999);
            // One LabelListCell instance becomes the default renderer shared by lists.
            UIManager.put("List.cellRenderer", new LabelListCell());
            UIManager.put("ToggleButton.selectedForeground", Color.WHITE);
            UIManager.put("ToggleButton.selectedBackground", TOGGLE_BUTTON_SELECTED_COLOR);
            UIManager.put("ToggleButton.foreground", TOGGLE_BUTTON_SELECTED_COLOR);
            UIManager.put("ToggleButton.background", Color.WHITE);
        } catch (Exception e) {
            System.out.println("An Exception occured: " + e);
        }
    }

    public static void setupSwitch(AbstractButton button) {
        // Both images are looked up from the classpath root.
        button.setIcon(new ImageIcon(UI.class.getResource("/text2barcode/img/switch_off.png")));
        button.setSelectedIcon(new ImageIcon(UI.class.getResource("/text2barcode/img/switch_on.png")));
    }

    /**
     * Matches keys by case-sensitive substring, so "Button" also prints "ToggleButton.foreground".
     */
    private static void print(String q) {
        var uiDefaults = UIManager.getDefaults();
        for (Map.Entry<Object, Object> entry : uiDefaults.entrySet()) {
            var key = entry.getKey();
            var name = key.toString();
            if (name.contains(q)) {
                var value = entry.getValue();
                System.out.println(name + " => " + value);
            }
        }
    }
}
