/*
 * Callbacks for a PrintJob. onBeforePrint runs before sending and can cancel the job by returning
 * false. onAfterPrint runs after the sends finish, and onError receives an ErrorEvent when
 * anything fails. Event carries the job's uuid, target sockets and Base64 content.
 */
package text2barcode.printing;

import com.dalvitro.sdk.printer.PrinterSocket;

import java.util.UUID;

public interface PrintListener 
{
    boolean onBeforePrint(Event evt) throws Exception;
    boolean onAfterPrint(Event evt) throws Exception;
    void onError(ErrorEvent evt);

    class Event 
    {
        public final String uuid;
        public final PrinterSocket[] sockets;
        public final String contentBase64;

        public Event(String uuid, PrinterSocket[] sockets, String contentBase64) 
        {
            this.uuid = uuid;
            this.sockets = sockets;
            this.contentBase64 = contentBase64;
        }

        public Event(PrinterSocket[] sockets, String contentBase64) 
        {
            this.uuid = UUID.randomUUID().toString();
            this.sockets = sockets;
            this.contentBase64 = contentBase64;
        }

        /**
         * Copies the uuid instead of making a new one, so an ErrorEvent shares its job's id; the
         * sockets array is shared, not copied.
         */
        public Event(Event e) 
        {
            this.uuid = e.uuid;
            this.sockets= e.sockets;
            this.contentBase64 = e.contentBase64;
        }
    }

    public static class ErrorEvent extends Event
    {
        public final Exception error;

        public ErrorEvent(Event e, Exception error)
        {
            super(e);
            this.error = error;
        }
    }

}
