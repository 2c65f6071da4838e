/*
 * Checked exception carrying a short title, a message and a critical flag for error notifications.
 * Wrapping another throwable takes its message and uses its simple class name as the title. of()
 * passes existing FileWatcherErrors through unchanged and wraps anything else as critical.
 */
package text2barcode.service;

/**
 * Error que los servicios de impresión notifican (Events.notifyError): un título, el mensaje y si
 * es crítico.
 */
public class FileWatcherError extends Exception {

    public final String title;
    public final boolean critical;

    public FileWatcherError(String title, String message, boolean critical) {
        super(message);
        this.title = title;
        this.critical = critical;
    }

    public FileWatcherError(Throwable cause, boolean critical) {
        super(cause.getMessage(), cause);
        this.title = cause.getClass().getSimpleName();
        this.critical = critical;
    }

    public FileWatcherError(Throwable cause) {
        this(cause, false);
    }

    public FileWatcherError(String message) {
        this("Error", message, false);
    }

    public static FileWatcherError of(Exception e) {
        // An IOException, for example, becomes a critical error titled "IOException", while a
        // FileWatcherError keeps its own flag.
        return e instanceof FileWatcherError ? (FileWatcherError) e : new FileWatcherError(e, true);
    }

    @Override
    public String toString() {
        return title + ": " + getMessage();
    }
}
