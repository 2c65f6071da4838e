/*
 * Holds a store's contact details read from a JSON object: the image path is appended to baseUrl,
 * and a missing key makes getString throw JSONException. The no-argument constructor leaves every
 * field null.
 */
package text2barcode.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Store {

    public String imageUrl;
    public String pageUrl;
    public String phone;
    public String whatsapp;
    public String email;

    public Store(JSONObject json, String baseUrl) throws JSONException {
        this.imageUrl = baseUrl + json.getString("image");
        this.pageUrl = json.getString("link");
        this.phone = json.getString("phone");
        this.whatsapp = json.getString("whatsapp");
        this.email = json.getString("email");
    }

    public Store() {
    }

}
