/*
 * Converts between printer sockets and plain descriptions: sockets are described as JSON or
 * ordered maps keyed by connection type, and createFromMap rebuilds a socket from such a map, as
 * the two list helpers do in bulk. Sockets are also created from a template's printer settings or
 * from a uid plus connection name; driver printers are delegated to DriverPrinterUtils, and file
 * printers write to a unique file derived from the requested path.
 */
package text2barcode.printing.strategy;

import com.dalvitro.sdk.printer.FilePrinter;
import com.dalvitro.sdk.printer.NetPrinter;
import com.dalvitro.sdk.printer.PrinterSocket;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.print.attribute.standard.PrinterResolution;

import juno.util.Convert;

import org.json.JSONObject;

import text2barcode.models.T2bTemplate;
import text2barcode.printing.printer.DriverPrinter;
import text2barcode.printing.printer.DriverPrinterUtils;
import text2barcode.printing.printer.UsbPrinter;
import text2barcode.storage.AppData;
import text2barcode.utils.FileManager;
import text2barcode.utils.Log;

public class PrinterSocketFactory {

  /**
   * Both uid and name come from getId; the connection-specific keys are chosen by the first
   * matching instanceof test, and unmatched socket types are marked unknown.
   */
  public static JSONObject toJsonFromSocket(PrinterSocket socket) throws Exception {
    JSONObject printer = new JSONObject();
    printer.put("uid", socket.getId());
    printer.put("name", socket.getId());
    printer.put("deviceType", "printer");

    if (socket instanceof DriverPrinter) {
      DriverPrinter driverPrinter = (DriverPrinter) socket;
      printer.put("connection", "driver");
      printer.put("manufacturer", driverPrinter.getPrinterManufacturer());
      printer.put("driverConnection", driverPrinter.getPrinterConnection());
      PrinterResolution pr = driverPrinter.getPrinterResolution();
      // Resolution is omitted when the driver reports none, and is read as feed resolution in DPI.
      if (pr != null)
        printer.put("resolution", pr.getFeedResolution(PrinterResolution.DPI));
      printer.put("printProcessor", driverPrinter.printProcessor);
      printer.put("info", driverPrinter.getPrinterInfo());
    } else if (socket instanceof NetPrinter) {
      NetPrinter netPrinter = (NetPrinter) socket;
      printer.put("connection", "network");
      // Only the port is added beyond the shared uid and name keys.
      printer.put("port", netPrinter.socketAddress.getPort());
    } else if (socket instanceof UsbPrinter) {
      UsbPrinter usbPrinter = (UsbPrinter) socket;
      printer.put("connection", "usb");
      printer.put("deviceAddress", usbPrinter.device.deviceAddress);
      printer.put("busNumber", usbPrinter.device.busNumber);
      printer.put("portNumber", usbPrinter.device.portNumber);
      printer.put("serialNumber", usbPrinter.device.serialNumber);
      printer.put("manufacturerName", usbPrinter.device.manufacturerName);
      printer.put("productId", usbPrinter.device.productId);
      printer.put("productName", usbPrinter.device.productName);
      printer.put("vendorId", usbPrinter.device.vendorId);
      printer.put("deviceSpeed", usbPrinter.device.deviceSpeed);
    } else if (socket instanceof FilePrinter) {
      FilePrinter filePrinter = (FilePrinter) socket;
      printer.put("connection", "file");
      printer.put("charset", filePrinter.getCharset());
    } else {
      printer.put("connection", "unknown");
    }

    return printer;
  }

  /**
   * Describes a template as a pseudo-device with connection ttb and deviceType template,
   * identified by the template's uuid and name.
   */
  public static JSONObject toJsonFromTemplate(T2bTemplate t) throws Exception {
    JSONObject printer = new JSONObject();
    printer.put("connection", "ttb");
    printer.put("uid", t.uuid);
    printer.put("name", t.name);
    printer.put("manufacturer", "Label Dictate Technologies");
    printer.put("deviceType", "template");
    return printer;
  }

