/*
 * Exposes service objects to remote callers through one binder channel. serve stores each service
 * under a name, by default its class name, and registers the channel with the registry until a
 * call succeeds. Incoming calls look up a service by the request's channel name and pass it to the
 * handler along with the request. release empties the map but leaves the channel registered.
 */
package launcher;

import android.util.Log;

import com.qihoo.messenger.Channel;
import com.qihoo.messenger.ChannelRegistry;
import com.qihoo.messenger.Messenger;
import com.qihoo.messenger.MessengerHandler;
import com.qihoo.messenger.Server;
import com.qihoo.messenger.internal.call.Request;
import com.qihoo.messenger.internal.call.Response;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * Server的默认实现
 */
public class MessengerServer implements Server {
	
	
	private final ChannelRegistry registry;
	private final MessengerHandler handler;
	private final Channel channelServer;

	/**
	 * A channel name with no entry gives the handler a null session.
	 */
	private final Map<Object, Object> sessions = new ConcurrentHashMap<Object, Object>();
	private volatile boolean registered;

	/**
	 * 默认构造函数
	 * 
	 * @param handler
	 *            事件分发器
	 * @param registry
	 *            注册器
	 */
	public MessengerServer(MessengerHandler handler, ChannelRegistry registry) {
		this.handler = handler;
		this.registry = registry;
		this.channelServer = new Channel.ChannelStub() {
			@Override
			public Response call(Request req) {
				if (Messenger.S_DEBUG) {
					Log.d("Messenger", "channelServer.call: Request = " + req);
				}
				Object session = sessions.get(req.getChannelName());
				return MessengerServer.this.handler.dispatch(session, req);
			}
		};
	}

	@Override
	public Server serve(Object service) {
		return serve(service.getClass().getName(), service);
	}

	@Override
	public Server serve(String identify, Object service) {
		sessions.put(identify, service);
		if (registered) {
			return this;
		}
		// Locking on the Messenger class serializes registration across instances. If set returns
		// false, the next serve call tries again.
		synchronized (Messenger.class) {
			if (!registered) {
				registered = this.registry.set(channelServer.asBinder());
			}
		}
		return this;
	}

	@Override
	public void release() {
		sessions.clear();
	}

}
