/*
 * Dialog that scans a user-edited IPv4 range for hosts accepting TCP connections on port 9100. The
 * range defaults to .1 to .254 of this machine's address. Scan clears the list, runs the static
 * scan on a background task and fills the list with hosts that answered, selecting the first. OK
 * marks the dialog accepted, and callers of showDialog then read the choice with
 * getIpAddressSelected.
 */
package text2barcode.ui.ip;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import juno.concurrent.AsyncTask;

import text2barcode.utils.Lang;
import text2barcode.utils.Log;
import text2barcode.utils.SwingUtil;

/**
 * Busca impresoras que escuchan en el puerto 9100 dentro de un rango de direcciones IPv4 editable.
 */
public class IpScannerDialog extends javax.swing.JDialog {

    public static final int PORT = 9100;
    /**
     * Connect timeout in milliseconds per address; hosts slower than this count as closed.
     */
    private static final int TIMEOUT = 300;

    final JTextField txtFrom = new JTextField(12);
    final JTextField txtTo = new JTextField(12);
    final DefaultListModel<String> found = new DefaultListModel<>();
    final JList<String> listFound = new JList<>(found);
    final JButton btnScan = new JButton(Lang.get("IpScannerDialog.scan"));
    /**
     * Set only by OK; Cancel or closing the window leaves it false.
     */
    private boolean accepted;

    public IpScannerDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        setTitle(Lang.get("IpScannerDialog.title"));
        String prefix = localPrefix();
        txtFrom.setText(prefix + "1");
        txtTo.setText(prefix + "254");
        JPanel range = new JPanel(new FlowLayout(FlowLayout.LEFT));
        range.add(new JLabel(Lang.get("IpScannerDialog.from")));
        range.add(txtFrom);
        range.add(new JLabel(Lang.get("IpScannerDialog.to")));
        range.add(txtTo);
        range.add(btnScan);
        JButton btnOk = new JButton(Lang.get("DynamicForm.ok"));
        JButton btnCancel = new JButton(Lang.get("DynamicForm.cancel"));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnOk);
        buttons.add(btnCancel);
        JPanel content = new JPanel(new BorderLayout(6, 6));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(range, BorderLayout.PAGE_START);
        content.add(new JScrollPane(listFound), BorderLayout.CENTER);
        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.PAGE_END);
        btnScan.addActionListener(e -> scan());
        btnOk.addActionListener(e -> {
            accepted = true;
            dispose();
        });
        btnCancel.addActionListener(e -> dispose());
        setSize(520, 400);
    }

    /**
     * The first three numbers of this machine's address ("192.168.0."), the range it offers.
     */
    private static String localPrefix() {
        try {
            String ip = InetAddress.getLocalHost().getHostAddress();
            return ip.substring(0, ip.lastIndexOf('.') + 1);
        } catch (Exception e) {
            // If the local address cannot be found, the range falls back to the loopback block.
            return "127.0.0.";
        }
    }

    /**
     * Addresses from..to (same first three numbers) that accept a connection on port 9100.
     */
    public static List<String> scan(String from, String to) throws Exception {
        String prefix = from.substring(0, from.lastIndexOf('.') + 1);
        int first = Integer.parseInt(from.substring(prefix.length()));
        int last = Integer.parseInt(to.substring(to.lastIndexOf('.') + 1));
        // Up to 32 probes run at once; 254 silent addresses at a 300 ms timeout take about 8
        // rounds, roughly 2.4 seconds.
        ExecutorService pool = Executors.newFixedThreadPool(32);
        try {
            List<Future<String>> results = new ArrayList<>();
            for (int i = first; i <= last; i++) {
                String ip = prefix + i;
                // Each probe returns its address on a successful connect and null on any failure,
                // so a refused or timed-out host does not throw out of the task.
                results.add(pool.submit(() -> {
                    try (Socket socket = new Socket()) {
                        socket.connect(new InetSocketAddress(ip, PORT), TIMEOUT);
                        return ip;
                    } catch (Exception e) {
                        return null;
                    }
                }));
            }
            List<String> open = new ArrayList<>();
            // Futures are read in submission order, so results stay in ascending address order
            // whatever order probes finish in.
            for (Future<String> result : results) {
                if (result.get() != null) {
                    open.add(result.get());
                }
            }
            return open;
        } finally {
            // shutdownNow stops the workers also when waiting on a result fails or is interrupted.
            pool.shutdownNow();
        }
    }

    void scan() {
        btnScan.setEnabled(false);
        found.clear();
        String from = txtFrom.getText().trim(), to = txtTo.getText().trim();
        // from and to are read on the event thread first; the probing then runs off it so the
        // window stays responsive.
        new AsyncTask<>(() -> scan(from, to)).async(ips -> {
            ips.forEach(found::addElement);
            if (!ips.isEmpty()) {
                listFound.setSelectedIndex(0);
            }
            // Re-enabled on both paths so another scan can run.
            btnScan.setEnabled(true);
        }, e -> {
            btnScan.setEnabled(true);
            SwingUtil.showError(this, e);
        });
    }

    public String getIpAddressSelected() {
        // Null when nothing is selected, e.g. after a scan that found no hosts.
        return listFound.getSelectedValue();
    }

    public boolean showDialog(Component parent) {
        Log.d("IpScannerDialog.showDialog");
        setLocationRelativeTo(parent);
        setVisible(true);
        return accepted;
    }
}
