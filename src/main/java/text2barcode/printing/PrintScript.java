/*
 * Reads a print script made of directive lines and label content. parse first collects @INPUT
 * placeholders from the raw text. It then removes PRINTERNAME lines, then the first IP-and-port
 * pair, then RESIZE commands, and replaces LABELFORMAT lines, filling a list for each.
 * compileOutput later fills the placeholders through the form and scales the result by the last
 * resize found.
 */
package text2barcode.printing;

import com.dalvitro.sdk.printer.NetPrinter;
import com.dalvitro.sdk.printer.PrinterSocket;
import text2barcode.printing.printer.DriverPrinter;
import com.dalvitro.sdk.zpl.ZplResize;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import juno.util.Convert;
import juno.util.Lists;

import text2barcode.models.TextLabelFormat;
import text2barcode.utils.Log;
import text2barcode.utils.Utils;

public class PrintScript
{
    /**
     * One shared instance whose lists are ordinary ArrayLists, so anything added to them is seen
     * by every user of EMPTY.
     */
    public static final PrintScript EMPTY= new PrintScript("", new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    
    /**
     * Only the all-lowercase or all-uppercase key matches, and the name runs to the end of the
     * line.
     */
    private static final Pattern PATTERN_PRINTER_NAME      = Pattern.compile("(printername|PRINTERNAME):.+");
    private static final Pattern PATTERN_IP_PORT           = Pattern.compile("\\b(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b((\\r\\n)|(\\n))(\\d+)");
    /**
     * Needs digits, one separator character and more digits, so "RESIZE 0.75" matches.
     */
    private static final Pattern PATTERN_RESIZE            = Pattern.compile("RESIZE +([0-9]+).([0-9]+)");
    private static final Pattern PATTERN_LABEL_FORMAT      = Pattern.compile("(labelformat|LABELFORMAT):.+");

    
    public final String content;
    public final List<Input> inputs;
    public final List<PrinterSocket> printerNames;
    public final List<TextLabelFormat> labelFormats;
    public final List<ZplResize> zplResizes;

    
    public PrintScript(String content, List<Input> inputs, List<PrinterSocket> printerNames, List<TextLabelFormat> labelFormats, List<ZplResize> zplResizes)
    {
        this.content= content;
        this.inputs= inputs;
        this.printerNames= printerNames;
        this.labelFormats= labelFormats;
        this.zplResizes= zplResizes;
    }

    public static PrintScript parse(String content)
    {
        // Placeholders are read before any directive is removed; they stay in content, to be
        // replaced in compileOutput.
        List<Input> inputs= Input.query(content);
        List<PrinterSocket> printerNames= new ArrayList<>();
        List<ZplResize> zplResizes= new ArrayList<>();
        List<TextLabelFormat> labelFormats= new ArrayList<>();
        
        // The order matters: an IP inside a PRINTERNAME line is taken here as a name, before the
        // IP-and-port scan sees it.
        content= extractPrinterNames(content, printerNames);
        content= extractPrinterByIp  (content, printerNames);
        content= extractResizeCommands(content, zplResizes);
        content= extractLabelFormats(content, labelFormats);
        
        return new PrintScript(content, inputs, printerNames, labelFormats, zplResizes);
    }

    public static PrintScript parse(CharSequence content)
    {
        return parse(content.toString());
    }

    public static String extractPrinterNames(String content, List<PrinterSocket> out)
    {
        Matcher matcher= PATTERN_PRINTER_NAME.matcher(content);
        while(matcher.find())
        {
            String printername= matcher.group();

            String name= printername.replaceFirst("(?i)printername: ?", ""); // ignore case
            
            // A name that Utils.isIP accepts becomes a network printer on port 9100; any other
            // name is treated as a driver printer.
            out.add(Utils.isIP(name)
                    ? new NetPrinter(name, 9100) : new DriverPrinter(name));
            
            // The matcher keeps scanning the original string, so removing lines from content does
            // not disturb the loop; the line's newline is left behind.
            content= content.replace(printername, "");
        }

        return content;
    }

    /**
     * Handles only the first match. The port is the trailing digits, falling back to 9100 if
     * conversion fails, and the matched text is removed even when no IP is recognised in it.
     */
    public static String extractPrinterByIp(String content, List<PrinterSocket> out)
    {
        Matcher matcher= PATTERN_IP_PORT.matcher(content);
        
        if(matcher.find())
        {
            String ipAndPort= matcher.group();
            
            Matcher ipMatcher= Utils.IP_PATTERN.matcher(ipAndPort);
            if(ipMatcher.find())
            {
                Matcher portMatcher= Pattern.compile("\\d+$").matcher(ipAndPort);
                if(portMatcher.find())
                {
                    int port= Convert.toInt(portMatcher.group(), 9100);
                    
                    out.add(new NetPrinter(ipMatcher.group(), port));
                }
            }
            
            content= content.replace(ipAndPort, "");
        }
        
        return content;
    }
    
    public static String extractResizeCommands(String content, List<ZplResize> out)
    {  
        Matcher matcher= PATTERN_RESIZE.matcher(content);
        
        while(matcher.find())
        {
            String resize= matcher.group();
            
            // "RESIZE 0.75" becomes "0.75", giving a factor of 0.75.
            float factor= Convert.toFloat(resize.replace("RESIZE ", ""));

            ZplResize zplResize= new ZplResize();
            zplResize.factor= factor;
            out.add(zplResize);
            
            content= content.replace(resize, "");
        }
        
        return content;
    }

    /**
     * A found format's name line is replaced by that format's code, inserting its text in place.
     * An unknown name is removed and reported on standard error.
     */
    public static String extractLabelFormats(String content, List<TextLabelFormat> out)
    {
        Matcher matcher= PATTERN_LABEL_FORMAT.matcher(content);
        
        while(matcher.find())
        {
            String labelformat= matcher.group();
            
            String name= labelformat.replaceFirst("(?i)labelformat: ?", "");
            
            TextLabelFormat format= TextLabelFormat.findByName(name);
            
            if(format != null)
            {
                out.add(format);
                content= content.replace(labelformat, format.code);
            }
            else
            {
                System.err.println("not found label format: "+name);
                content= content.replace(labelformat, "");
            }
        }
        
        return content;
    }
    
    /**
     * Opens the input form only when the script has placeholders; cancelling throws
     * RuntimeException.
     */
    public String compileOutput() throws Exception
    {
        Log.d("PrintScript.compileOutput");
        
        String newContent= content;
        
        newContent= Input.replaceInputsInContent(newContent, inputs);
        
        // Only the last resize applies: with RESIZE 0.5 then RESIZE 0.75, the content is scaled by
        // 0.75.
        ZplResize zr= Lists.getLast(zplResizes);
        if(zr != null)
        {
            Log.d("PrintScript.apply: resize:"+zr.factor);
            newContent= zr.scale(newContent);
        }
        
        return newContent;
    }
    
    /**
     * Manual demo: parses a script with a printer IP, a resize and a label format, prints each
     * extracted list, then prints the compiled output.
     */
    public static void main(String[] args) throws Exception
    {
        String data ="PRINTERNAME: 192.168.0.1\n"
                + "RESIZE 0.75\n"
                + "LABELFORMAT:5 Registros\n"
                + "^XA\n"
                + "^MNN\n"
                + "^PW609\n"
                + "^LL403\n"
                + "^PON\n"
                + "^CI28\n"
                + "^FO38,30^GB545,349,5^FS\n"
                + "^FO85,60^A0N,33,33^FH^FD@INPUT('text','Ingresa un texto')^FS\n"
                + "^FO170,100^A0N,33,33^FH^FD$ Dollar - \u20ac Euro^FS\n"
                + "^FO170,130^A0N,33,33^FH^FDL Lambda - \u00a5 Yen^FS\n"
                + "^FO150,180^A0N,33,33^FH^FDSpecial characters: ^FS\n"
                + "^FO150,210^A0N,33,33^FH^FD\u00f1 \u00e1 \u00e9 \u00ed \u00f3 \u00fa characters^FS\n"
                + "^BY2,2,44^FO90,280^BCN,,Y,N\n"
                + "^FD123456789012^FS\n"
                + "^FO465,20^BQN,2,4\n"
                + "^FH\\^FDLA,123456789012^FS\n"
                + "^PQ1,0,1,Y\n"
                + "^XZ\n";
        
        PrintScript script= parse(data);
        
        System.out.println("--- INPUT ---");
        for(Input input : script.inputs)
            System.out.println(input.name);
        
        System.out.println("--- PRINTERNAME ---");
        for(PrinterSocket printerName : script.printerNames)
            System.out.println(printerName.getId());
        
        System.out.println("--- LABELFORMAT ---");
        for(TextLabelFormat labelFormat : script.labelFormats)
            System.out.println(labelFormat.name);

        System.out.println("--- RESIZE ---");
        for(ZplResize zplResize : script.zplResizes)
            System.out.println(zplResize.factor);
        
        System.out.println("---");
        
        System.out.println(script.compileOutput());
        
        System.exit(0);
    }
}
