/*
 * Binds a template, its print strategy and an optional listener, and turns each kind of input into
 * strategy calls: raw text, streams, single images, image sequences from PDFs, and CSV rows filled
 * into label formats. printFile picks the path from the template's file print mode; every path
 * ends in printRaw or printImage, which build the job's printer list from the template plus any
 * extra printers before calling the strategy.
 */
package text2barcode.printing.strategy;

import com.dalvitro.sdk.image.PixelImageSwing;
import com.dalvitro.sdk.printer.PrinterSocket;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import juno.io.IOUtils;
import juno.util.Lists;
import juno.util.Strings;

import text2barcode.datasource.CsvReader;
import text2barcode.events.Events;
import text2barcode.imaging.ImageSequence;
import text2barcode.imaging.PdfImage;
import text2barcode.models.T2bTemplate;
import text2barcode.models.TextLabelFormat;
import text2barcode.printing.PrintListener;
import text2barcode.printing.PrintScript;
import text2barcode.printing.PrintUtils;
import text2barcode.utils.ImageUtils;
import text2barcode.utils.Lang;
import text2barcode.utils.Log;
import text2barcode.utils.ZaldeTraUtils;

public class PrintContext {

  public final T2bTemplate template;
  public final PrintStrategy printStrategy;
  public final PrintListener listener;

  public PrintContext(T2bTemplate template, PrintStrategy printStrategy, PrintListener listener) {
    this.template = template;
    this.printStrategy = printStrategy;
    this.listener = listener;
  }

  public PrintContext(T2bTemplate template, PrintListener listener) {
    // The factory chooses the strategy from the template's printer mode; a null template gets the
    // generic strategy.
    this(template, PrintStrategyFactory.getStrategy(template), listener);
  }

  public PrintContext(T2bTemplate template, PrintStrategy printStrategy) {
    // Without a listener, null is passed on to the strategy.
    this(template, printStrategy, null);
  }

  public PrintContext(T2bTemplate template) {
    this(template, PrintStrategyFactory.getStrategy(template), null);
  }

  public void printRaw(String data, List<PrinterSocket> extraPrinters) throws Exception {
    // Each "xDivider"-separated fragment is printed as its own job
    if (data.contains("xDivider")) {
      // String.split drops trailing empty fragments, so a payload ending in the divider adds no
      // empty job, but a leading divider still yields an empty first job.
      String[] commands = data.split("xDivider");
      for (String command : commands) {
        // A fresh printer list is built for each fragment rather than shared across them.
        List<PrinterSocket> jobPrinters = PrintUtils.createJobPrinters(extraPrinters, template);
        printStrategy.printRaw(jobPrinters, command, template, listener);
      }
    } else {
      List<PrinterSocket> jobPrinters = PrintUtils.createJobPrinters(extraPrinters, template);
      printStrategy.printRaw(jobPrinters, data, template, listener);
    }
  }

  public void printRaw(String data) throws Exception {
    printRaw(data, Collections.emptyList());
  }

  public void printRaw(InputStream inputStream, List<PrinterSocket> extraPrinters) throws Exception {
    // The caller's stream is closed here, whether reading and printing succeed or throw.
    try (InputStream in = inputStream) {
      String data = IOUtils.readString(in);
      printRaw(data, extraPrinters);
    }
  }

  public void printRaw(InputStream inputStream) throws Exception {
    printRaw(inputStream, Collections.emptyList());
  }

  public void printImage(BufferedImage image, List<PrinterSocket> extraPrinters) throws Exception {
    List<PrinterSocket> jobPrinters = PrintUtils.createJobPrinters(extraPrinters, template);
    PixelImageSwing pixelImage = new PixelImageSwing(image);
    printStrategy.printGraphics(jobPrinters, pixelImage, template, listener);
  }

  public void printImage(BufferedImage image) throws Exception {
    printImage(image, Collections.emptyList());
  }

  public void printImageSequence(ImageSequence images, List<PrinterSocket> extraPrinters) throws Exception {
    // Images print one at a time in sequence order, and the sequence is closed afterwards even if
    // one image fails.
    try (ImageSequence sequence = images) {
      while (sequence.hasMoreElements()) {
        BufferedImage image = sequence.nextElement();
        printImage(image, extraPrinters);
      }
    }
  }

  public void printImageSequence(ImageSequence images) throws Exception {
    printImageSequence(images, Collections.emptyList());
  }

