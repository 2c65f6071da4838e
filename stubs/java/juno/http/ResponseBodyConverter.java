/*
 * Replacement of the juno library's ResponseBodyConverter, written for this project from its
 * callers.
 */
package juno.http;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ResponseBodyConverter<T> {

    T convert(HttpRequest request, HttpResponse response) throws Exception;

    @SuppressWarnings("unchecked")
    static <T> ResponseBodyConverter<T> of(Class<T> type) {
        if (type == JSONObject.class) {
            return (request, response) -> (T) new JSONObject(response.readString());
        }
        if (type == JSONArray.class) {
            return (request, response) -> (T) new JSONArray(response.readString());
        }
        if (type == String.class) {
            return (request, response) -> (T) response.readString();
        }
        if (type == byte[].class) {
            return (request, response) -> (T) response.readBytes();
        }
        throw new IllegalArgumentException("No converter for " + type);
    }
}