  public static PrinterSocket createByUid(String uid, String connection) throws Exception {
    // A null connection makes the switch throw NullPointerException; usb and bluetooth are
    // rejected here, and driver sockets take hardware acceleration from the app-wide setting
    // rather than from a template.
    switch (connection) {
      case "driver":
        AppData appData = AppData.get();
        return createSocketForDriverPrinter(uid, appData.webIsHardwareAcceleration);
      case "network":
        // The uid alone is passed to NetPrinter, with no port.
        return new NetPrinter(uid);
      case "usb":
        throw new Exception("USB connection not support, only android");
      case "bluetooth":
        throw new Exception("Bluetooth connection not support, only android");
      default:
        throw new Exception(connection + " connection not support");
    }
  }

  /**
   * Produces the same connection-specific keys as toJsonFromSocket, without deviceType, in a
   * LinkedHashMap so keys keep insertion order; createFromMap reads this shape back.
   */
  public static Map<String, Object> getInfoMap(PrinterSocket socket) {
    Map<String, Object> printer = new LinkedHashMap<>();

    printer.put("uid", socket.getId());
    printer.put("name", socket.getId());

    if (socket instanceof DriverPrinter) {
      DriverPrinter driverPrinter = (DriverPrinter) socket;
      printer.put("connection", "driver");
      printer.put("manufacturer", driverPrinter.getPrinterManufacturer());
      printer.put("driverConnection", driverPrinter.getPrinterConnection());
      PrinterResolution pr = driverPrinter.getPrinterResolution();
      if (pr != null)
        printer.put("resolution", pr.getFeedResolution(PrinterResolution.DPI));
      // Stored as the enum value itself; createFromMap turns it back with toString and valueOf, so
      // the stored value must print as the constant's name.
      printer.put("printProcessor", driverPrinter.printProcessor);
      printer.put("info", driverPrinter.getPrinterInfo());
    } else if (socket instanceof NetPrinter) {
      NetPrinter netPrinter = (NetPrinter) socket;
      printer.put("connection", "network");
      printer.put("port", netPrinter.socketAddress.getPort());
    } else if (socket instanceof UsbPrinter) {
      UsbPrinter usbPrinter = (UsbPrinter) socket;
      printer.put("connection", "usb");
      printer.put("deviceAddress", usbPrinter.device.deviceAddress);
      printer.put("busNumber", usbPrinter.device.busNumber);
      printer.put("portNumber", usbPrinter.device.portNumber);
      printer.put("serialNumber", usbPrinter.device.serialNumber);
      printer.put("manufacturerName", usbPrinter.device.manufacturerName);
      printer.put("productId", usbPrinter.device.productId);
      printer.put("productName", usbPrinter.device.productName);
      printer.put("vendorId", usbPrinter.device.vendorId);
      printer.put("deviceSpeed", usbPrinter.device.deviceSpeed);
    } else if (socket instanceof FilePrinter) {
      FilePrinter filePrinter = (FilePrinter) socket;
      printer.put("connection", "file");
      printer.put("charset", filePrinter.getCharset());
    } else {
      printer.put("connection", "unknown");
    }

    return printer;
  }


