/*
 * Builds a short message with a background colour per style and, when shown, puts it in an
 * undecorated window just below the owner component, disposing it after the duration in
 * milliseconds. Instances come from makeToast, and each show call opens its own window.
 */
package text2barcode.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Mensaje breve que aparece bajo un componente y se cierra solo.
 */
public class Toast {

    public enum Style {
        NORMAL(new Color(35, 47, 52)),
        SUCCESS(new Color(24, 150, 110)),
        ERROR(new Color(190, 40, 40));

        final Color background;

        Style(Color background) {
            this.background = background;
        }
    }

    /**
     * Milliseconds, used as the Timer delay in show.
     */
    public static final int LENGTH_SHORT = 2000;

    private final Component owner;
    private final String text;
    private final int duration;
    private final Style style;

    private Toast(Component owner, String text, int duration, Style style) {
        this.owner = owner;
        this.text = text;
        this.duration = duration;
        this.style = style;
    }

    public static Toast makeToast(Component owner, String text) {
        return makeToast(owner, text, LENGTH_SHORT, Style.NORMAL);
    }

    public static Toast makeToast(Component owner, String text, int duration, Style style) {
        return new Toast(owner, text, duration, style);
    }

    /**
     * Shows the message on the Swing thread; nothing is shown while the owner is not on screen.
     */
    public void show() {
        SwingUtilities.invokeLater(() -> {
            // Checked on the Swing thread when the message is due: getLocationOnScreen throws for
            // an owner that is not showing, and empty text is not shown.
            if (owner == null || !owner.isShowing() || text == null || text.isEmpty()) {
                return;
            }
            Window parent = SwingUtilities.getWindowAncestor(owner);
            JWindow window = new JWindow(parent);
            JLabel label = new JLabel(text);
            label.setOpaque(true);
            label.setForeground(Color.WHITE);
            label.setBackground(style.background);
            label.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
            window.add(label);
            window.pack();
            Point p = owner.getLocationOnScreen();
            // Left edge aligned with the owner, two pixels below its bottom edge.
            window.setLocation(p.x, p.y + owner.getHeight() + 2);
            window.setVisible(true);
            // The Timer fires once on the Swing thread and disposes the window; without
            // setRepeats(false) it would fire again every duration.
            Timer timer = new Timer(duration, e -> window.dispose());
            timer.setRepeats(false);
            timer.start();
        });
    }
}
