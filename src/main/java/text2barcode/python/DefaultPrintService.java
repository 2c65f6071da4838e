/*
 * Serves as the callback a script receives during print hooks. It sends raw or Base64 content to
 * printers described as maps, asks the user whether to go on, and converts an image URI into a
 * standalone ZPL label. Printer maps are turned into sockets by PrinterSocketFactory before each
 * send. A cancel listener, when set, lets a pause answered NO cancel the surrounding job instead
 * of throwing.
 */
package text2barcode.python;

import com.dalvitro.sdk.image.FloydSteinbergDithering;
import com.dalvitro.sdk.image.GrayScale;
import com.dalvitro.sdk.image.PixelImage;
import com.dalvitro.sdk.image.PixelImageFactory;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.util.Unit;
import com.dalvitro.sdk.zpl.graphic.ZplCompressedGraphic;
import com.dalvitro.sdk.zpl.graphic.ZplGraphic;

import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import juno.util.Base64;
import juno.util.Maps;

import text2barcode.printing.PrintUtils;
import text2barcode.printing.strategy.PrinterSocketFactory;
import text2barcode.utils.Log;

public class DefaultPrintService  implements PrintService {

    public interface PrintCancelListener {
        void cancel();
    }

    /**
     * Optional; when it is null, pause signals refusal by throwing InterruptedException instead.
     */
    private PrintCancelListener cancelListener;

    public void setCancelListener(PrintCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }
    
    public DefaultPrintService() {
    }        
    
    @Override
    public void send(String content, String charset, List<Map<String, Object>> printers) throws Exception {
        Log.d("DefaultPrintService.send:" 
            + "\n\tcharset:" + charset + "" 
            + "\n\tprinters:" + printers);
        // Sockets are rebuilt from the maps on every call, so a script may pass any printers list,
        // including one it has edited.
        List<PrinterSocket> sockets = PrinterSocketFactory.createSocketsFromPrinters(printers);
        PrintUtils.printCompiled(content, charset, sockets);
    }

    @Override
    public void sendBase64(String contentBase64, List<Map<String, Object>> printers) throws Exception {
        Log.d("DefaultPrintService.send:" 
            + "\n\tprinters:" + printers);
        // The decoded bytes are sent unchanged, with no charset conversion, unlike send.
        byte[] data = Base64.getDecoder().decode(contentBase64);
        List<PrinterSocket> sockets = PrinterSocketFactory.createSocketsFromPrinters(printers);
        PrintUtils.printByteArray(data, sockets);
    }
    
    @Override
    public void pause(String message) throws InterruptedException {
        Log.d("DefaultPrintService.pause: " + message);
        // Blocks the calling thread on a modal Swing dialog until the user answers.
        int opcion = JOptionPane.showConfirmDialog(
            null,
            message + "\n\n¿Deseas continuar con el proceso?",
            "Confirmar",
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE
        );
        
        // Closing the dialog stops the process as NO does, like the pallet pause of the records.
        if (opcion == JOptionPane.YES_OPTION) {
            System.out.println("User selected YES");
        } else {
            System.out.println("User selected NO");
            // With a listener, the method returns normally after cancelling, so the caller carries
            // on; without one, the exception unwinds the script's hook.
            if (this.cancelListener != null) {
                this.cancelListener.cancel();
            }else{
                throw new InterruptedException("Process cancelled");
            }            
        }        
    }    


    /**
     * Builds one complete ^XA...^XZ label. The image is rotated and scaled into a box whose width
     * defaults to 72 mm when w is 0 and whose height follows the image ratio when h is 0. It is
     * then optionally dithered, centered, and emitted as a compressed graphic after ^PW and ^LL.
     */
    private String convert_img_zpl(String uri, int w, int h, int dpi, float angle, int imageFilterType) throws Exception {
        PixelImage image = PixelImageFactory.fromURI(uri);
        if (angle!=0) image = image.rotate(angle);
        
        // 2. Cálculo de dimensiones objetivo en Puntos (Dots)
        // Convertir MM a Dots
        int maxWidthDots = (w == 0) ? Unit.MM.toDots(72, dpi) : Unit.MM.toDots(w, dpi);
        int maxHeightDots = (h == 0) ? image.getHeight() * maxWidthDots / image.getWidth() : Unit.MM.toDots(h, dpi);

        // 3. Redimensionar
        PixelImage newImage = image.createResized(maxWidthDots, maxHeightDots);

        // 4. Filtros
        // Sin template, el dithering se aplica directamente.
        if (imageFilterType == 1) {
            // Filter type 1 is the only one handled; any other value leaves the resized image
            // undithered.
            newImage.transform(new FloydSteinbergDithering(GrayScale.DEFAULT));
        }    

        // 5. Centrado
        int xOffset = (maxWidthDots - newImage.getWidth()) / 2;
        int yOffset = (maxHeightDots - newImage.getHeight()) / 2;


        // 6. Generación ZPL (ZplCompressedGraphic)        

        ZplGraphic graphics = new ZplCompressedGraphic(xOffset, yOffset, newImage);

        StringBuilder label = new StringBuilder();
        label.append("^XA\n");            
        if (maxWidthDots>0) label.append("^PW").append(maxWidthDots).append("\n");
        if (maxHeightDots>0) label.append("^LL").append(maxHeightDots).append("\n");        
        label.append(graphics.generate());
        label.append("\n^XZ\n");

        return label.toString();
    }

    @Override
    public String convert_img_zpl(Map<String, Object> props) throws Exception {
        Log.d("DefaultPrintService.convert_img_zpl:" + props);
        return convert_img_zpl(
            Maps.getString(props, "uri", null),
            Maps.getInt(props, "w", 102),
            Maps.getInt(props, "h", 0),
            Maps.getInt(props, "dpi", 200),
            Maps.getFloat(props, "angle", 0.0f),
            Maps.getInt(props, "imageFilterType", 1)
        );
    }

    /**
     * Converts a sample image at 102 by 203 mm, rotated 90 degrees, and prints the resulting ZPL
     * to standard output.
     */
    public static void main(String[] args) throws Exception {
        DefaultPrintService service = new DefaultPrintService();
        Map<String, Object> props = Maps.of(
            "uri", "file://C:\\Users\\usuario\\Downloads\\Imprimir GIF\\etiqueta.gif.dat",
            "w", 102,
            "h", 203,
            "angle", 90
        );
        String zplCode = service.convert_img_zpl(props);
        System.out.println(zplCode);
    }    
    
}
