/*
 * Builds the PrinterSocket for a named OS printer. The default is a DriverPrinter that prints
 * through lpr on systems SystemUtils treats as Unix and through a raw Java Print Service document
 * elsewhere. When acceleration is requested on a Unix system, the printer's CUPS connection URI is
 * checked for a faster route. A USB printer, matched by serial number and only when the usb4java
 * native resource is on the classpath, is tried first, then a network printer by IPv4 address. If
 * neither works, the DriverPrinter is returned. Every socket returned gets a disconnectionTimeout
 * of 0.
 */
package text2barcode.printing.printer;

import com.dalvitro.sdk.printer.NetPrinter;
import com.dalvitro.sdk.printer.PrinterSocket;

import org.apache.commons.lang3.SystemUtils;

import text2barcode.utils.Log;

public class DriverPrinterUtils {

    private static DriverPrinter createDriverPrinter(String printerName) {
        DriverPrinter driverPrinter = new DriverPrinter(printerName);
        if (SystemUtils.IS_OS_UNIX) {
            driverPrinter.printProcessor = DriverPrinter.PrintProcessor.PRINT_ALT_CUPS;
        } else {
            driverPrinter.printProcessor = DriverPrinter.PrintProcessor.PRINT_RAW;
        }
        driverPrinter.disconnectionTimeout = 0;
        Log.d("DriverPrinterUtils.createDriverPrinter:" + driverPrinter);
        return driverPrinter;
    }

    /**
     * The DriverPrinter is built even when a USB or network socket is returned instead, because
     * its connection URI is what drives that choice.
     */
    public static PrinterSocket createSocketForDriverPrinter(String printerName, boolean accelerate) throws Exception {
        DriverPrinter driverPrinter = createDriverPrinter(printerName);
        //Directly return the PrinterSocket.
        if (!accelerate) {
            return driverPrinter;
        }
        // On Windows, accelerating changes nothing and the spooler path is kept.
        if (SystemUtils.IS_OS_WINDOWS) {
            return driverPrinter;
        }
        //UNIX: inspect the connection URI for a direct USB or network route
        if (SystemUtils.IS_OS_UNIX) {
            //USB.
            final String connectionUrl = driverPrinter.getPrinterConnection();
            final String serialNumber = extractUsbSerialNumber(connectionUrl);
            if (serialNumber != null) {
                Log.d("UsbPrinter.createUsbPrinter:" + serialNumber);
                // Check if native library is available for this platform
                if (!isUsbNativeLibraryAvailable()) {
                    Log.d("UsbPrinter: native library not available for " + getPlatformArch() + ", falling back to CUPS");
                } else {
                    // Try to create UsbPrinter with error handling
                    try {
                        // Any Throwable, including native-library link errors, is caught here. A
                        // USB failure or a null lookup result therefore moves on to the network
                        // check instead of aborting.
                        UsbPrinter usbPrinter = UsbPrinter.findBySerialNumber(serialNumber);
                        if (usbPrinter != null) {
                            usbPrinter.disconnectionTimeout = 0;
                            return usbPrinter;
                        }
                    } catch (Throwable e) {
                        // Catch any error during USB initialization and fallback to CUPS
                        Log.d("UsbPrinter: USB direct access failed (" + e.getMessage() + "), falling back to CUPS");
                    }
                }
            }
            //NET
            {
                final String ip = extractPrinterIpAddress(connectionUrl);
                if (ip != null) {
                    Log.d("DriverPrinterUtils.createNetPrinter:" + ip);
                    NetPrinter netPrinter = new NetPrinter(ip);
                    netPrinter.disconnectionTimeout = 0;
                    return netPrinter;
                }
            }
        }
        return driverPrinter;
    }

    private static String extractUsbSerialNumber(String connectionUrl) {
        if (connectionUrl == null) {
            return null;
        }
        if (!connectionUrl.startsWith("usb://")) {
            return null;
        }
        final String searchFor = "?serial=";
        int idx = connectionUrl.indexOf(searchFor);
        if (idx < 0) {
            return null;
        }
        String serial = connectionUrl.substring(idx + searchFor.length());
        int end = serial.indexOf('&');
        return end >= 0 ? serial.substring(0, end) : serial;
    }

    private static String extractPrinterIpAddress(String connectionUrl) {
        if (connectionUrl == null) {
            return null;
        }
        String raw = null;
        if (connectionUrl.startsWith("ipp://")) {
            raw = connectionUrl.substring(6);
        } else if (connectionUrl.startsWith("lpd://")) {
            raw = connectionUrl.substring(6);
        } else if (connectionUrl.startsWith("socket://")) {
            raw = connectionUrl.substring(9);
        }
        if (raw == null) {
            return null;
        }
        int slash = raw.indexOf('/');
        final String ip;
        if (slash >= 0) {
            ip = raw.substring(0, slash);
        } else {
            ip = raw;
        }
        return isValidIpAddress(ip) ? ip : null;
    }

    private static boolean isValidIpAddress(String ip) {
        if (ip == null) {
            return false;
        }
        String PATTERN = "^((0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)\\.){3}(0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)$";
        return ip.matches(PATTERN);
    }

    /**
     * Obtiene la plataforma (sistema operativo y arquitectura) actual.
     * Se usa en los mensajes de registro.
     */
    private static String getPlatformArch() {
        // The platform tag built here is used only in log messages.
        String os = System.getProperty("os.name", "").toLowerCase();
        String arch = System.getProperty("os.arch", "").toLowerCase();
        
        if (os.contains("mac")) {
            return "darwin-" + arch;
        } else if (os.contains("windows")) {
            return "win32-" + arch;
        } else {
            return "linux-" + arch;
        }
    }

    /**
     * Verifica si la librería nativa USB está disponible para la plataforma actual.
     * Busca el recurso nativo específico de la plataforma en el classpath.
     */
    private static boolean isUsbNativeLibraryAvailable() {
        String arch = System.getProperty("os.arch", "").toLowerCase();
        String os = System.getProperty("os.name", "").toLowerCase();
        
        // Determinar el nombre de la librería nativa según el SO
        String libName;
        if (os.contains("mac")) {
            libName = "libusb4java.dylib";
        } else if (os.contains("win")) {
            libName = "libusb4java.dll";
        } else {
            libName = "libusb4java.so";
        }
        
        // Construir la ruta esperada del recurso nativo
        String platform;
        if (os.contains("mac")) {
            platform = "darwin-" + arch;
        } else if (os.contains("win")) {
            platform = "win32-" + arch;
        } else {
            platform = "linux-" + arch;
        }
        // On Linux amd64, for example, this is "/org/usb4java/linux-amd64/libusb4java.so". Only
        // the resource's presence is checked; nothing is loaded.
        String resourcePath = "/org/usb4java/" + platform + "/" + libName;
        
        // Verificar si el recurso existe en el classpath
        return DriverPrinterUtils.class.getResource(resourcePath) != null;
    }
}
