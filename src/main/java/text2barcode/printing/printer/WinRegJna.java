/*
 * Reads Windows registry values as strings through JNA's Advapi32Util, choosing between two root
 * keys identified by int constants.
 */
package text2barcode.printing.printer;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.util.LinkedHashMap;
import java.util.Map;

public final class WinRegJna {

	public static final int HKEY_CURRENT_USER = -2147483647;
	public static final int HKEY_LOCAL_MACHINE = -2147483646;

	private WinRegJna() {
	}

	/**
	 * Any value other than HKEY_LOCAL_MACHINE, including unknown ints, maps to the current-user
	 * root.
	 */
	private static WinReg.HKEY toHKey(int hkey) {
		return (hkey == HKEY_LOCAL_MACHINE)
				? WinReg.HKEY_LOCAL_MACHINE
				: WinReg.HKEY_CURRENT_USER;
	}

	/**
	 * Lee un valor del registro como texto. Retorna null si no existe.
	 */
	public static String readString(int hkey, String key, String valueName) {

		// Checks that the key and then the value exist, so a missing key or value yields null
		// before registryGetValue is called.
		if (!Advapi32Util.registryKeyExists(toHKey(hkey), key)) {
			return null;
		}

		if (!Advapi32Util.registryValueExists(toHKey(hkey), key, valueName)) {
			return null;
		}

		Object v = Advapi32Util.registryGetValue(toHKey(hkey), key, valueName);
		// Non-string registry data such as numbers is rendered with String.valueOf.
		return (v == null) ? null : String.valueOf(v);
	}

	/**
	 * Lee todos los valores de una key convertidos a String.
	 */
	public static Map<String, String> readStringValues(int hkey, String key) {

		// A LinkedHashMap keeps the order in which Advapi32Util returns the values; a missing key
		// gives an empty map, not null.
		Map<String, String> out = new LinkedHashMap<>();

		if (!Advapi32Util.registryKeyExists(toHKey(hkey), key)) {
			return out;
		}

		Map<String, Object> values
				= Advapi32Util.registryGetValues(toHKey(hkey), key);

		for (Map.Entry<String, Object> e : values.entrySet()) {
			out.put(e.getKey(),
					e.getValue() == null ? null : String.valueOf(e.getValue()));
		}

		return out;
	}
}
