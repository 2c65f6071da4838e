/*
 * Turns @INPUT('type','label') placeholders in label text into Input objects and fills them from a
 * form. query finds each placeholder, of builds an Input from it, and repeats by label are
 * dropped. replaceInputsInContent opens a DynamicForm for the list and then swaps each
 * placeholder's exact text for that input's value. insertInputsIntoData is separate: it splices
 * extra printer commands into ZPL or TSPL content, or appends them.
 */
package text2barcode.printing;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import juno.util.Strings;

import text2barcode.ui.UI;
import text2barcode.ui.printer.DynamicForm;
import text2barcode.utils.Log;

public final class Input
{
    // The label part is reluctant, so two prompts on one line are read as two.
    private static final Pattern PATTERN = Pattern.compile("@INPUT\\('([A-z])+','(.+?)'\\)");

    public final Type type;
    public final String name;
    /**
     * Exact placeholder text as it appeared in the content. replaceInputsInContent searches for
     * this string, so it must match the source character for character.
     */
    public final String group;
    private OnValueHandler onValueHandler;

    /**
     * Starts empty, so an input whose value is never set replaces its placeholder with nothing.
     */
    public String value= "";

    public enum Type
    {
        NONE,
        TEXT,
        MULTILINE,
        NUMBER,
        PHONE,
        DATE,
        TIME,
        LABEL;

        /**
         * Matches the type word regardless of case, so 'number' gives NUMBER. Any word that is not
         * a constant gives NONE instead of an exception.
         */
        public static Type of(String typeString)
        {
            try
            {
                return valueOf(typeString.toUpperCase());
            }
            catch (IllegalArgumentException e)
            {
                return NONE;
            }
        }
    }

    public interface OnValueHandler<V>
    {
        V getValue() throws Exception;

        void setValue(V value) throws Exception;

        String getFormattedValue() throws Exception;
    }

    public Input(Type type, String name, String group)
    {
        this.type = type;
        this.name = name;
        this.group = group;
    }

    public OnValueHandler getOnValueHandler()
    {
        return onValueHandler;
    }

    public void setOnValueHandler(OnValueHandler onValueHandler)
    {
        this.onValueHandler = onValueHandler;
    }

    @Override
    public String toString()
    {
        return "Input{"+"type="+type+", name="+name+'}';
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) 
            return true;
        
        if (o == null 
            || getClass() != o.getClass()) 
           return false;
        
        Input input = (Input) o;
        
