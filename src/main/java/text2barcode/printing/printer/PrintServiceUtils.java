/*
 * Wraps the javax.print service lookup. lookup asks the platform for every print service, keeps
 * those the Filter accepts and passes the array to Utils.reverse before returning it. findByName
 * searches that list by exact name and falls back to a lookup restricted by a PrinterName
 * attribute. fill loads the names into a Swing combo box and selects the default printer. main
 * prints a per-printer diagnostic dump with timings to standard output.
 */
package text2barcode.printing.printer;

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

	/**
	 * Predicate over print services; lookup catches any exception it throws and leaves that
	 * service out.
	 */
	public interface Filter {

		boolean apply(PrintService service);

		/**
		 * Used by the no-argument lookup and whenever a null filter is passed.
		 */
		static Filter acceptAll() {
			return service -> true;
		}
	}

	public static PrintService[] lookup() {
		return lookup(Filter.acceptAll());
	}

	public static PrintService[] lookup(Filter filter) {
		// A null flavor and a null attribute set ask for every service the platform reports, with
		// no restriction.
		PrintService[] services = javax.print.PrintServiceLookup.lookupPrintServices(null, null);
		if (services == null || services.length == 0) {
			return new PrintService[0];
		}
		// A null filter is treated as accepting all services instead of failing.
		Filter safeFilter = (filter != null) ? filter : Filter.acceptAll();
		List<PrintService> filtered = new ArrayList<>();
		for (PrintService service : services) {
			try {
				if (safeFilter.apply(service)) {
					filtered.add(service);
				}
			} catch (Exception e) {
				// A failing filter only drops the current service and logs its name to standard
				// error; the loop goes on with the rest.
				System.err.println("Error filtering printer: " + service.getName());
			}
		}
		PrintService[] result = filtered.toArray(PrintService[]::new);
		// Utils.reverse works on the result array in place, and fill relies on this same order
		// when it matches combo indexes to services.
		Utils.reverse(result);
		return result;
	}

	public static PrintService lookupDefault() {
		return PrintServiceLookup.lookupDefaultPrintService();
	}

	/**
	 * Matches names exactly and case-sensitively against the unfiltered lookup first, then tries
	 * the attribute-based lookup; returns null if neither finds the name.
	 */
	public static PrintService findByName(String printerName) {
		for (var it : lookup()) {
			if (it.getName().equals(printerName)) {
				return it;
			}
		}
		return findByAttribute(printerName);
	}

	private static PrintService findByAttribute(String printerName) {
		var aset = new HashAttributeSet();
		// A null locale is passed, so the attribute carries only the name text for the platform to
		// match on.
		aset.add(new PrinterName(printerName, null));
		var services = javax.print.PrintServiceLookup.lookupPrintServices(null, aset);
		// The platform may still return services whose names differ, so each one is compared to
		// the requested name before it is returned.
		for (PrintService service : services) {
			if (service.getName().equals(printerName)) {
				return service;
			}
		}
		return null;
	}

	/**
	 * Clears the box first so repeated calls do not append duplicates. Names are added in lookup
	 * order, so combo index i is services[i], which lets the default service's index be selected
	 * directly.
	 */
	public static void fill(JComboBox comboBox) {
		PrintService[] services = PrintServiceUtils.lookup();
		PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
		comboBox.removeAllItems();
		for (int i = 0; i < services.length; i++) {
			comboBox.addItem(services[i].getName());
			if (services[i].equals(defaultService)) {
				comboBox.setSelectedIndex(i);
			}
		}
	}

	/**
	 * Diagnostic entry point: each section is wrapped in its own try so that one failing query
	 * still lets the other sections and printers print.
	 */
	public static void main(String[] args) {
		long start = System.currentTimeMillis();
		PrintService[] services = PrintServiceUtils.lookup();
		PrintService defaultService = PrintServiceUtils.lookupDefault();
		System.out.println("==================================================");
		System.out.println("🖨️  PRINTER DEBUG START");
		System.out.println("Total printers: " + services.length);
		System.out.println("Default printer: " + (defaultService != null ? defaultService.getName() : "NONE"));
		System.out.println("==================================================");
		int index = 1;
		for (PrintService ps : services) {
			long t0 = System.currentTimeMillis();
			System.out.println("\n--------------------------------------------------");
			System.out.println("Printer #" + (index++));
			System.out.println("--------------------------------------------------");
			System.out.println("Name: " + ps.getName());
			System.out.println("Is Default: " + ps.equals(defaultService));
			// --- DocFlavors ---
			try {
				System.out.println("\n📄 Supported DocFlavors:");
				for (DocFlavor df : ps.getSupportedDocFlavors()) {
					System.out.println(" - " + df);
				}
			} catch (Exception e) {
				System.out.println(" - Error getting DocFlavors: " + e.getMessage());
			}
			// --- Attributes ---
			try {
				System.out.println("\n⚙️ Attributes:");
				AttributeSet attrs = ps.getAttributes();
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
			// --- Supported Categories ---
			try {
				System.out.println("\n🧩 Supported Attribute Categories:");
				for (Class<?> category : ps.getSupportedAttributeCategories()) {
					System.out.println(" - " + category.getSimpleName());
				}
			} catch (Exception e) {
				System.out.println(" - Error getting categories: " + e.getMessage());
			}
			// --- Default Values ---
			try {
				System.out.println("\n🎯 Default Attribute Values:");
				// Asks for a default value in every supported category and prints only the values
				// that are not null.
				for (Class<?> category : ps.getSupportedAttributeCategories()) {
					try {
						Class<? extends Attribute> attrCategory = (Class<? extends Attribute>) category;
						Object value = ps.getDefaultAttributeValue(attrCategory);
						if (value != null) {
							System.out.println(" - " + attrCategory.getSimpleName() + ": " + value);
						}
					} catch (ClassCastException e) {
						System.out.println(" - Skipped (not Attribute): " + category.getName());
					}
				}
			} catch (Exception e) {
				System.out.println(" - Error getting default values: " + e.getMessage());
			}
			// --- Performance ---
			long t1 = System.currentTimeMillis();
			// Time spent on this printer's queries alone, measured from t0 taken at the start of
			// its block.
			System.out.println("\n⏱️ Load time: " + (t1 - t0) + " ms");
		}
		long end = System.currentTimeMillis();
		System.out.println("\n==================================================");
		System.out.println("✅ DEBUG FINISHED");
		System.out.println("Total time: " + (end - start) + " ms");
		System.out.println("==================================================");
	}
}
