package text2barcode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import text2barcode.models.T2bTemplate;
import text2barcode.storage.AppTrial;

/**
 * Shared helpers of the tests: a raw TCP listener standing for a network printer, templates that
 * print to a file, the free-print counter, and finding windows and components on the screen.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the free-version print count again, so a test prints within the free limit. */
    public static void resetFreePrints() throws Exception {
        AppTrial trial = AppTrial.get();
        trial.count = 0;
        trial.saveOrFail();
    }

    /** A template that prints to a file in that folder. */
    public static T2bTemplate fileTemplate(File out, int printerMode) {
        T2bTemplate t = new T2bTemplate();
        t.name = "test " + printerMode;
        t.printerType = T2bTemplate.PrinterType.FILE;
        t.printerPath = out.getPath();
        t.printerMode = printerMode;
        t.codepage = "UTF-8";
        return t;
    }

    /** The files a file printer wrote in the folder (it makes a new unique name per job). */
    public static byte[] printed(File dir, String prefix) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        File[] files = dir.listFiles((d, n) -> n.startsWith(prefix));
        java.util.Arrays.sort(files, java.util.Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
        for (File f : files) {
            all.write(java.nio.file.Files.readAllBytes(f.toPath()));
        }
        return all.toByteArray();
    }

    /** Waits until the condition holds (polling), up to the time given. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** A raw TCP listener on a loopback port that keeps every byte received, over any connections. */
    public static final class Listener implements AutoCloseable {

        public final ServerSocket server;
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();

        public Listener(String host, int port) throws IOException {
            server = new ServerSocket(port, 50, InetAddress.getByName(host));
            Thread thread = new Thread(this::accept, "test-listener");
            thread.setDaemon(true);
            thread.start();
        }

        public Listener() throws IOException {
            this("127.0.0.1", 0);
        }

        private void accept() {
            while (!server.isClosed()) {
                try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        synchronized (received) {
                            received.write(buffer, 0, n);
                        }
                    }
                } catch (IOException ignored) {
                }
            }
        }

        public int port() {
            return server.getLocalPort();
        }

        public byte[] bytes() {
            synchronized (received) {
                return received.toByteArray();
            }
        }

        public String text() {
            return new String(bytes(), java.nio.charset.StandardCharsets.UTF_8);
        }

        @Override
        public void close() throws IOException {
            server.close();
        }
    }

    // --- Windows on the (Xvfb) screen

    /** The first showing window that matches, waited for. */
    public static Window waitWindow(Predicate<Window> test, long millis) throws Exception {
        Window[] found = new Window[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && test.test(w)) {
                    found[0] = w;
                    return true;
                }
            }
            return false;
        }, millis);
        if (found[0] == null) {
            throw new AssertionError("No window appeared");
        }
        return found[0];
    }

    /** The first component of that type inside the container that matches. */
    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T inner = find((Container) c, type, test);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** Every showing component of that type inside the container, in order. */
    public static <T extends Component> java.util.List<T> findAll(Container root, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && c.isShowing()) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(findAll((Container) c, type));
            }
        }
        return found;
    }

    /** Picks that file in the file chooser the program opens. */
    public static void chooseFile(File file) throws Exception {
        Window window = waitWindow(w -> find((Container) w, javax.swing.JFileChooser.class, c -> true) != null, 10000);
        javax.swing.JFileChooser chooser = find((Container) window, javax.swing.JFileChooser.class, c -> true);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /** Clicks the button with that text in the window, on the Swing thread. */
    public static void click(Container window, String text) throws Exception {
        javax.swing.AbstractButton button = find(window, javax.swing.AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing());
        if (button == null) {
            throw new AssertionError("No button " + text);
        }
        // Clicked later, so a modal dialog it opens does not hold this thread; the empty wait is
        // run by the event loop, a modal one included
        SwingUtilities.invokeLater(button::doClick);
        SwingUtilities.invokeAndWait(() -> {
        });
    }

    /** Waits for a message dialog, returns its message and closes it with its first button. */
    public static String answerOptionPane(long millis) throws Exception {
        JDialog dialog = (JDialog) waitWindow(w -> w instanceof JDialog && find((Container) w, JOptionPane.class, p -> true) != null, millis);
        JOptionPane pane = find(dialog, JOptionPane.class, p -> true);
        String message = String.valueOf(pane.getMessage());
        JButton button = find(pane, JButton.class, b -> true);
        SwingUtilities.invokeAndWait(button::doClick);
        return message;
    }
}
