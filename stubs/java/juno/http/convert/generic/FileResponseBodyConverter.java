/*
 * Replacement of the juno library's FileResponseBodyConverter, written for this project from its
 * callers: writes the body to dir/name and returns the file. Without a name, the
 * Content-Disposition file name or the last segment of the URL.
 */
package juno.http.convert.generic;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import juno.http.HttpRequest;
import juno.http.HttpResponse;
import juno.http.ResponseBodyConverter;

public class FileResponseBodyConverter implements ResponseBodyConverter<File> {

    private String dir = ".";
    private String name;

    public FileResponseBodyConverter setDir(String dir) {
        this.dir = dir;
        return this;
    }

    public FileResponseBodyConverter setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public File convert(HttpRequest request, HttpResponse response) throws Exception {
        String fileName = name;
        String disposition = response.headers.getContentDisposition();
        if (fileName == null && disposition != null && disposition.contains("filename=")) {
            fileName = disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim();
        }
        if (fileName == null) {
            String path = request.url.replaceAll("[?#].*$", "");
            fileName = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
        }
        File file = new File(dir, fileName);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), response.readBytes());
        return file;
    }
}
