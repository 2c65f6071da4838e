/*
 * Strategy for generic printers: text goes through the base pipeline with XML markup allowed, but
 * every image request is logged and then rejected with UnsupportedOperationException, so image
 * print modes fail with this strategy.
 */
package text2barcode.printing.strategy;

import com.dalvitro.sdk.image.PixelImage;
import com.dalvitro.sdk.printer.PrinterSocket;

import java.util.List;

import text2barcode.models.T2bTemplate;
import text2barcode.printing.PrintListener;
import text2barcode.utils.Log;

public class GenericPrintStrategy extends BasePrintStrategy {

  @Override
  protected boolean supportsXmlContent() {
    return true;
  }

  @Override
  public void printGraphics(List<PrinterSocket> printers, PixelImage image, T2bTemplate template, PrintListener listener) throws Exception {
    Log.d("GenericPrintStrategy.printGraphics: w:" + image.getWidth() + " h:" + image.getHeight());
    throw new UnsupportedOperationException("Generic mode does not support images");
  }
}
