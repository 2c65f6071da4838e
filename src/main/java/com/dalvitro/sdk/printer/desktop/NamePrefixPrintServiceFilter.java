/*
 * Accepts print services whose names start, ignoring case, with one of the given prefixes. It is
 * meant to be passed to PrintServiceUtils.lookup or DriverPrinter.lookup.
 */
package com.dalvitro.sdk.printer.desktop;

import java.util.Arrays;

import javax.print.PrintService;

public class NamePrefixPrintServiceFilter implements PrintServiceUtils.Filter  {

    private final String[] filters;

    public NamePrefixPrintServiceFilter(String[] filters) {
        if (filters != null && filters.length != 0) {
            // Null and blank prefixes are dropped and the rest are trimmed and lowercased, so the
            // prefix " TM " matches "tm-t20". If every prefix is dropped, the filter accepts every
            // named service.
            this.filters =  Arrays.stream(filters)
                    .filter(it-> it != null && !it.trim().isEmpty())
                    .map(it-> it.trim().toLowerCase())
                    .toArray(String[]::new);
        } else {
            this.filters = new String[0];
        }
    }

    @Override
    public boolean apply(PrintService service) {
        if (service == null) {
            return false;
        }
        String name = service.getName();
        // Services with a null or blank name are rejected even when no prefixes are set.
        if (name == null || name.trim().isEmpty()) {
            return false;
        }
        if (this.filters.length == 0) {
            return true;
        }
        String normalizedName = name.toLowerCase();
        for (String filter : this.filters) {
            if (normalizedName.startsWith(filter)) {
                return true;
            }
        }
        return false;
    }
}
