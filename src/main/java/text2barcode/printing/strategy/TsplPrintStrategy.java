package text2barcode.printing.strategy;

import com.dalvitro.sdk.image.PixelImage;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.tspl.TsplLabel;
import com.dalvitro.sdk.util.Unit;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.regex.Pattern;

import text2barcode.models.T2bTemplate;
import text2barcode.printing.PrintListener;
import text2barcode.printing.PrintUtils;
import text2barcode.utils.Log;

/**
 * Estrategia de impresión específica para el lenguaje TSPL.
 */
public class TsplPrintStrategy extends BasePrintStrategy {
    
    // Constantes de Regex para TSPL
    private static final Pattern PATTERN_TSPL_SIZE = Pattern.compile("(?m)^\\s*SIZE\\s+\\d+(?:\\.\\d+)?\\s*mm\\s*,\\s*\\d+(?:\\.\\d+)?\\s*mm\\s*$");
    /**
     * Matches only a whole GAP line in millimetres; GAP lines written in other units are left
     * untouched.
     */
    private static final Pattern PATTERN_TSPL_GAP = Pattern.compile("(?m)^\\s*GAP\\s+\\d+(?:\\.\\d+)?\\s*mm\\s*,\\s*\\d+(?:\\.\\d+)?\\s*mm\\s*$");
    /**
     * Any line beginning with BLINE is neutralised, whatever its arguments.
     */
    private static final Pattern PATTERN_TSPL_BLINE = Pattern.compile("(?m)^\\s*BLINE\\b.*$");

    @Override
    protected String prepareData(String data, T2bTemplate template) throws Exception {
        // 1. Eliminar comandos sobrantes de tamaño que puedan venir en el template original
        data = removeSizeCommands(data);
        
        // 2. Generar los comandos de configuración (SIZE, GAP) basados en el Template
        TsplLabel setup = generateLabelSetup(template.w, template.h, template);

        // 3. Insertar configuración en el TSPL
        return insertSetupCommandsIntoData(data, setup);
    }

    /**
     * Each setup line is replaced by a "; " comment line instead of being deleted, so the line
     * count of the template stays the same and the setup inserted by prepareData is the only
     * SIZE/GAP/BLINE left.
     */
    public static String removeSizeCommands(String content) {
        Log.d("TsplPrintStrategy.removeSizeCommands");
        content = PATTERN_TSPL_SIZE.matcher(content).replaceAll("; _size");
        content = PATTERN_TSPL_GAP.matcher(content).replaceAll("; _gap");
        content = PATTERN_TSPL_BLINE.matcher(content).replaceAll("; _bline");
        return content;
    }

    /**
     * Zero or negative dimensions are never set, leaving the label's own default. Media type 2
     * with a positive gap gives a black-mark gap, type 1 a plain gap, and anything else continuous
     * media.
     */
    private TsplLabel generateLabelSetup(float widthMM, float heightMM, T2bTemplate template) throws Exception {
        TsplLabel label = new TsplLabel();

        if (widthMM>0) label.setWidth(widthMM);
        if (heightMM>0) label.setHeight(heightMM);
        label.setSizeUnits(Unit.MM);

        // mediaType 2: marcas negras, 1: etiquetas con separación (gap)
        if (template.mediaType == 2 && template.gap>0) {
            label.setGap(template.gap, 0, true, Unit.MM);   
        }else if (template.mediaType == 1 && template.gap>0){
            label.setGap(template.gap,0, Unit.MM);
        }else {
            label.setContinuous();            
        }
        
        return label;
    }

    private static String insertSetupCommandsIntoData(String data, TsplLabel setup) throws Exception {
        // Every setup command already ends with CR LF, so "CLS" starts a line of its own.
        String s = setup.toTsplString() + "CLS\n" + data;
        return s;
    }

    @Override
    public void printGraphics(List<PrinterSocket> printers, PixelImage image, T2bTemplate template, PrintListener listener) throws Exception {
        Log.d("TsplPrintStrategy.printGraphics");
        // 1. Determinar dimensiones objetivo en MM (o usar defaults)
        float widthMM = (template.w == 0) ? 72 : template.w;
        // With no template height, the height keeps the image aspect ratio, e.g. a 400x200 image
        // at the default 72 mm width gives 36 mm. A zero image width would divide by zero here.
        float heightMM = (template.h == 0) ? image.getHeight() * widthMM / image.getWidth() : template.h;

        // 2. Convertir dimensiones a puntos (dots) para el redimensionado de imagen
        int maxWidthDots = Unit.MM.toDots(widthMM, template.printerDpi);
        int maxHeightDots = Unit.MM.toDots(heightMM, template.printerDpi);

        // 3. Crear imagen redimensionada
        PixelImage newImage = image.createResized(maxWidthDots, maxHeightDots);

        // 4. Aplicar filtros
        PrintUtils.applyImageFilter(newImage, template);

        // 5. Calcular offsets para centrado
        int xOffset = (maxWidthDots - newImage.getWidth()) / 2;
        // The offsets can be negative if createResized returns an image larger than the box.
        int yOffset = (maxHeightDots - newImage.getHeight()) / 2;

        // 6. Crear etiqueta TSPL con imagen
        TsplLabel label = generateLabelSetup(widthMM, heightMM, template)
                .addCommand("CODEPAGE 1252")
                .setCopies(1);

        // Añadir imagen
        label.addImage(xOffset, yOffset, newImage);

        if (template.printMargin) {
            // The frame spans the whole label area in dots, drawn with a thickness of 4.
            label.addBox(0, 0, maxWidthDots, maxHeightDots, 4);
        }

        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            label.writeTo(baos);
            // A trailing newline is sent after the label so the last command is terminated.
            baos.write("\n".getBytes());
            PrintUtils.printBinaryGraphics(printers, baos.toByteArray(), template, listener);
        }
    }
}
