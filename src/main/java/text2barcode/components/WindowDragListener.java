/*
 * Moves a window when the user drags a component inside it, such as a custom title bar. A press
 * records the pointer position within the component, and each drag shifts the window by how far
 * the pointer has moved from that point. setup must register the listener for both mouse and
 * motion events.
 */
package text2barcode.components;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class WindowDragListener extends MouseAdapter {

    public final Window window;
    /**
     * This stays null until the first press, so any drag before a press is ignored.
     */
    private Point startPoint = null;

    public WindowDragListener(Window window) {
        this.window = window;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        Component c = (Component) e.getSource();
        // Converting from a component to itself leaves the point unchanged, so this is the press
        // position in component coordinates.
        startPoint = SwingUtilities.convertPoint(c, e.getPoint(), c);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        Component c = (Component) e.getSource();
        if (startPoint != null) {
            var p = window.getLocation();
            // The component moves with the window, so after each move the pointer sits near
            // startPoint again. For example, pressing at (10, 5) and dragging to (25, 5) shifts
            // the window 15 pixels right, which brings the pointer back to about (10, 5).
            var x = p.x + (SwingUtilities.convertPoint(c, e.getPoint(), c).x - startPoint.x);
            var y = p.y + (SwingUtilities.convertPoint(c, e.getPoint(), c).y - startPoint.y);
            window.setLocation(x, y);
        }
    }

    /**
     * Both registrations are needed: presses arrive through the mouse listener and drags through
     * the motion listener.
     */
    public void setup(Component topPane) {
        topPane.addMouseListener(this);
        topPane.addMouseMotionListener(this);
    }

}
