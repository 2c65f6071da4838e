/*
 * Caches one key-value JSON object per file. The object is read once when the instance is created
 * and is shared by every caller that asks for the same file. Getters read from memory with
 * defaults, and put changes only memory. commit or apply writes the whole object back to disk.
 */
package text2barcode.storage.core;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import juno.concurrent.AsyncTask;
import juno.io.Files;
import juno.util.Convert;

import org.json.JSONArray;
import org.json.JSONObject;

import text2barcode.utils.FileManager;

public class LocalStorage {

    /**
     * Lookups compare File objects by path, so the same file reached through differently written
     * paths gets separate instances.
     */
    private static final Map<File, LocalStorage> INTANCES = new HashMap<>();
    public final File file;
    public final JSONObject vars;

    protected LocalStorage(File file) {
        this.file = file;
        this.vars = readVars(file);
    }

    public static LocalStorage get(File file) {
        LocalStorage pref = INTANCES.get(file);
        if (pref == null) {
            pref = new LocalStorage(file);
            INTANCES.put(file, pref);
        }
        return pref;
    }

    public static LocalStorage root() {
        return get(FileManager.file(FileManager.appDataDir, "pref", "app.json"));
    }

    public static LocalStorage user() {
        return get(FileManager.file(FileManager.userDataDir, "pref", "user.json"));
    }

    /**
     * Named stores live in the pref folder of the user data directory, so get("printer") maps to
     * pref/printer.json there.
     */
    public static LocalStorage get(String name) {
        return get(FileManager.file(FileManager.userDataDir, "pref", name + ".json"));
    }

    /**
     * Uses the simple class name, so classes with the same simple name in different packages share
     * one file.
     */
    public static LocalStorage get(Class classOf) {
        return get(classOf.getSimpleName());
    }

    public String getString(String name, String defVal) {
        return vars.optString(name, defVal);
    }

    public String getString(String name) {
        return vars.optString(name);
    }

    public long getLong(String name, long defVal) {
        return vars.optLong(name, defVal);
    }

    public int getInt(String name, int defVal) {
        return vars.optInt(name, defVal);
    }

    /**
     * Reads the value as a string and passes it with defVal to Convert.toFloat, and a missing key
     * returns defVal directly.
     */
    public float getFloat(String name, float defVal) {
        String str = vars.optString(name, null);
        if (str == null) return defVal;
        return Convert.toFloat(str, defVal);
    }

    public double getDouble(String name, double defVal) {
        return vars.optDouble(name, defVal);
    }

    public boolean getBool(String name, boolean defVal) {
        return vars.optBoolean(name, defVal);
    }

    public boolean getBool(String name) {
        return vars.optBoolean(name);
    }

    public JSONObject getJSONObject(String name, JSONObject defVal) {
        JSONObject val = vars.optJSONObject(name);
        if (val == null) return defVal;
        return val;
    }

    public JSONObject getJSONObject(String name) {
        return getJSONObject(name, null);
    }

    public JSONArray getJSONArray(String name, JSONArray defVal) {
        JSONArray val = vars.optJSONArray(name);
        if (val == null) return defVal;
        return val;
    }

    public JSONArray getJSONArray(String name) {
        return getJSONArray(name, null);
    }

    public void put(String name, Object val) {
        vars.put(name, val);
    }

    public void put(String name, JSONObject val) {
        vars.put(name, val);
    }

    public void put(String name, JSONArray val) {
        vars.put(name, val);
    }

    /**
     * A missing file or unparseable content yields an empty object, so a later commit replaces the
     * file with only the keys put since.
     */
    public JSONObject readVars(File file) {
        try {
            if (file.exists()) {
                String json = Files.readString(file);
                return new JSONObject(json);
            }
            return new JSONObject();
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public JSONObject readVars() {
        return readVars(file);
    }

    /**
     * Writes with an indent of one space and reports any failure as false instead of throwing.
     */
    public boolean commit(File file) {
        try {
            String json = vars.toString(1);
            Files.write(file, json);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean commit() {
        return commit(file);
    }

    /**
     * Runs commit in the background, and the empty result callback discards its boolean, so a
     * false return goes unreported.
     */
    public void apply() {
        new AsyncTask<>(() -> commit()).async(result -> {
        }, error -> error.printStackTrace());
    }

}
