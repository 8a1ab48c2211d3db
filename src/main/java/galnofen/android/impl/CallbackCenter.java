package galnofen.android.impl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.Callback;

/**
 * Callbacks registered by type on a named channel. getCallback hands out a stand-in that calls
 * whatever is registered there when it is used, and does nothing when nothing is.
 */
public class CallbackCenter {
    private final Map<String, Callback> callbacks = new ConcurrentHashMap<String, Callback>();

    public String getChannel(String name) {
        return "channel:" + name;
    }

    public <T extends Callback> void register(Class<T> type, String channel, T callback) {
        callbacks.put(type.getName() + "@" + channel, callback);
    }

    public void unregister(Class<? extends Callback> type, String channel) {
        callbacks.remove(type.getName() + "@" + channel);
    }

    public <T extends Callback> T getCallback(final Class<T> type, final String channel) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                Callback callback = callbacks.get(type.getName() + "@" + channel);
                return (callback != null) ? method.invoke(callback, args) : null;
            }
        }));
    }
}
