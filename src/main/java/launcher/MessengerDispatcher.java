/*
 * Carries method calls between a local interface and a remote object across a channel.
 * invokeMethod is the calling side: it wraps arguments, builds a request from the method name and
 * signature, calls the channel and unwraps the "response:return" entry. dispatch is the receiving
 * side: it finds the target method from the request, unwraps arguments, invokes it and wraps the
 * return value. Interface-typed values the codec does not exclude travel as callback binders, and
 * incoming binders become proxies that call back through this dispatcher. Other values go through
 * the codec, and method metadata is cached in one static map shared by all instances.
 */
package launcher;

import android.os.IBinder;
import android.util.Log;

import com.qihoo.messenger.Channel;
import com.qihoo.messenger.Messenger;
import com.qihoo.messenger.MessengerCodec;
import com.qihoo.messenger.MessengerException;
import com.qihoo.messenger.MessengerHandler;
import com.qihoo.messenger.MessengerMethod;
import com.qihoo.messenger.MessengerMethodFactory;
import com.qihoo.messenger.annotation.Keep;
import com.qihoo.messenger.internal.DefaultMessengerCodec;
import com.qihoo.messenger.internal.ReflectUtils;
import com.qihoo.messenger.internal.call.CallbackBinder;
import com.qihoo.messenger.internal.call.CallbackProxy;
import com.qihoo.messenger.internal.call.Request;
import com.qihoo.messenger.internal.call.Response;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessengerDispatcher implements MessengerHandler {
	
	/**
	 * When false, checkInterfaceKeep accepts every type.
	 */
	public static boolean interfaceCheckEnabled = true;
	
	/**
	 * Walks the type and all its super-interfaces recursively, and each interface reached must
	 * carry the keep annotation. The starting type is checked only when isInterface is true. For
	 * example, class A implements B, and B extends C: B and C must be annotated, but A is not
	 * checked.
	 */
	public static void checkInterfaceKeep(Class clazz, boolean isInterface) {
		if (clazz == null || clazz == Object.class) return;
        if (interfaceCheckEnabled) {
            if (isInterface) {
                if (clazz.isInterface() && clazz.getAnnotation(Keep.class) == null) {
                    throw new MessengerException("Interface must be kept by @" + Keep.class.getCanonicalName() + "!: " + clazz);
                }
            }
            for (Class inter : clazz.getInterfaces()) {
                checkInterfaceKeep(inter, true);
            }
        }
    }

	/**
	 * Keys have the form "classHashCode_signature". Entries are never removed.
	 */
	private static final Map<String, MessengerMethod> methodInfoCache = new ConcurrentHashMap<>();

	private final MessengerCodec codec;
	private final MessengerMethodFactory methodFactory;

	public MessengerDispatcher(MessengerCodec codec, MessengerMethodFactory methodFactory) {
		this.codec = codec;
		this.methodFactory = methodFactory;
	}

	@Override
	public Response dispatch(Object instance, Request request) {
		Response.Builder builder = Response.Builder.create();
		if (instance == null) {
			// Result codes are 1 for a missing instance, 2 for a missing method, 3 for a thrown
			// exception, and 0 for success.
			return builder.code(1)
				.message(String.format("Channel: \"%s\" not found", request.getChannelName()))
				.build();
		}
		MessengerMethod methodInfo = findMethodInfo(instance.getClass(), request);
		Method method = methodInfo != null ? methodInfo.getMethod() : null;
		if (method == null) {
			return builder.code(2)
				.message(String.format("Method: \"%s\" not found", request.getMethodName()))
				.build();
		}
		try {
			Object[] args = request.getArgs();
			int length = args != null ? args.length : 0;
			for (int i = 0; i < length; i++) {
				// Arguments are decoded in place in the request's own array, by parameter
				// position. A binder argument becomes a proxy of that parameter type.
				args[i] = unwrapArgument(args[i], methodInfo.getParameterTypes()[i]);
			}
			Object returnValue = methodInfo.invoke(instance, args);
			returnValue = wrapResult(returnValue, methodInfo.getReturnType());
			Map response = new HashMap();
			response.put("response:return", returnValue);
			return builder.code(0).data(response).build();
		} catch (Exception e) {
			// In debug mode a MessengerException escapes as a RuntimeException instead of becoming
			// code 3.
			if (Messenger.S_DEBUG && e instanceof MessengerException) {
				throw new RuntimeException(e);
			}
			builder.code(3).message(e.getMessage());
		}
		return builder.build();
	}

	@Override
	public Object invokeMethod(Channel channel, String channelName, Method method, Object[] args) {
		Class returnType = null;
		// The key here uses the interface method's declaring class, whereas dispatch keys on the
		// target object's runtime class, so the two sides fill separate cache entries.
		MessengerMethod methodInfo = getOrCreateMethodInfo(method, methodCacheKey(method));
		returnType = methodInfo != null ? methodInfo.getReturnType() : method != null ? method.getReturnType() : null;
		try {
			int length = args != null ? args.length : 0;
			// The caller's arguments are replaced in its own array by their wrapped forms.
			for (int i = 0; i < length; i++) {
				args[i] = wrapResult(args[i], methodInfo.getParameterTypes()[i]);
			}
			Request request = Request.builder().channelName(channelName).methodName(methodInfo.getName()).signature(methodInfo.getSignature()).args(args).build();

			if (Messenger.S_DEBUG) Log.d("Messenger", "onRequest: Request = " + request);

			Response response = channel != null ? channel.call(request) : null;

			if (Messenger.S_DEBUG) Log.d("Messenger", "onRequest: Response = " + response + ", channel = " + channel);

			// A null response or a non-zero code passes null on, so the caller gets whatever the
			// codec decodes null into for the return type.
			Object result = unwrapArgument(response != null && response.getCode() == 0 ? response.getData().get("response:return") : null, methodInfo.getReturnType());

			if (Messenger.S_DEBUG) Log.d("Messenger", "onRequest: Result = " + result + " -> " + result);

			return result;
		} catch (Exception e) {
			if (Messenger.S_DEBUG && e instanceof MessengerException) {
				throw new RuntimeException(e);
			}
			e.printStackTrace();
		}
		// Reached only after an exception. It returns the codec's value for null, using the
		// fallback return type worked out above.
		return decodeValue(null, returnType);
	}
	
	private Object wrapResult(Object returnValue, Class returnType) {
		if (returnType.isInterface() && !DefaultMessengerCodec.isExcluded(returnType)) {
			checkInterfaceKeep(returnType, true);
			return new CallbackBinder(this, returnValue);
		}
		return encodeValue(returnValue);
	}
	
	private Object unwrapArgument(Object arg, Class paramType) {
		if (CallbackBinder.isCallbackBinder(arg)) {
			return CallbackProxy.create(this, (IBinder) arg, paramType);
		}
		return decodeValue(arg, paramType);
	}
	
	/**
	 * A cache hit skips reflection. If no method is found, nothing is cached, so the lookup runs
	 * again on the next request.
	 */
	private MessengerMethod findMethodInfo(Class<?> clazz, Request request) {
		if (request == null) return null;
		String cacheKey = buildCacheKey(clazz, request.getSignature());
		if (methodInfoCache.containsKey(cacheKey)) {
			return methodInfoCache.get(cacheKey);
		}
		String[] types = MessengerMethod.parseParameterNames(request.getSignature());
		Method method = ReflectUtils.findMethod(clazz, request.getMethodName(), ReflectUtils.toClasses(types));
		return getOrCreateMethodInfo(method, cacheKey);
	}
	
	/**
	 * Builds metadata through the factory on the first use of a key and then serves it from the
	 * cache.
	 */
	private MessengerMethod getOrCreateMethodInfo(Method method, String cacheKey) {
		if (method == null || cacheKey == null) return null;
		if (methodInfoCache.containsKey(cacheKey)) {
			return methodInfoCache.get(cacheKey);
		}
		MessengerMethod info = methodFactory.build(method);
		methodInfoCache.put(cacheKey, info);
		return info;
	}
	
	private String methodCacheKey(Method method) {
		if (method == null) return null;
		return buildCacheKey(method.getDeclaringClass(), MessengerMethod.buildSignature(method));
	}
	
	/**
	 * A null class gives the key "_" followed by the signature.
	 */
	private String buildCacheKey(Class<?> clazz, String signature) {
		return new StringBuilder()
			.append(clazz != null ? clazz.hashCode() : "")
			.append("_")
			.append(signature)
			.toString();
	}
	
	private Object encodeValue(Object arg) {
		Object result = codec.encode(arg);
		if (Messenger.S_DEBUG) Log.d("Messenger", "encode: " + arg + " -> " + result);
		return result;
	}
	
	private <T> T decodeValue(Object arg, Class<T> targetClass) {
		Object result = codec.decode(arg, targetClass);
		if (Messenger.S_DEBUG) Log.d("Messenger", "decode: " + arg + " -> " + result);
		return (T) result;
	}

}
