/*
 * Holds a single, eagerly created registry that maps template ids to Python script handlers,
 * shared by the service and the file watcher. Registering under an id that already exists replaces
 * the previous entry. stopAllScripts closes every handler and then empties the map.
 */
package text2barcode.service;

import java.util.HashMap;
import java.util.Map;

import text2barcode.python.PythonScriptHandler;

public class PythonScriptManager {
    private static final PythonScriptManager instance = new PythonScriptManager();
    private final Map<String, PythonScriptHandler> scriptInstances = new HashMap<>();

    private PythonScriptManager() {
    }

    public static PythonScriptManager getInstance() {
        return instance;
    }

    public void registerScript(String scriptId, PythonScriptHandler pythonScript) {
        scriptInstances.put(scriptId, pythonScript);
    }

    public void registerScript(String scriptId, String pythonCode) {
        registerScript(scriptId, new PythonScriptHandler(pythonCode));
    }

    public PythonScriptHandler removeScript(String scriptId) {
        return scriptInstances.remove(scriptId);
    }

    public void stopAllScripts() {
        for (PythonScriptHandler script : scriptInstances.values()) {
            script.close();
        }
        scriptInstances.clear();
    }

    /**
     * Returns null when no script is registered for the id, and the file watcher then prints
     * without a script handler.
     */
    public PythonScriptHandler getScript(String scriptId) {
        return scriptInstances.get(scriptId);
    }
}
