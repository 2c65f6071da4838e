/*
 * Replacement of the juno library's FormBody, written for this project from its callers: an
 * application/x-www-form-urlencoded body.
 */
package juno.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class FormBody extends RequestBody {

    private final StringBuilder form = new StringBuilder();

    public FormBody() {
        super("application/x-www-form-urlencoded", new byte[0]);
    }

    public FormBody add(String name, Object value) {
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8));
        content = form.toString().getBytes(StandardCharsets.UTF_8);
        return this;
    }
}
