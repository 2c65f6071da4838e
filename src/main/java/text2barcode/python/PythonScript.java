package text2barcode.python;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.concurrent.atomic.AtomicBoolean;

import py4j.GatewayServer;

import text2barcode.utils.Log;

/**
 * Runs a Python script as a child process and bridges it to Java through a py4j gateway. This
 * object is the gateway's Java entry point, so the script can call notifyPythonIsReady on it.
 */
public class PythonScript implements Closeable {

    private File tempPythonScriptFile;
    private String scriptFilePath; // PYTHON_SCRIPT.py
    private String scriptCode;    // "## Python code"
    private Thread stdoutThread;
    private String pythonExecutablePath; //ie. "/usr/bin/python3.11"
    private boolean pythonReady = false;

    private Process pythonProcess;
    private BufferedWriter stdin;
    private BufferedReader stdout;
    private BufferedReader stderr;
    private final AtomicBoolean errorOccurred = new AtomicBoolean(false);
    private OutputListener outputListener; // Listener for python output

    private int exitValue = -1;
    private final GatewayServer gatewayServer;
    public final int callbackPort;
    public final int gatewayPort;

    public PythonScript(int callbackPort, int gatewayPort) {
        Log.d("PythonScript.<init>(" + callbackPort + ", " + gatewayPort + ")");
        this.callbackPort = callbackPort;
        this.gatewayPort = gatewayPort;
        // The gateway listens on gatewayPort and calls back into Python on callbackPort. The
        // generated script uses the same two ports, so both sides have to agree.
        this.gatewayServer = new GatewayServer(this, gatewayPort, callbackPort, 0, 0, null);
        this.gatewayServer.start();
    }

    /**
     * This method is called by the Python process to notify the Java application
     * that the Python process is ready to accept commands.
     * It is used to synchronize the start of the Java application with the Python process.
     * The Java application will wait for this notification before proceeding to send commands.
     */
    public synchronized void notifyPythonIsReady() {
        Log.d("PythonScript.notifyPythonIsReady");
        this.pythonReady = true;
        notifyAll(); // Notify the Java application that Python is ready
    }

    public synchronized void waitForPythonToBeReady() throws InterruptedException {
        Log.d("PythonScript.waitForPythonToBeReady");
        // A stderr line also wakes this loop, so a script that fails before announcing readiness
        // does not block the caller forever.
        while (!pythonReady && !errorOccurred.get()) {
            wait();
        }

        // Any stderr output before readiness counts as failure, including warnings.
        if (errorOccurred.get()) {
            throw new IllegalStateException("Error occurred in Python script, check stderr for details.");
        }
    }

    public void setScriptFromFile(String filePath) {
        this.scriptFilePath = filePath;
        this.scriptCode = null; // Clear any script code if a file is set
    }

    public void setScriptFromCode(String code) {
        this.scriptCode = code;
        this.scriptFilePath = null; // Clear any script file if code is set
    }

    /**
     * Sets the OutputListener for this PythonScript instance.
     * The listener will be called with the output lines from the Python process.
     *
     * @param outputListener the listener to be notified of output lines
     */
    public void setOutputListener(OutputListener outputListener) {
        this.outputListener = outputListener;
    }

    // -------------------------------------------------------
    // region Script File
    // -------------------------------------------------------

