/*
 * Checks the printer back ends that label jobs go through: network sockets, files, OS driver
 * printers, a plain output stream and USB lookup, plus the charset fallback and the printer
 * directives of a print script. Most jobs go through PrintUtils.printCompiled with a PrinterSocket
 * built by PrinterSocketFactory from a connection map, and network jobs are sent to a local
 * TestSupport.Listener whose received text is checked.
 */
package text2barcode.printing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvitro.sdk.printer.NetPrinter;
import com.dalvitro.sdk.printer.OutputStreamPrinter;
import com.dalvitro.sdk.printer.PrinterSocket;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import text2barcode.TestSupport;
import text2barcode.printing.printer.DriverPrinter;
import text2barcode.printing.printer.UsbPrinter;
import text2barcode.printing.strategy.PrinterSocketFactory;
import text2barcode.utils.CharsetUtil;

class PrintersTest {

    @TempDir
    Path dir;

    /**
     * Resets the free-version label counter so that earlier prints cannot reach its limit here.
     */
    @BeforeEach
    void freePrints() throws Exception {
        TestSupport.resetFreePrints();
    }

    /** The free version sends each ZPL label on its own, ended by a line break. */
    @Test
    void rawZplReachesANetworkPrinterByteForByte() throws Exception {
        // Both labels are sent as one string. The expected bytes show them split apart, each ended
        // by a line break, with the ñ carried as UTF-8.
        String label1 = "^XA^FO50,50^A0N,30,30^FDUno ñ^FS^XZ", label2 = "^XA^FO50,50^FDDos^FS^XZ";
        String zpl = label1 + "\n" + label2 + "\n";
        try (TestSupport.Listener printer = new TestSupport.Listener()) {
            // The map gives the host under uid and the port as a number.
            PrinterSocket socket = PrinterSocketFactory.createFromMap(Map.of("connection", "network", "uid", "127.0.0.1", "port", printer.port()));
            PrintUtils.printCompiled(label1 + label2, "UTF-8", socket);
            // The listener receives the bytes on its own schedule, so the test polls for up to
            // three seconds and shows the received text if it fails.
            assertTrue(TestSupport.waitFor(() -> printer.text().equals(zpl), 3000), printer.text());
        }
    }

    @Test
    void tsplReachesAFilePrinterThatRoundTripsThroughItsMap() throws Exception {
        String tspl = "SIZE 50 mm, 30 mm\r\nCLS\r\nTEXT 10,10,\"3\",0,1,1,\"Hola\"\r\nPRINT 1,1\r\n";
        File out = dir.resolve("out.prn").toFile();
        PrinterSocket socket = PrinterSocketFactory.createFromMap(Map.of("connection", "file", "uid", out.getPath(), "charset", "UTF-8"));
        // getInfoMap turns the socket back into a connection map, and a socket rebuilt from that
        // map must write to the same file.
        Map<String, Object> info = PrinterSocketFactory.getInfoMap(socket);
        assertEquals("file", info.get("connection"));
        PrintUtils.printCompiled(tspl, "UTF-8", PrinterSocketFactory.createFromMap(info));
        // The TSPL arrives unchanged, with no line break added after it.
        assertEquals(tspl, new String(TestSupport.printed(dir.toFile(), "out"), StandardCharsets.UTF_8));
    }

    @Test
    void anUnreachablePrinterFailsTheJob() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port from the OS, and closing the socket at once leaves that
        // port with nothing listening.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        NetPrinter socket = new NetPrinter("127.0.0.1", closedPort);
        IOException e = assertThrows(IOException.class, () -> PrintUtils.printCompiled("hola", "UTF-8", socket));
        // The message names the host that the job could not reach.
        assertTrue(e.getMessage().contains("Could not connect to the printer '127.0.0.1'"), e.getMessage());
    }

    @Test
    void readingAPrinterThatDoesNotAnswerTimesOut() throws Exception {
        try (TestSupport.Listener printer = new TestSupport.Listener()) {
            NetPrinter socket = new NetPrinter("127.0.0.1", printer.port());
            // The listener accepts the connection but never writes, so the read below ends in
            // SocketTimeoutException instead of waiting forever.
            socket.open(200);
            try {
                assertThrows(SocketTimeoutException.class, () -> socket.read(new byte[16], 0, 16));
            } finally {
                // close(150) takes at least its argument in milliseconds before the socket reports
                // that it is disconnected.
                long start = System.currentTimeMillis();
                socket.close(150);
                assertTrue(System.currentTimeMillis() - start >= 150);
                assertFalse(socket.isConnected());
            }
        }
    }

    @Test
    void anUnknownCodePageFallsBackToUtf8() {
        // Unknown names and null resolve to UTF-8 instead of throwing, and aliases such as Cp1252
        // resolve to their canonical name.
        assertEquals(StandardCharsets.UTF_8, CharsetUtil.tryResolve("no-such-charset"));
        assertEquals(StandardCharsets.UTF_8, CharsetUtil.tryResolve(null));
        assertEquals("windows-1252", CharsetUtil.tryResolve("Cp1252").name());
        // In ISO-8859-1, ñ is the single byte 0xF1.
        assertArrayEquals(new byte[]{(byte) 0xF1}, CharsetUtil.toBytes("ñ", CharsetUtil.tryResolve("ISO-8859-1")));
    }

    @Test
    void printerDirectivesMakeDriverAndNetworkPrinters() throws Exception {
        // The first line names a driver printer, and the next two lines give a network host and
        // port; the label code after them is the script's output.
        PrintScript script = PrintScript.parse("PRINTERNAME: Zebra ZD420\n127.0.0.1\n9105\n^XA^XZ");
        assertInstanceOf(DriverPrinter.class, script.printerNames.get(0));
        assertEquals("driver", PrinterSocketFactory.getInfoMap(script.printerNames.get(0)).get("connection"));
        NetPrinter net = (NetPrinter) script.printerNames.get(1);
        assertEquals(9105, net.socketAddress.getPort());
        // trim ignores the line breaks around the compiled label.
        assertEquals("^XA^XZ", script.compileOutput().trim());
    }

    @Test
    void aDriverPrinterThatIsNotInstalledIsNotFound() {
        DriverPrinter printer = new DriverPrinter("No such printer");
        IOException e = assertThrows(IOException.class, () -> printer.open(1000));
        assertEquals("Printer not found: No such printer", e.getMessage());
    }

    @Test
    void theStandardOutputPrinterLeavesItsStreamOpen() throws Exception {
        boolean[] closed = {false};
        // Overriding close records whether printing closed the stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        PrintUtils.printCompiled("^XA^FDx^FS^XZ", "UTF-8", new OutputStreamPrinter(out));
        // A line break is appended after the label.
        assertEquals("^XA^FDx^FS^XZ\n", out.toString(StandardCharsets.UTF_8));
        assertFalse(closed[0]);
    }

    @Test
    void noUsbPrinterIsFoundWithoutADevice() {
        // With no matching device attached, the lookup returns null instead of throwing.
        assertNull(UsbPrinter.findBySerialNumber("NO-SUCH-SERIAL"));
    }
}
