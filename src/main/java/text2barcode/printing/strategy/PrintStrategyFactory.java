/*
 * Picks the print strategy for a template's printerMode from four instances created once and
 * shared by all callers, so strategies must hold no per-job state; a null template or unknown mode
 * gets the generic one.
 */
package text2barcode.printing.strategy;

import text2barcode.models.T2bTemplate;

public class PrintStrategyFactory {

  private static final PrintStrategy GENERIC = new GenericPrintStrategy();
  private static final PrintStrategy ESC_POS = new EscPosPrintStrategy();
  private static final PrintStrategy ZPL = new ZplPrintStrategy();
  private static final PrintStrategy TSPL = new TsplPrintStrategy();

  public static PrintStrategy getStrategy(T2bTemplate template) {
    if (template == null) return GENERIC;
    // printerMode: 1 = ZPL, 2 = ESC/POS, 3 = TSPL, anything else = generic
    switch (template.printerMode) {
      case 1: return ZPL;
      case 2: return ESC_POS;
      case 3: return TSPL;
      default: return GENERIC;
    }
  }
}
