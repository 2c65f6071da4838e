/*
 * Wraps a template object for display in a list and saves it. toString renders the template's own
 * text followed by a bold extension as HTML. The static helpers map between file extensions and
 * template classes. Only PdfTemplate, with extension "pdl", is handled; other classes get a null
 * extension and are skipped when saved.
 */
package zaldetra.components;

import java.io.File;
import java.util.List;

import text2barcode.config.AppConfigs;
import zaldetra.model.PdfTemplate;
import zaldetra.utils.FileManager;

public class TemplateListItem {
    public final Class<?> classOf;
    public final Object template;

    public TemplateListItem(Object template) {
        // The template must be non-null; its class is captured once here.
        this.classOf = template.getClass();
        this.template = template;
    }

    @Override
    public String toString() {
        // Swing list renderers treat text starting with "<html>" as HTML. A class other than
        // PdfTemplate shows the word null.
        return ("<html>" + this.template.toString() + " <b>" + classToExt(this.classOf) + "</b></html>");
    }

    public static Class<?> extToClass(File archivo){
        // Lower-cased so "PDL" also matches; any other extension throws a RuntimeException.
        String ext = FileManager.ext(archivo).toLowerCase();
        switch (ext) {
            case "pdl": return PdfTemplate.class;
            default:
                throw new RuntimeException("Invalid "+ext+" extension");
        }
    }

    public static String classToExt(Class<?> classOf) {
        if (classOf == PdfTemplate.class) {
            return "pdl";
        } else {
            return null;
        }
    }

    /**
     * Raw list: each element must be a TemplateListItem or the cast throws.
     */
    public static void saveItems(List list) throws Exception {
        for (Object o: list) {
            TemplateListItem item = (TemplateListItem) o;
            item.saveItem();
        }
    }

    public void saveItem() throws Exception {
        saveTemplate(this.template);
    }

    public static void saveTemplate(Object template) throws Exception {
        if (template instanceof PdfTemplate) {
            savePdfTemplate((PdfTemplate) template);
        }
    }

    public static void savePdfTemplate(PdfTemplate pdfTemplate) throws Exception {
        // The output path is always overwritten with the application home directory before the
        // save.
        pdfTemplate.rutaSalida = AppConfigs.APP_HOME_DIRECTORY;
        PdfTemplate.dao.save(pdfTemplate);
    }
}
