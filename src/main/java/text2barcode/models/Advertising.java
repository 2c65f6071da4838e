/*
 * Stores banner advertisements as JSON records through a shared DAO and rotates through them.
 * nextAdvertising loads every record, takes the first one whose wasShown flag is false, then marks
 * and saves it so the next call moves on. Once every record has been shown, all flags are cleared
 * and saved, and the rotation starts again from the first entry.
 */
package text2barcode.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.List;

import juno.concurrent.AsyncTask;
import juno.concurrent.Task;

import text2barcode.components.ResizedIcon;
import text2barcode.json.JsonDB;
import text2barcode.json.JsonDao;
import text2barcode.json.JsonModel;
import text2barcode.utils.Log;

@JsonTypeName("advertising")
public class Advertising extends JsonModel {
    public final static JsonDao<Advertising> dao = JsonDB.getDao(Advertising.class);

    @JsonProperty
    public String pageUrl;

    @JsonProperty
    public String email;

    @JsonProperty
    public String phone;

    @JsonProperty
    public String whatsapp;

    @JsonProperty
    public String bannerName;

    @JsonProperty
    public String bannerPath;

    @JsonProperty
    public boolean wasShown;

    public Task<ResizedIcon> getBanner() {
        // The ResizedIcon is only constructed when the task runs its callable, so bannerPath is
        // read at that point rather than when getBanner is called.
        return new AsyncTask<>(() -> new ResizedIcon(bannerPath));
    }

    /**
     * Scans in list order and does not modify the list; returns null when src is empty or every
     * entry is already shown.
     */
    public static Advertising nextNotWatched(List<Advertising> src) throws Exception {
        Log.d("T2bAdvertising.nextNotWatched");
        for (Advertising it : src) {
            if (!it.wasShown) {
                return it;
            }
        }
        return null;
    }

    /**
     * Clears the flags in place and then saves the whole list, so the reset is persisted before
     * the caller picks an entry.
     */
    public static void resetWatched(List<Advertising> src) throws Exception {
        Log.d("T2bAdvertising.resetWatched");
        for (Advertising it : src) {
            it.wasShown = false;
        }
        dao.save(src);
    }

    public static Advertising nextAdvertising() {
        try {
            List<Advertising> list = dao.all();
            if(list.isEmpty()) {
                return null;
            }
            
            // Example: with three stored records all shown, nextNotWatched returns null, all three
            // are reset and saved, and the first record is chosen.
            Advertising notWatched = nextNotWatched(list);
            if (notWatched == null) {
                resetWatched(list);
                notWatched = list.get(0);
            }

            if(notWatched == null) {
                return null;
            }

            // Each call starts from dao.all(), so saving the flag is what moves the rotation
            // forward between calls.
            notWatched.wasShown = true;
            dao.save(notWatched);

            return notWatched;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns the flag of the first record whose bannerName matches; a name with no match gives
     * false.
     */
    public static boolean wasShown(String bannerName, List<Advertising> list) {
        for (Advertising t2bAdvertising : list) {
            if (t2bAdvertising.bannerName.equals(bannerName)) {
                return t2bAdvertising.wasShown;
            }
        }
        return false;
    }
}
