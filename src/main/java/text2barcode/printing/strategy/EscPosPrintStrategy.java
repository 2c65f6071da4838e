/*
 * Drives ESC/POS printers: text uses the base pipeline with XML markup allowed, while an image is
 * rotated, scaled to the paper width, filtered, encoded as ESC/POS bit-image commands into an
 * in-memory buffer and sent to the printers in one call.
 */
package text2barcode.printing.strategy;

import com.dalvitro.sdk.escpos.EscPos;
import com.dalvitro.sdk.escpos.image.BitImageConfig;
import com.dalvitro.sdk.image.PixelImage;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.util.Unit;

import java.io.ByteArrayOutputStream;
import java.util.List;

import text2barcode.models.T2bTemplate;
import text2barcode.printing.PrintListener;
import text2barcode.printing.PrintUtils;
import text2barcode.utils.Log;

public class EscPosPrintStrategy extends BasePrintStrategy {

  @Override
  protected boolean supportsXmlContent() {
    return true;
  }

  @Override
  public void printGraphics(List<PrinterSocket> printers, PixelImage image, T2bTemplate template, PrintListener listener) throws Exception {
    Log.d("EscPosPrintStrategy.printGraphics: w:" + image.getWidth() + " h:" + image.getHeight());

    if (template.imageRotate != 0) {
      image = image.rotate(template.imageRotate);
    }

    // Without a template width, fall back to 72 mm
    int maxWidth = template.w == 0 ? Unit.MM.toDots(72.0F, template.printerDpi) : Unit.MM.toDots(template.w, template.printerDpi);

    // Keeps the aspect ratio; multiplying before the integer division avoids truncating early,
    // e.g. a 1000x500 image at maxWidth 576 gets 500*576/1000 = 288 rows.
    int maxHeight = image.getHeight() * maxWidth / image.getWidth();
    PixelImage resizedImage = image.createResized(maxWidth, maxHeight);
    PrintUtils.applyImageFilter(resizedImage, template);

    // All commands are collected first, so the printers receive a single byte array for the whole
    // image.
    try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
      EscPos escPos = new EscPos(baos);
      escPos.init();
      escPos.write(resizedImage, new BitImageConfig(127).setJustification(EscPos.Justification.Left_Default));
      PrintUtils.printBinaryGraphics(printers, baos.toByteArray(), template, listener);
    }
  }
}
