/*
 * Hands out dynamic proxies for interfaces. Each call on a proxy is sent through the handler to a
 * channel built from the registry's current binder.
 */
package launcher;

import android.util.Log;

import com.qihoo.messenger.ChannelRegistry;
import com.qihoo.messenger.Client;
import com.qihoo.messenger.Messenger;
import com.qihoo.messenger.Channel;
import com.qihoo.messenger.MessengerHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ProxyMessengerClient implements Client {

	final MessengerHandler dispatcher;
	final ChannelRegistry registry;

	public ProxyMessengerClient(MessengerHandler dispatcher,
			ChannelRegistry registry) {
		this.dispatcher = dispatcher;
		this.registry = registry;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T of(Class<T> clazz) {
		// The interface's fully qualified name serves as the channel name.
		return of(clazz.getName(), clazz);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T of(final String channelName, final Class<T> clazz) {
		return (T) Proxy.newProxyInstance(clazz.getClassLoader(),
				new Class[] { clazz }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method,
							Object[] args) {
						if (Messenger.S_DEBUG) Log.v("Messenger", "invoke: " + method);
						// toString returns the interface name without a remote call.
						if ("toString".equals(method.getName())) {
							return clazz.getName();
						} else if ("getClass".equals(method.getName())) {
							return clazz;
						}

						// The channel is looked up again on every call, so a change in the
						// registry's binder is picked up by the next call.
						Channel channel = Channel.ChannelStub.asInterface(registry.get());
						return dispatcher.invokeMethod(channel, channelName, method, args);
					}
				});
	}

	@Override
	public void release() {
	}
}
