/*
 * Wraps PrintServiceLookup. lookup enumerates every installed service, applies a Filter and
 * returns the result in reversed order. findByName searches that list and then falls back to a
 * query keyed on the PrinterName attribute. fill loads the service names into a Swing combo box
 * and selects the default printer. main prints each service's flavors, attributes, categories and
 * default values with timings, for inspecting a machine's printers from the command line.
 */
package com.dalvitro.sdk.printer.desktop;

import com.dalvitro.sdk.util.Utils;

import java.util.ArrayList;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.standard.PrinterName;
import javax.swing.JComboBox;

public class PrintServiceUtils {
    @FunctionalInterface
    public interface Filter {

        boolean apply(PrintService printService);

        static Filter acceptAll() {
            return it -> true;
        }
    }

    public static PrintService[] lookup() {
        return lookup(Filter.acceptAll());
    }

    public static PrintService[] lookup(Filter filter) {
        // Null flavor and null attributes ask for every service the runtime knows.
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        if (services == null || services.length == 0) {
            return new PrintService[0];
        }
        // A null filter accepts every service.
        Filter safeFilter = filter != null ? filter : Filter.acceptAll();
        List<PrintService> filtered = new ArrayList<>();
        for (PrintService service : services) {
            try {
                if (safeFilter.apply(service)) {
                    filtered.add(service);
                }
            } catch (Exception e) {
                // one bad printer should not break all
                System.err.println("Error filtering printer: " + service.getName());
            }
        }
        PrintService[] r = filtered.toArray(new PrintService[0]);
        // Reverses the array in place, so callers such as fill and DriverPrinter.lookup see the
        // runtime's order reversed.
        Utils.reverse(r);
        return r;
    }


    public static PrintService lookupDefault() {
        return PrintServiceLookup.lookupDefaultPrintService();
    }

    /**
     * Matches names exactly and case-sensitively against the full list. If none matches, it falls
     * back to an attribute query, and it returns null when that also finds nothing.
     */
    public static PrintService findByName(String printerName) {
        for (PrintService it : lookup()) {
            if (it.getName().equals(printerName)) {
                return it;
            }
        }
        // The second query asks the runtime for services carrying this PrinterName attribute and
        // still checks each name exactly.
        return findByAttribute(printerName);
    }

    private static PrintService findByAttribute(String printerName) {
        AttributeSet aset = new HashAttributeSet();
        aset.add(new PrinterName(printerName, null));
        PrintService[] ps = PrintServiceLookup.lookupPrintServices(null, aset);
        for (PrintService service : ps) {
            if (service.getName().equals(printerName)) {
                return service;
            }
        }
        return null;
    }



    /**
     * Items are printer names as strings. After removeAllItems they are added in array order, so
     * index i in the combo box is printers[i], and setSelectedIndex(i) selects the matching entry.
     */
    public static void fill(JComboBox comboBox) {
        PrintService[] printers = lookup();
        PrintService defaultPrinter = PrintServiceLookup.lookupDefaultPrintService();
        comboBox.removeAllItems();
        for (int i = 0; i < printers.length; i++) {
            comboBox.addItem(printers[i].getName());
            // With the default combo box model, the first added item stays selected when no listed
            // printer equals the default.
            if (printers[i].equals(defaultPrinter)) {
                comboBox.setSelectedIndex(i);
            }
        }
    }

    /**
     * Diagnostic entry point that dumps what the Java Print Service reports for each printer. Each
     * section has its own catch, so one failing query does not hide the others.
     */
    public static void main(String[] args) {

        long start = System.currentTimeMillis();

        PrintService[] services = lookup();
        PrintService defaultService = lookupDefault();

        System.out.println("==================================================");
        System.out.println("🖨️  PRINTER DEBUG START");
        System.out.println("Total printers: " + services.length);
        System.out.println("Default printer: " +
                (defaultService != null ? defaultService.getName() : "NONE"));
        System.out.println("==================================================");

        int index = 1;

        for (PrintService service : services) {

            // t0 is taken per printer, so the load time printed below covers only this printer's
            // queries.
            long t0 = System.currentTimeMillis();

            System.out.println("\n--------------------------------------------------");
            System.out.println("Printer #" + (index++));
            System.out.println("--------------------------------------------------");

            System.out.println("Name: " + service.getName());
            System.out.println("Is Default: " + service.equals(defaultService));

            try {
                System.out.println("\n📄 Supported DocFlavors:");
                for (DocFlavor flavor : service.getSupportedDocFlavors()) {
                    System.out.println(" - " + flavor);
                }
            } catch (Exception e) {
                System.out.println(" - Error getting DocFlavors: " + e.getMessage());
            }

            try {
                System.out.println("\n⚙️ Attributes:");
                AttributeSet attrs = service.getAttributes();
                if (attrs != null) {
                    for (Attribute attr : attrs.toArray()) {
                        System.out.println(" - " + attr.getName() + ": " + attr.toString());
                    }
                } else {
                    System.out.println(" - No attributes");
                }
            } catch (Exception e) {
                System.out.println(" - Error getting attributes: " + e.getMessage());
            }

            try {
                System.out.println("\n🧩 Supported Attribute Categories:");
                Class<?>[] categories = service.getSupportedAttributeCategories();
                for (Class<?> category : categories) {
                    System.out.println(" - " + category.getSimpleName());
                }
            } catch (Exception e) {
                System.out.println(" - Error getting categories: " + e.getMessage());
            }

            try {
                System.out.println("\n🎯 Default Attribute Values:");

                // Queries the default value of every supported category; null defaults are left
                // out of the output.
                for (Class<?> category : service.getSupportedAttributeCategories()) {
                    try {
                        @SuppressWarnings("unchecked")
                        Class<? extends Attribute> attrCategory = (Class<? extends Attribute>) category;

                        Object value = service.getDefaultAttributeValue(attrCategory);
                        if (value != null) {
                            System.out.println(" - " + attrCategory.getSimpleName() + ": " + value);
                        }
                    } catch (ClassCastException ignored) {
                        System.out.println(" - Skipped (not Attribute): " + category.getName());
                    }
                }
            } catch (Exception e) {
                System.out.println(" - Error getting default values: " + e.getMessage());
            }

            long t1 = System.currentTimeMillis();
            System.out.println("\n⏱️ Load time: " + (t1 - t0) + " ms");
        }

        long end = System.currentTimeMillis();

        System.out.println("\n==================================================");
        System.out.println("✅ DEBUG FINISHED");
        // Total time covers the initial lookup as well as every printer's queries.
        System.out.println("Total time: " + (end - start) + " ms");
        System.out.println("==================================================");
    }
}
