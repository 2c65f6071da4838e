/*
 * Shows a scrollable list of stores loaded from the portal API. The constructor lays out a status
 * label and the list, then loads the stores in an AsyncTask. On success setStores builds one row
 * per store; on failure the error is logged and shown in the status label. Each row loads its
 * picture in its own task and opens the store page when its text is pressed.
 */
package text2barcode.ui.store;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import juno.concurrent.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import text2barcode.api.PortalApi;
import text2barcode.models.Store;
import text2barcode.utils.Lang;
import text2barcode.utils.Log;
import text2barcode.utils.SysUtils;

/**
 * Vendedores de consumibles de la zona del usuario, según el portal: imagen, página, teléfono,
 * WhatsApp y correo.
 */
public class StoreDialog extends javax.swing.JDialog {

    /**
     * One column, any number of rows, and 8 pixels between rows.
     */
    final JPanel list = new JPanel(new GridLayout(0, 1, 0, 8));
    final JLabel lblStatus = new JLabel(Lang.get("StoreDialog.loading"));

    public StoreDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        setTitle(Lang.get("StoreDialog.title"));
        list.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        lblStatus.setBorder(BorderFactory.createEmptyBorder(6, 10, 6, 10));
        getContentPane().add(lblStatus, BorderLayout.PAGE_START);
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        setSize(new Dimension(560, 480));
        // The request runs in an AsyncTask, so the dialog can open while loading; the status label
        // shows the loading text until a callback replaces it.
        new AsyncTask<>(StoreDialog::loadStores).async(this::setStores, e -> {
            Log.e(e);
            lblStatus.setText(Lang.get("StoreDialog.error", e.getMessage()));
        });
    }

    static List<Store> loadStores() throws Exception {
        JSONObject result = PortalApi.get().stores().sync();
        // A missing or non-array "message" yields null, which the loop condition turns into an
        // empty list.
        JSONArray message = result.optJSONArray("message");
        List<Store> stores = new ArrayList<>();
        for (int i = 0; message != null && i < message.length(); i++) {
            // The top-level "url" string is handed to every store.
            stores.add(new Store(message.getJSONObject(i), result.optString("url")));
        }
        return stores;
    }

    void setStores(List<Store> stores) {
        // The count is inserted into the localized text through the MessageFormat step in
        // Lang.get.
        lblStatus.setText(Lang.get("StoreDialog.count", stores.size()));
        for (Store store : stores) {
            JPanel item = new JPanel(new BorderLayout(10, 0));
            JLabel image = new JLabel();
            // A fixed size keeps the rows aligned while images load; a failed image is logged and
            // leaves the label empty.
            image.setPreferredSize(new Dimension(96, 64));
            new AsyncTask<>(() -> new ImageIcon(new URL(store.imageUrl))).async(image::setIcon, Log::e);
            JLabel link = new JLabel("<html><a href=''>" + store.pageUrl + "</a><br>" + store.phone
                    + " &nbsp; WhatsApp " + store.whatsapp + "<br>" + store.email + "</html>");
            link.setCursor(new Cursor(Cursor.HAND_CURSOR));
            link.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // Any press on the text opens the page, not just a press on the link part.
                    SysUtils.openUrl(store.pageUrl);
                }
            });
            item.add(image, BorderLayout.LINE_START);
            item.add(link, BorderLayout.CENTER);
            list.add(item);
        }
        // Rows are added after the panel may already be shown, so layout and painting are redone.
        list.revalidate();
        list.repaint();
    }

    public boolean showDialog(Component parent) {
        setLocationRelativeTo(parent);
        // When the dialog is modal, setVisible returns only after it is closed; the method then
        // always returns true.
        setVisible(true);
        return true;
    }
}
