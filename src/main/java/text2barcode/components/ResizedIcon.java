/*
 * Loads an image from a path and paints it scaled to fill the component as far as its aspect ratio
 * allows, centred; the x and y given to paintIcon are not used.
 */
package text2barcode.components;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;

/**
 * Imagen de un archivo que se dibuja ajustada al componente, sin deformarla y centrada.
 */
public class ResizedIcon extends ImageIcon {

    public ResizedIcon(String path) {
        super(path);
    }

    @Override
    public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
        int w = getIconWidth(), h = getIconHeight();
        // An image that did not load reports a width or height below one, so painting is skipped.
        if (w <= 0 || h <= 0) {
            return;
        }
        // The smaller ratio makes both sides fit: a 200x100 image in a 300x300 component scales by
        // 1.5 to 300x150 and is drawn at (0, 75).
        double scale = Math.min(1.0 * c.getWidth() / w, 1.0 * c.getHeight() / h);
        int sw = (int) (w * scale), sh = (int) (h * scale);
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.drawImage(getImage(), (c.getWidth() - sw) / 2, (c.getHeight() - sh) / 2, sw, sh, c);
        g2.dispose();
    }
}
