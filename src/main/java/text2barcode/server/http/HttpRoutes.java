/*
 * Keeps a table of route resources, each a URI with the handlers registered for each HTTP method.
 * Lookup is a linear scan: an exact, case-sensitive URI match, then a case-insensitive match on
 * the method name, and in both the first match wins.
 */
package text2barcode.server.http;

import java.util.ArrayList;
import java.util.List;

public class HttpRoutes {

    public static final class Resource {

        public final String           uri;
        public final List<HttpMethod> methods;

        public Resource(String uri, List<HttpMethod> methods) {
            this.uri = uri;
            this.methods = methods;
        }

        public Resource(String uri) {
            this(uri, new ArrayList<HttpMethod>());
        }

        public HttpMethod getMethod(String type) {
            for (int i = 0; i < this.methods.size(); i++) {
                HttpMethod method = this.methods.get(i);
                if (method.type.equalsIgnoreCase(type)) {
                    return method;
                }
            }
            return null;
        }
    }

    final List<Resource>                resources       = new ArrayList<>();

    public Resource getResource(final String uri) {
        for (int i = 0; i < resources.size(); i++) {
            Resource resource = resources.get(i);
            if (resource.uri.equals(uri)) {
                return resource;
            }
        }
        return null;
    }

    public void addAll(final List<Resource> resources) {
        // Appends without merging, so for a URI already present, getResource keeps returning the
        // earlier resource.
        this.resources.addAll(resources);
    }

    public void addAll(final HttpRoutes routes) {
        addAll(routes.resources);
    }

    public Resource add(final String method, final String path, Handle handle) {
        // A second method for the same path is added to the existing resource; registering the
        // same method twice leaves the first handler in effect.
        Resource resource = getResource(path);
        if (resource == null) {
            resource = new Resource(path);
            resources.add(resource);
        }
        resource.methods.add(new HttpMethod(method, handle));
        return resource;
    }

    public <V> Resource add(final String method, final String path, final Class<V> controller, String function) {
        return add(method, path, new Controller<V>(controller, function));
    }
}