  public static PrinterSocket createFromMap(Map<String, Object> props) throws Exception {
    // Each required key is checked with requireNonNull, so a missing key fails with
    // NullPointerException carrying the given message before that socket is built.
    String connection = Objects.requireNonNull(props.get("connection"), "The value for 'connection' must not be null").toString();

    // network needs uid and port, usb needs portNumber, and file needs uid and charset; other keys
    // written by getInfoMap are ignored.
    switch (connection) {
      case "driver":
        return (createDriverPrinterSocket(props));
      case "network":
        String uid = Objects.requireNonNull(props.get("uid"), "The value for 'uuid' must not be null").toString();
        int port = Convert.toInt(Objects.requireNonNull(props.get("port"), "The value for 'port' must not be null"));
        NetPrinter netPrinter = new NetPrinter(uid, port);
        // Network, file and driver sockets built from a map get disconnectionTimeout 0; USB
        // sockets keep their default.
        netPrinter.disconnectionTimeout = 0;
        return netPrinter;
      case "usb":
        int portNumber = Convert.toInt(Objects.requireNonNull(props.get("portNumber"), "The value for 'portNumber' must not be null"));
        return new UsbPrinter(portNumber);
      case "file":
        String id = Objects.requireNonNull(props.get("uid"), "The value for 'uuid' must not be null").toString();
        String charset = Objects.requireNonNull(props.get("charset"), "The value for 'charset' must not be null").toString();
        return createFilePrinterSocket(id, charset);
      default:
        throw new RuntimeException("Printer Type: " + connection + " not support");
    }
  }

  public static PrinterSocket createFromTemplate(T2bTemplate template) throws Exception {
    Log.d("PrinterSocketFactory.createFromTemplate:");

    // printerType: 0 = local driver, 1 = network, 3 = file
    switch (template.printerType) {
      case 0:
        // Driver sockets use the template's own hardware acceleration flag, unlike createByUid.
        return createSocketForDriverPrinter(template.printerName, template.isHardwareAcceleration );
      case 1:
        return new NetPrinter(template.printerUid);
      case 3:
        // The template codepage doubles as the file's charset.
        return createFilePrinterSocket(template.printerPath, template.codepage);
      default:
        // Any other printerType, including 2, throws.
        throw new RuntimeException("Printer Type: " + template.printerType + " not support");
    }
  }

  private static PrinterSocket createFilePrinterSocket(String path, String charset) throws Exception {
    // The socket writes to whatever file generateUniqueFile returns for the path's parent
    // directory and name, not necessarily the path itself; a path with no directory passes a null
    // parent.
    File file = new File(path);
    File uniqueFile = FileManager.generateUniqueFile(file.getParent(), file.getName());
    FilePrinter filePrinter = new FilePrinter(uniqueFile, charset);
    filePrinter.disconnectionTimeout = 0;
    return filePrinter;
  }

  private static DriverPrinter createDriverPrinterSocket(Map<String, Object> props) throws Exception {
    String uid = Objects.requireNonNull(props.get("uid"), "The value for 'uid' must not be null").toString();
    String printProcessor = Objects.requireNonNull(props.get("printProcessor"), "The value for 'printProcessor' must not be null").toString();

    // Other driver keys in the map, such as manufacturer or resolution, are not read.
    DriverPrinter driverPrinter = new DriverPrinter(uid);
    // valueOf throws IllegalArgumentException when the stored text is not a PrintProcessor
    // constant name.
    driverPrinter.printProcessor = DriverPrinter.PrintProcessor.valueOf(printProcessor);
    driverPrinter.disconnectionTimeout = 0;
    return driverPrinter;
  }

  public static PrinterSocket createSocketForDriverPrinter(String printerName, boolean hardwareAcceleration) throws Exception {
    return DriverPrinterUtils.createSocketForDriverPrinter(printerName, hardwareAcceleration);
  }

  public static List<Map<String, Object>> createPrintersFromSockets(PrinterSocket[] sockets) {
    List<Map<String, Object>> printers = new ArrayList<>();
    // One info map per socket, in array order.
    for (PrinterSocket socket : sockets)
      printers.add(PrinterSocketFactory.getInfoMap(socket));
    return printers;
  }

  public static List<PrinterSocket> createSocketsFromPrinters(List<Map<String, Object>> printerInfoList) throws Exception {
    List<PrinterSocket> sockets = new ArrayList<>();
    // Sockets are built in list order; the first map that fails aborts the whole call and no
    // partial list is returned.
    for (Map<String, Object> printerInfo : printerInfoList)
      sockets.add(PrinterSocketFactory.createFromMap(printerInfo));
    return sockets;
  }
}