        // Only the label counts. Two placeholders with the same label but different types are
        // equal, and query keeps the first one.
        return Objects.equals(name, input.name);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(name);
    }

    /**
     * Scans the content left to right. The LinkedHashSet keeps first-seen order and drops later
     * inputs whose label was already seen, so the form shows each label once.
     */
    public static List<Input> query(String q) 
    {
        Set<Input> inputSet = new LinkedHashSet<>();
        Matcher match = PATTERN.matcher(q);
        while (match.find()) 
        {
            try 
            {
                // A placeholder that of cannot parse is printed as a stack trace and skipped, so
                // the remaining matches are still collected.
                inputSet.add(of(match.group()));
            } 
            catch (Exception error) 
            {
                error.printStackTrace();
            }
        }
        return new ArrayList<>(inputSet);
    }
    
    public static Input of(String group)
    {
        String query = Strings.subStr(group, "@INPUT(", ")");
        String[] params = query.split(",");
        String type= Strings.subStr(params[0], "'", "'");
        String name= Strings.subStr(params[1], "'", "'");
        
        return new Input(Type.of(type), name, group);
    }

    /**
     * An empty list returns the content untouched and opens no dialog. Otherwise the dialog must
     * report confirmation before any replacement happens; cancelling throws
     * RuntimeException("Operation canceled") and the content is not changed.
     */
    public static String replaceInputsInContent(String content, List<Input> list) throws RuntimeException
    {
        if(!list.isEmpty())
        {
            DynamicForm dialog= new DynamicForm(list);
            if(dialog.showDialog())
            {
                for(Input in : list)
                {
                    Log.d("Input.replaceInputsInContent:\n"
                            + "\type:"+in.type
                            + "\n\tname:" +in.name
                            + "\n\tgroup:"+in.group
                            + "\n\tvalue:"+in.value
                    );
                    // String.replace swaps every occurrence, so a placeholder repeated in the
                    // content gets the same value everywhere.
                    content= content.replace(in.group, in.value);
                }
            }
            else
                throw new RuntimeException("Operation canceled");
        }
        
        return content;
    }    

    public static String processAndReplaceInputValuesInContent(String content) throws RuntimeException 
    {
        List<Input> list= Input.query(content);
        
        return Input.replaceInputsInContent(content, list);
    }
    
    /**
     * Null or empty extra commands return the content as is. Otherwise the insertion point depends
     * on whether the content looks like ZPL (^XA and ^XZ), TSPL (SIZE and PRINT), or neither.
     */
    public static String insertInputsIntoData(String content, String additionalInputs)
    {
        if(Strings.isEmpty(additionalInputs)) return content;
        
        Log.d("Input.insertInputsIntoData: {\n"+additionalInputs+"\n}");
        
        if (content.contains("^XA") 
                && content.contains("^XZ")) 
        {
            StringBuilder newZpl= new StringBuilder();

            // Cuts the content at each ^XZ, so every piece is one label format that still lacks
            // its terminator.
            List<String> zplSegments = Strings.splitNonRegex(content, "^XZ", false);
            
            for (String zplSegment : zplSegments) 
            {
                // Blank pieces, such as the whitespace after the last ^XZ, are dropped so no empty
                // ^XZ-only format is emitted.
                if (Strings.isBlank(zplSegment)) 
                    continue;

                newZpl.append(zplSegment);
                
                // Extra commands go only into formats that carry field data or a graphic, just
                // before their closing ^XZ.
                if (zplSegment.contains("^FD") 
                        || zplSegment.contains("^GF"))
                {
                    newZpl.append(additionalInputs);
                }
                
                // Restores the terminator removed by the split, one format per line.
                newZpl.append("^XZ" + "\n");
            }
            
            return newZpl.toString();
        }
        else if (content.contains("SIZE") 
                && content.contains("PRINT")) 
        {
            // TSPL branch. The extra commands are placed before each PRINT 1,1, so they are part
            // of the page that command prints.
            StringBuilder newTspl= new StringBuilder();
            
            // Matches only one copy of one set, so "PRINT 1, 1" matches and "PRINT 2,1" gets
            // nothing inserted.
            Pattern pattern = Pattern.compile("\\b(PRINT\\s+1,\\s*1)\\b");
            Matcher matcher = pattern.matcher(content);

            // insert the additional inputs before every PRINT command
            while (matcher.find()) 
            {
                // quoteReplacement keeps $ and backslash in the extra commands literal, and $1
                // puts the matched PRINT command back after them.
                matcher.appendReplacement(newTspl, Matcher.quoteReplacement(additionalInputs) + "$1");
            }
            matcher.appendTail(newTspl);

            return newTspl.toString();
        }
        
        // Content in neither format gets the extra commands on a new line at the end.
        return content + "\n" + additionalInputs;
    }    

    /**
     * Manual demo: prints a ZPL sample with one placeholder per type, opens the form, and prints
     * the filled result.
     */
    public static void main(String[] args)
    {
        UI.init();

        String content=
                "^XA "
                + "\n^CI28 "
                + "\n"
                + "\n@INPUT('label','Este es un formulario din\u00e1mico')"
                + "\n^CFA,30 "
                + "\n^FO10,0^FD@INPUT('text','Enter Text')^FS "
                + "\n"
                + "\n^CFA,30 "
                + "\n^FO10,30^FD@INPUT('number','Enter Number')^FS "
                + "\n"
                + "\n^CFA,30 "
                + "\n^FO10,60^FD@INPUT('date','Enter Date')^FS "
                + "\n"
                + "\n^CFA,30 "
                + "\n^FO10,90^FD@INPUT('time','Enter Time')^FS "
                + "\n"
                + "\n^CFA,30 "
                + "\n^FO10,120^FDCel: @INPUT('phone','Enter Phone')^FS "
                + "\n"
                + "\n^CFA,30 "
                + "\n^FO10,150^FB200,3,1,L,0^FD@INPUT('multiline','Enter Text Multiline')^FS "
                + "\n"
                + "\n^XZ";
        
        System.out.println(content);
        
        content= Input.processAndReplaceInputValuesInContent(content);
        
        System.out.println("=============================================");
        
        System.out.println(content);
    }
}
