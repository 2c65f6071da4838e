/*
 * Implements text printing for every strategy as one fixed pipeline: the template's replacements
 * are applied, then the subclass hook, then input injection, and the result goes to the shared
 * content printer with a flag saying whether XML markup is allowed. Subclasses supply
 * printGraphics and may override the two hooks, but printRaw is final so the step order cannot
 * change.
 */
package text2barcode.printing.strategy;

import com.dalvitro.sdk.printer.PrinterSocket;

import java.util.List;

import text2barcode.models.T2bReplacement;
import text2barcode.models.T2bTemplate;
import text2barcode.printing.Input;
import text2barcode.printing.PrintListener;
import text2barcode.printing.PrintUtils;
import text2barcode.utils.Log;

public abstract class BasePrintStrategy implements PrintStrategy {

  @Override
  public final void printRaw(List<PrinterSocket> printers, String data, T2bTemplate template, PrintListener listener) throws Exception {
    Log.d("%s.printRaw: len:%s charset:%s", getClass().getSimpleName(), data.length(), template.codepage);

    data = T2bReplacement.applyAllReplacements(data, template.replacements);
    // Runs after replacements, so the hook sees replaced text but not injected input values.
    data = prepareData(data, template);
    data = Input.insertInputsIntoData(data, template.textInyection);

    PrintUtils.printStringContent(printers, data, template, listener, supportsXmlContent());
  }

  /** Override in subclass if any prep is needed. */
  protected String prepareData(String data, T2bTemplate template) throws Exception {
    return data;
  }

  /** Whether the printed content may contain XML markup. */
  protected boolean supportsXmlContent() {
    return false;
  }
}
