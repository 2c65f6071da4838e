/*
 * Adapts a class and a method name into a Handle. The method is looked up by reflection on every
 * call and invoked on a single instance, which is created lazily.
 */
package text2barcode.server.http;

import java.lang.reflect.Method;

public class Controller<T> implements Handle {

    public final Class<T> classOf;
    public final String function;

    private Object instance;

    public Controller(Class<T> classOf, String function) {
        this.classOf = classOf;
        this.function = function;
    }

    public Object getInstance() throws Exception {
        if (instance ==  null) {
            // The instance is built once through the no-argument constructor on first use, then
            // reused for every later call.
            instance = classOf.newInstance();
        }
        return instance;
    }

    @Override
    public HttpResponseIO call(final HttpRequestIO request) throws Exception {
        // getMethod finds only public methods, so function must name a public method that takes
        // exactly one HttpRequestIO.
        Method method = classOf.getMethod(function, HttpRequestIO.class);
        return (HttpResponseIO)method.invoke(getInstance(), request);
    }
}
