/*
 * Reads string values from the Windows registry through JNA's Advapi32Util, limited to the
 * current-user and local-machine hives. Callers pass one of the two int constants, and toHKey maps
 * it to the JNA handle before each call. A missing key or value yields null from readString, and a
 * missing key yields an empty map from readStringValues.
 */
package com.dalvitro.sdk.printer.desktop;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.util.LinkedHashMap;
import java.util.Map;

public final class WinRegJna {

    public static final int HKEY_CURRENT_USER  = 0x80000001;
    public static final int HKEY_LOCAL_MACHINE = 0x80000002;

    private WinRegJna() { }

    /**
     * Any value other than HKEY_LOCAL_MACHINE, including an unknown one, maps to the current-user
     * hive.
     */
    private static WinReg.HKEY toHKey(int h) {
        return (h == HKEY_LOCAL_MACHINE)
                ? WinReg.HKEY_LOCAL_MACHINE
                : WinReg.HKEY_CURRENT_USER;
    }

    public static String readString(int hkey, String subKey, String valueName) {
        if (!Advapi32Util.registryKeyExists(toHKey(hkey), subKey)) return null;
        if (!Advapi32Util.registryValueExists(toHKey(hkey), subKey, valueName)) return null;
        Object v = Advapi32Util.registryGetValue(toHKey(hkey), subKey, valueName);
        return v == null ? null : String.valueOf(v);
    }

    public static Map<String, String> readStringValues(int hkey, String subKey) {
        // LinkedHashMap keeps the order in which registryGetValues returned the entries.
        Map<String, String> out = new LinkedHashMap<>();
        if (!Advapi32Util.registryKeyExists(toHKey(hkey), subKey)) return out;

        Map<String, Object> values = Advapi32Util.registryGetValues(toHKey(hkey), subKey);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            // Non-string registry data is turned into text with String.valueOf, so a DWORD comes
            // back as its decimal form.
            out.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
        }
        return out;
    }
}
