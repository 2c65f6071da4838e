/*
 * Declares one no-argument, no-result method that implementing panels must provide.
 */
package text2barcode.ui;

public interface TabPanel {

    public void updateComponent();
}