    private File createTempScriptFile(String pythonEntryPoint) throws IOException {
        Log.d("PythonScript.createTempScriptFile: " + pythonEntryPoint);
        // One of the two sources must be set; the setters keep them mutually exclusive.
        if (scriptFilePath == null && scriptCode == null) {
            throw new IllegalStateException("No Python script loaded. Please load a script before executing.");
        }

        var tempScriptFile = File.createTempFile("python_script_", ".py");
        tempScriptFile.deleteOnExit(); // Ensure the file is deleted on exit, delete it when the process finishes

        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempScriptFile), "UTF-8"))) { // Write the script to the temporary file
            if (scriptFilePath != null) {
                try (BufferedReader reader = new BufferedReader(new FileReader(scriptFilePath))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        writer.write(line);
                        writer.newLine();
                    }
                }
            } else {
                writer.write(scriptCode);
                writer.newLine();
            }

            // Separates the user script from the appended bootstrap, so a last line without a
            // newline cannot merge with the import.
            writer.newLine(); // Ensure the last line is empty
            writer.write("from py4j.java_gateway import JavaGateway, CallbackServerParameters, GatewayParameters;");
            writer.newLine();
            // Builds the JavaGateway with the entry point constructed from the class named by
            // pythonEntryPoint. For example, "PrintHandler" yields
            // python_server_entry_point=PrintHandler(), so that class must be defined in the
            // script.
            writer.write("gateway = JavaGateway(\n"
                    + "    gateway_parameters=GatewayParameters(port=%s),\n".formatted(gatewayPort)
                    + "    callback_server_parameters=CallbackServerParameters(port=%s),\n".formatted(callbackPort)
                    + "    python_server_entry_point=%s()\n".formatted(pythonEntryPoint)
                    + ");");
            writer.newLine();
            writer.write("java_entry = gateway.entry_point;");
            writer.newLine();
            // This must come last, after the gateway exists; it releases waitForPythonToBeReady on
            // the Java side.
            writer.write("java_entry.notifyPythonIsReady();");
            writer.newLine();
        }

        return tempScriptFile;
    }

    public <V> V getPythonEntryPoint(String pythonEntryPoint, Class<?> javaProxyClass) throws IOException, InterruptedException {
        Log.d("PythonScript.getPythonEntryPoint: " + pythonEntryPoint);
        // The script is regenerated and a new process started only when none is running. A live
        // process keeps whichever entry point it was first started with.
        if (this.pythonProcess == null || !this.pythonProcess.isAlive()) {
            var tempScriptFile = createTempScriptFile(pythonEntryPoint);
            startPythonProcess(tempScriptFile);
        }
        waitForPythonToBeReady();
        // Unchecked cast; the caller must request the same type as javaProxyClass.
        return (V) this.gatewayServer.getPythonServerEntryPoint(new Class[]{javaProxyClass});
    }

    public static String detectPythonExecutablePath() throws IOException {
        String envVarName = "PYTHON_EXECUTABLE_PATH";
        String pythonPath = System.getenv(envVarName);

        // 1. Check if PYTHON_EXECUTABLE_PATH is defined
        if (pythonPath != null && !pythonPath.isEmpty()) {
            File pythonExecutable = new File(pythonPath);
            if (pythonExecutable.exists() && pythonExecutable.canExecute()) {
                return pythonPath;
            } else {
                throw new IllegalStateException(
                    "The Python path specified in the environment variable " + envVarName + " is invalid or not executable."
                );
            }
        }

        // 2. Scan for the Python executable
        String osName = System.getProperty("os.name").toLowerCase();

        if (osName.contains("win")) {
            // Windows: Search for python.exe in PATH
            return executeCommand("where python");
        } else {
            // Unix/Linux/Mac: Search for python3 or python in PATH
            pythonPath = executeCommand("which python3");
            // An empty string means the command printed nothing, so the lookup falls back to plain
            // "python".
            if (pythonPath == null || pythonPath.isEmpty()) {
                pythonPath = executeCommand("which python");
            }
        }

        // 3. If no Python is found, throw exception
        if (pythonPath != null && !pythonPath.isEmpty()) {
            return pythonPath;
        } else {
            throw new IllegalStateException("No Python executable found.");
        }
    }

    // Helper method to execute a shell command and return the output
    private static String executeCommand(String command) throws IOException {
        Process process = Runtime.getRuntime().exec(command);
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Only the first line is read and the child process is not waited for.
        String line = reader.readLine();
        reader.close();
        return (line != null) ? line.trim() : "";
    }

    // endregion

    // -------------------------------------------------------
    // region Python Process
    // -------------------------------------------------------

    public String getPythonExecutablePath() {
        return pythonExecutablePath;
    }

    public void setPythonExecutablePath(String pythonExecutablePath) {
        this.pythonExecutablePath = pythonExecutablePath;
    }

    /**
     * Resolves the Python executable path dynamically.
     *
     * @return the configured Python executable path, or the detected one if none is configured
     * @throws IOException if resolving the Python path fails
     */
    private String resolvePythonExecutablePath() throws IOException {
        if (this.pythonExecutablePath != null && !this.pythonExecutablePath.isEmpty()) {
            return this.pythonExecutablePath;
        } else {
            return detectPythonExecutablePath();
        }
    }

    /**
     * Initializes the Python process by executing the temporary script file.
     *
     * @param scriptPath the temporary script file to execute
     */
    private void startPythonProcess(File scriptPath) throws IOException {
        tempPythonScriptFile = scriptPath;

        // A configured path takes precedence over detection.
        var pb = new ProcessBuilder(
            resolvePythonExecutablePath(),
            "-u", // disable output buffering
            scriptPath.getPath()
        );

        Log.d("PythonScript.startPythonProcess: " + pb.command());
        pb.redirectErrorStream(false); // Keep stdout and stderr separate

        pb.environment().put("PYTHONUNBUFFERED", "1"); // unbuffered output (obsolete if "-u" is on)
        // Forces UTF-8 so the Python side can print non-ASCII characters on consoles with a
        // narrower default encoding. This must match the UTF-8 readers below.
        pb.environment().put("PYTHONIOENCODING", "utf-8"); // "UnicodeEncodeError: 'charmap' codec can't encode character '\u2713' in position 0: character maps to <undefined>"

        // Start the process
        this.pythonProcess = pb.start();

        // Initialize input and output streams
        this.stdin = new BufferedWriter(new OutputStreamWriter(pythonProcess.getOutputStream(), "UTF-8"));
        this.stdout = new BufferedReader(new InputStreamReader(pythonProcess.getInputStream(), "UTF-8"));
        this.stderr = new BufferedReader(new InputStreamReader(pythonProcess.getErrorStream(), "UTF-8"));

        // Reads the Python process output and prints it to the console. (prevent buffer overflow or slow processing)
        this.stdoutThread = new Thread(() -> {
            try { //stdout
                String line;
                while ((line = stdout.readLine()) != null) {
                    if (outputListener != null) {
                        outputListener.onOutput(line, false); // Pass regular output to the listener
                    } else {
                        System.out.println(line);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    stdout.close();
                } catch (IOException closeEx) {
                    // ignored
                }
            }

            try { //stderr
                String line;
                while ((line = stderr.readLine()) != null) {
                    // Marks failure and wakes any thread waiting for readiness.
                    errorOccurred.set(true);
                    // Here this is the lambda's enclosing PythonScript instance, so this
                    // synchronizes on the same monitor as waitForPythonToBeReady.
                    synchronized (this) {
                        notifyAll();
                    }

                    if (outputListener != null) {
                        outputListener.onOutput(line, true); // Pass error output to the listener
                    } else {
                        System.err.println(line); // Default behavior
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    stderr.close();
                } catch (IOException closeEx) {
                    // ignored
                }
            }
        });

        this.stdoutThread.setPriority(Thread.MIN_PRIORITY);
        this.stdoutThread.start();
    }

    public void exec(String command) throws IOException {
        // send command to Python process
        System.out.println(">> " + command);
        this.stdin.write(command);
        this.stdin.newLine();
        this.stdin.flush();
    }

    private void stopPythonProcess() {
        Log.d("PythonScript.stopPythonProcess: " + tempPythonScriptFile);
        try {
            if (stdin != null) {
                // Closing stdin gives a script that reads commands an EOF.
                stdin.close();
            }

            // Wait briefly for the output thread to finish
            if (stdoutThread != null) {
                Log.d("PythonScript.stdoutThread.join()");
                // Waits at most 1 ms, so the reader thread may still be running when the process
                // is destroyed.
                stdoutThread.join(1);
            }

            if (pythonProcess != null && pythonProcess.isAlive()) {
                Log.d("PythonScript.pythonProcess.waitFor()");
                pythonProcess.destroy(); // Ensure the Python process is terminated
                pythonProcess.waitFor(); // Wait for the process to terminate
            }

            if (pythonProcess != null) {
                // Safe to read only after waitFor, or when the process was already dead; a live
                // process would throw here.
                exitValue = pythonProcess.exitValue();
                Log.d("PythonScript Process exited with code: " + exitValue);
            }

            // delete the temp Python script
            if (tempPythonScriptFile != null) {
                tempPythonScriptFile.delete();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // endregion

    // -------------------------------------------------------
    // region Close & Cleanup
    // -------------------------------------------------------

    @Override
    public void close() {
        try {
            // The gateway is shut down first. The finally block stops the process even if shutdown
            // throws.
            if (gatewayServer != null) {
                gatewayServer.shutdown(); // Shutdown the gateway server
            }
        } finally {
            stopPythonProcess(); // Ensure the Python process is stopped
        }
    }

    public int exitValue() {
        return exitValue;
    }

    // endregion

    // -------------------------------------------------------
    // region Output Listener
    // -------------------------------------------------------

    /**
     * Listener interface for handling output from the Python process.
     */
    public interface OutputListener {
        /**
         * Called when a new line of output is received from the Python process.
         *
         * @param line  the output line
         * @param isError true if the line is from stderr, false if from stdout
         */
        void onOutput(String line, boolean isError);
    }

    // endregion

}
