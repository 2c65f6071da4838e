/*
 * Rewrites ZPL label data and renders images as ZPL. prepareData turns any width, length and
 * media-tracking commands already in the text into comments. It then builds a ZplLabel from the
 * template's size, media type and gap, converted to dots, and splices it in after the first ^XA.
 * printGraphics rotates, resizes, filters and centers an image inside the template area, wraps it
 * in an inverted-orientation label, merges the template's text injection and sends the result as a
 * string.
 */
package text2barcode.printing.strategy;

import com.dalvitro.sdk.image.PixelImage;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.util.Unit;
import com.dalvitro.sdk.zpl.ZplLabel;

import java.util.List;
import java.util.regex.Pattern;

import text2barcode.models.T2bTemplate;
import text2barcode.printing.Input;
import text2barcode.printing.PrintListener;
import text2barcode.printing.PrintUtils;
import text2barcode.utils.Log;

/**
 * Estrategia de impresión específica para el lenguaje ZPL (Zebra).
 */
public class ZplPrintStrategy extends BasePrintStrategy {
    
    // Constantes de Regex para ZPL
    private static final Pattern PATTERN_PW   = Pattern.compile("\\^PW[0-9]+");
    private static final Pattern PATTERN_LL   = Pattern.compile("\\^LL[0-9]+");
    /**
     * Runs before PATTERN_MN_SINGLE so that a command with an argument, such as ^MNY,24, is
     * replaced whole, argument included.
     */
    private static final Pattern PATTERN_MN   = Pattern.compile("\\^MN[A-Z],[0-9]+");
    private static final Pattern PATTERN_MN_SINGLE = Pattern.compile("\\^MN[A-Z]");
    /**
     * Quoted because ^ is a regex anchor; unquoted, replaceFirst would match the start of the
     * input instead of the literal ^XA.
     */
    private static final String PATTERN_QUOTE_XA = Pattern.quote("^XA");

    @Override
    protected String prepareData(String data, T2bTemplate template) throws Exception {
        // 1. Eliminar comandos de tamaño existentes en el contenido
        data = removeSizeCommands(data);
        
        // 2. Configuración de etiqueta ZPL (tamaño y tracking)
        // Convertimos MM a Dots para ZPL
        int widthDots = Unit.MM.toDots(template.w, template.printerDpi);
        int heightDots = Unit.MM.toDots(template.h, template.printerDpi);
        
        // 3. Generar comandos de configuración (^PW, ^LL, ^MN...)
        return insertSetupCommandsIntoData(data, 
            generateLabelSetup(widthDots, heightDots, false, template));
    }

    /**
     * Each match becomes a ^FX comment, so the data's own ^PW, ^LL and ^MN settings cannot
     * override the ones built from the template; for example ^PW812^LL406 becomes ^FX _width^FX
     * _height.
     */
    public static String removeSizeCommands(String content) {
        Log.d("ZplPrintStrategy.removeSizeCommands");
        content = PATTERN_PW.matcher(content).replaceAll("^FX _width");
        content = PATTERN_LL.matcher(content).replaceAll("^FX _height");
        content = PATTERN_MN.matcher(content).replaceAll("^FX _media_tracking");
        content = PATTERN_MN_SINGLE.matcher(content).replaceAll("^FX _media_tracking");
        return content;
    }

    /**
     * A size of zero dots or less is left out of the label. Media type 2 with a positive gap
     * selects mark sensing and type 1 selects gapped labels, each with the gap converted from
     * millimetres to dots. Any other type, or a gap of zero, falls back to continuous paper.
     */
    private ZplLabel generateLabelSetup(int widthDots, int heightDots, boolean zplInvert, T2bTemplate template) {
        ZplLabel label = new ZplLabel();

        if (widthDots>0)  label.setWidthDots(widthDots);
        if (heightDots>0) label.setHeightDots(heightDots);
        
        // mediaType 2: marcas negras, 1: etiquetas con separación (gap)
        if (template.mediaType == 2 && template.gap>0){
            label.setPaperType(ZplLabel.PaperType.MARK_SENSING, Unit.MM.toDots(template.gap, template.printerDpi));
        }else if (template.mediaType == 1 && template.gap>0){
            label.setPaperType(ZplLabel.PaperType.NO_CONTINUOUS, Unit.MM.toDots(template.gap, template.printerDpi));
        }else{
            label.setPaperType(ZplLabel.PaperType.CONTINUOUS);
        }
        
        label.setOrientation(zplInvert ? 
            ZplLabel.PrintOrientation.INVERT : 
            ZplLabel.PrintOrientation.NORMAL);

        return label;
    }

    /**
     * When the data already holds a label, the setup goes right after its first ^XA only.
     * Otherwise the setup becomes a label of its own, closed by ^XZ and sent ahead of the data.
     */
    private static String insertSetupCommandsIntoData(String data, ZplLabel setup) throws Exception {
        String setupCommands = setup.toZplString(false);
        if (data.contains("^XA")) {
            return data.replaceFirst(PATTERN_QUOTE_XA, "^XA\n" + setupCommands.trim());
        }else{
            return "^XA\n" + setupCommands.trim() + "^XZ\n" + data;
        }
    }

    @Override
    public void printGraphics(List<PrinterSocket> printers, PixelImage image, T2bTemplate template, PrintListener listener) throws Exception {
        Log.d("ZplPrintStrategy.printGraphics: w:" + image.getWidth() + " h:" + image.getHeight());
        
        // 1. Rotación
        if (template.imageRotate != 0) {
            image = image.rotate(template.imageRotate);
        }

        // 2. Cálculo de dimensiones objetivo en Puntos (Dots)
        // Convertir MM a Dots
        int maxWidthDots = (template.w == 0) ? Unit.MM.toDots(72, template.printerDpi) : Unit.MM.toDots(template.w, template.printerDpi);
        // With no template height, the height follows the rotated image's aspect ratio in integer
        // arithmetic: a 400 by 300 image with maxWidthDots 800 gives 300 * 800 / 400 = 600.
        int maxHeightDots = (template.h == 0) ? image.getHeight() * maxWidthDots / image.getWidth() : Unit.MM.toDots(template.h, template.printerDpi);

        Log.d("ZplPrintStrategy.prepareLabelImage w:" + maxWidthDots + " h:" + maxHeightDots);
        
        // 3. Redimensionar
        PixelImage newImage = image.createResized(maxWidthDots, maxHeightDots);

        // 4. Filtros
        PrintUtils.applyImageFilter(newImage, template);

        // 5. Centrado
        int xOffset = (maxWidthDots - newImage.getWidth()) / 2;
        int yOffset = (maxHeightDots - newImage.getHeight()) / 2;

        // 6. Generación ZPL
        ZplLabel label = generateLabelSetup(maxWidthDots, maxHeightDots, true, template).addImage(xOffset, yOffset, newImage);

        if (template.printMargin) {
            label.addRectangle(0, 0, maxWidthDots, maxHeightDots, 4);
        }

        String zplImage = label.toZplString(true);
        // Text injection from the template is merged into the finished ZPL, after the image and
        // setup have been rendered.
        String finalData = Input.insertInputsIntoData(zplImage, template.textInyection);
        PrintUtils.printStringContent(printers, finalData, template, listener, false);
    }

}
