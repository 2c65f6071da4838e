package text2barcode.python;

import java.io.Closeable;

import text2barcode.storage.core.LocalStorage;

/**
 * The PythonScriptHandler class is responsible for managing the execution of Python scripts.
 * It allows setting a Python script code, starting the Python process to obtain the print handler,
 * and closing the process when done.
 */

public class PythonScriptHandler implements Closeable {

    private final PythonScript script;
    private PrintHandler printHandler;

    public PythonScriptHandler(String code) {
        PythonPortManager portManager = PythonPortManager.getInstance();
        this.script = portManager.create();
        this.script.setScriptFromCode(code);
        // read PYTHON_EXECUTABLE_PATH from user preferences
        LocalStorage userPref = LocalStorage.user();
        // The user preference overrides the PYTHON_EXECUTABLE_PATH environment variable, which
        // detection checks only when no path is set.
        String pythonExecutablePath = userPref.getString("PYTHON_EXECUTABLE_PATH");
        if (pythonExecutablePath != null && !pythonExecutablePath.isEmpty()) {
            this.script.setPythonExecutablePath(pythonExecutablePath); // Set the Python executable path if available in user preferences
        }
    }

    public void setOutputListener(PythonScript.OutputListener listener) {
        script.setOutputListener(listener);
    }

    public PrintHandler getPrintHandler() throws Exception {
        if (printHandler == null) {
            // The entry point is created once and cached. Later calls reuse the same proxy even if
            // the process has exited.
            printHandler = (PrintHandler) script.getPythonEntryPoint("PrintHandler", PrintHandler.class);
        }
        return printHandler;
    }

    @Override
    public void close() {
        script.close();
    }

    public int exitValue() {
        return script.exitValue();
    }

}