  public void printCsv(File file) throws Exception {
    // A format found by the template's uid prints every row; otherwise the text between % signs in
    // that uid names a column whose per-row value names the format.
    TextLabelFormat defaultFormat = TextLabelFormat.findByUid(template.formatUid);
    String dynamicColumnName = Strings.subStr(template.formatUid, "%", "%");

    CsvReader.Builder csvConfig = new CsvReader.Builder()
        .firstRecordAsHeader(template.firstRecordAsHeader)
        .delimiter(template.fileDelimiter)
        .ignoreEmptyLines(true)
        .charset(template.fileCharset);

    try (CsvReader csvReader = csvConfig.open(file)) {
      Log.d("PrintContext.printCsv:" +
          "\n\tfile:" + file +
          "\n\tcolumns:" + csvReader.getColumnNames() +
          "\n\tformatUid:" + template.formatUid +
          "\n\tfirstRecordAsHeader:" + template.firstRecordAsHeader +
          "\n\tfileDelimiter:" + template.fileDelimiter);

      while (csvReader.next()) {
        // Blank rows are skipped before any printer or format lookup.
        if (csvReader.isCurrentRowEmpty()) continue;
        String aggregatedCsvValues = joinValues(csvReader);

        // Printer and label format names embedded anywhere in the row's values are extracted; the
        // printer is passed as an extra printer for this row only.
        PrinterSocket extractedPrinter = extractPrinter(aggregatedCsvValues);
        TextLabelFormat extractedFormat = extractLabelFormat(aggregatedCsvValues);

        List<PrinterSocket> extraPrinters = new ArrayList<>();
        if (extractedPrinter != null) extraPrinters.add(extractedPrinter);

        if (defaultFormat != null) {
          String data = TextLabelFormat.fillLabelCode(csvReader, defaultFormat.code);
          printRaw(data, extraPrinters);
        } else {
          String dynamicColumnValue = csvReader.getString(dynamicColumnName);
          TextLabelFormat dynamicFormat = TextLabelFormat.findByName(dynamicColumnValue);
          // When no format has the column's value as its name, this branch prints nothing for the
          // row.
          if (dynamicFormat != null) {
            String data = TextLabelFormat.fillLabelCode(csvReader, dynamicFormat.code);
            printRaw(data, extraPrinters);
          }
        }

        // A format named inside the row prints in addition to the default or dynamic one, so such
        // a row can produce two labels.
        if (extractedFormat != null) {
          String data = TextLabelFormat.fillLabelCode(csvReader, extractedFormat.code);
          printRaw(data, extraPrinters);
        }
      }
    }
  }

  /**
   * Builds one string of the current row's values in column order, separated by newlines, e.g.
   * values x and y in two columns give x, a newline, then y; it is only searched for embedded
   * printer and format names.
   */
  private static String joinValues(CsvReader csvReader) {
    StringBuilder sb = new StringBuilder();
    String[] headers = csvReader.getColumnNames();
    for (int i = 0; i < headers.length; i++) {
      if (i > 0) sb.append("\n");
      sb.append(csvReader.getValue(i));
    }
    return sb.toString();
  }

  private static PrinterSocket extractPrinter(String csvValues) {
    List<PrinterSocket> printers = new ArrayList<>();
    // When several printer names appear, the last one found is used.
    PrintScript.extractPrinterNames(csvValues, printers);
    return Lists.getLast(printers);
  }

  private static TextLabelFormat extractLabelFormat(String csvValues) {
    List<TextLabelFormat> formats = new ArrayList<>();
    PrintScript.extractLabelFormats(csvValues, formats);
    return Lists.getLast(formats);
  }

  public void printFile(File file) throws Exception {
    Log.d("PrintContext.printFile: %s", file);

    // File print modes not listed here print nothing.
    switch (template.filePrintMode) {
      case RAW:
        // The stream opened here is closed by printRaw(InputStream).
        printRaw(new FileInputStream(file));
        break;
      case PDF:
        // When cropping is on, the File returned by cutPdf is rasterised instead of the original,
        // and a log event names the original file.
        File pdf = template.shouldCropPdf ? ZaldeTraUtils.cutPdf(template, file) : file;
        if (template.shouldCropPdf) {
          Events.notifyLog(Lang.get("file.cutted", file.getName()));
        }
        printImageSequence(PdfImage.from(pdf));
        break;
      case IMAGE:
        printImage(ImageUtils.readBufferedImageFromFileOrThrow(file));
        break;
      case CSV:
        printCsv(file);
        break;
      default:
        break;
    }
  }
}
