/*
 * Keeps log entries in a static in-memory list and broadcasts each new entry to the listeners
 * registered with addListener. create stamps the current time, stores the entry and sends it on
 * the "onListener" event. getColor and toString give the display colour and a one-line text form
 * of an entry.
 */
package text2barcode.models;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import juno.concurrent.EventManager;
import juno.concurrent.OnMessage;
import juno.util.Dates;

public class T2bLog {

    public static String LOG = "LOG";
    public static String ERROR = "ERROR";
    public static String SUCCESS = "SUCCESS";
    private static List<T2bLog> objects = new ArrayList<>();
    private static EventManager eventManager = EventManager.get(T2bLog.class);

    public String type;
    public String message;
    public Date date = new Date();

    /**
     * Types are compared with equals, so only the exact texts ERROR and SUCCESS get their own
     * colours and anything else is black.
     */
    public Color getColor() {
        if (type.equals(ERROR)) {
            return Color.RED;
        } else if (type.equals(SUCCESS)) {
            return Color.decode("#009688");
        } else {
            return Color.BLACK;
        }
    }

    /**
     * For example, ERROR gives 'E' and an empty type gives a space.
     */
    public char getTypeLetter() {
        if (type.length() > 0) {
            return type.charAt(0);
        }
        return ' ';
    }

    @Override
    public String toString() {
        return "[" + getTypeLetter() + "] [" + Dates.dateTimeFormat(date) + "] " + message + "\n";
    }

    public static T2bLog create(String type, String message) {
        T2bLog obj = new T2bLog();
        obj.type = type;
        obj.message = message;
        objects.add(obj);
        eventManager.send("onListener", obj);
        return obj;
    }

    public static void addListener(OnMessage<T2bLog> onListener) {
        eventManager.on("onListener", onListener);
    }

}
