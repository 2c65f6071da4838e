/*
 * Accepts a print service only when its name is non-blank and, lower-cased, starts with one of the
 * configured prefixes. Prefixes are trimmed and lower-cased once in the constructor, with null and
 * blank entries dropped, so an empty result accepts every service that has a non-blank name.
 */
package text2barcode.printing.printer;

import java.util.Arrays;

import javax.print.PrintService;

public class NamePrefixPrintServiceFilter implements PrintServiceUtils.Filter {

	private final String[] filters;

	public NamePrefixPrintServiceFilter(String[] filters) {
		boolean empty = filters == null || filters.length == 0;
		if (empty) {
			this.filters = new String[0];
		} else {
			var stream = Arrays.stream(filters);
			this.filters = stream
					.filter(it -> it != null && !it.trim().isEmpty())
					.map(it -> it.trim().toLowerCase())
					.toArray(String[]::new);
		}
	}

	@Override
	public boolean apply(PrintService service) {
		if (service == null) {
			return false;
		}
		String name = service.getName();
		if (name == null || name.trim().isEmpty()) {
			return false;
		}
		if (filters.length == 0) {
			return true;
		}
		// Only the service name is lower-cased here, not trimmed, so a name with leading spaces
		// does not match a prefix that begins with a letter.
		String normalizedName = name.toLowerCase();
		for (String filter : filters) {
			if (normalizedName.startsWith(filter)) {
				return true;
			}
		}
		return false;
	}
}
