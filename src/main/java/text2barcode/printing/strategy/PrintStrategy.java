/*
 * Contract each printer language implements: send a text payload or a pixel image to printer
 * sockets, applying a template's settings and reporting to a listener.
 */
package text2barcode.printing.strategy;

import com.dalvitro.sdk.image.PixelImage;
import com.dalvitro.sdk.printer.PrinterSocket;

import java.util.List;

import text2barcode.models.T2bTemplate;
import text2barcode.printing.PrintListener;

public interface PrintStrategy {

  void printRaw(List<PrinterSocket> printers, String data, T2bTemplate template, PrintListener listener) throws Exception;

  void printGraphics(List<PrinterSocket> printers, PixelImage image, T2bTemplate template, PrintListener listener) throws Exception;
}
