/*
 * Applies a list of find-and-replace rules to text; each rule matches either literal text or a
 * regular expression. applyAllReplacements first converts the content to CRLF line endings, then
 * runs the rules in list order, each one working on the previous one's output. DeserializerList
 * lets Jackson read a list of rules through the shared JsonMapper.
 */
package text2barcode.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import juno.util.Strings;

import text2barcode.json.JsonMapper;
import text2barcode.utils.Log;

@JsonTypeName("replacement") public class T2bReplacement {

    @JsonProperty public String description = "";
    @JsonProperty public String target = "";
    @JsonProperty public String replacement = "";
    @JsonProperty public boolean isRegularExpression = false;

    public T2bReplacement() {
        
    }

    public T2bReplacement(String target, String replacement, boolean isRegularExpression) {
        this.target = target;
        this.replacement = replacement;
        this.isRegularExpression = isRegularExpression;
    }

    public T2bReplacement(String target, String replacement) {
        this(target, replacement, false);
    }

    @Override
    public String toString() {
        return (Strings.isEmpty(description)) ? "'" + target + "' => '" + replacement + "'" 
                : description;
    }

    /**
     * Regex targets are compiled on every call and used as written, and in their replacement text
     * $ group references and backslashes have special meaning. Plain targets get their line
     * endings normalised so that multi-line targets match the CRLF content, and their replacement
     * is inserted literally.
     */
    public String applyReplacementRule(String content) {
        Log.d("T2bReplacement.applyReplacementRule: ***" + target + "*** => ***" + replacement + "***");
        if (isRegularExpression) {
            final Pattern pattern = Pattern.compile(target);
            final Matcher matcher = pattern.matcher(content);
            return matcher.replaceAll(replacement);
        } else {
            final var normalizeTarget = normalizeWindowsLineEndings(target);
            return content.replace(normalizeTarget, replacement);
        }
    }

    public static String applyAllReplacements(String content, List<T2bReplacement> replacements) {
        String result = normalizeWindowsLineEndings(content);
        for (T2bReplacement replacement : replacements) {
            result = replacement.applyReplacementRule(result);
        }
        return result;
    }

    /**
     * Drops every carriage return, then turns each line feed into CRLF. For example, "a\r\nb\rc"
     * becomes "a\r\nbc", so a lone CR is removed.
     */
    public static String normalizeWindowsLineEndings(String str) {
        return str.replace("\r", "").replace("\n", "\r\n");
    }

    public static class DeserializerList extends JsonDeserializer<List<T2bReplacement>> {
        TypeReference<List<T2bReplacement>> type = new TypeReference<>() {};
        @Override public List<T2bReplacement> deserialize(final JsonParser jsonParser, 
            final DeserializationContext deserializationContext
        ) throws IOException {
            return JsonMapper.getInstance().deserialize(jsonParser, type);
        }
    }

}
