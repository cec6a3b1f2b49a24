/*
 * Robolectric tests of a messenger channel across what looks like a process boundary. Before each
 * test ReMessenger serves a CalcImpl. The channel binder that RePlugin holds under
 * ReMessenger.CHANNEL_NAME is wrapped in RemoteView, so every call is marshalled through transact.
 * One test calls through a client proxy built by MessengerBuilder. The other sends raw Requests
 * and checks the result code for an unknown service, an unknown method and a method that throws.
 */
package com.qihoo.messenger;

import static org.junit.Assert.assertEquals;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.qihoo.messenger.annotation.Keep;
import com.qihoo.messenger.internal.call.Request;
import com.qihoo.messenger.replugin.ReMessenger;
import com.qihoo360.replugin.RePlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessengerChannelTest {

    @Keep
    public interface Calc {
        int add(int a, int b);

        void fail(String why);
    }

    static class CalcImpl implements Calc {
        @Override
        public int add(int a, int b) {
            return a + b;
        }

        @Override
        public void fail(String why) {
            // Throws so that a call to fail ends in an exception on the serving side.
            throw new IllegalStateException(why);
        }
    }

    /** The channel as a plug-in in another process sees it: no local interface, calls go through parcels. */
    public static class RemoteView extends Binder {
        private final IBinder target;

        public RemoteView(IBinder target) {
            this.target = target;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // Returning null keeps asInterface from handing back a local object, so calls take the
            // parcel path.
            return null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The same code, parcels and flags go on to the real channel binder.
            return target.transact(code, data, reply, flags);
        }
    }

    private IBinder remoteChannel() {
        // A new wrapper is made per call around the binder registered by serve in setup.
        return new RemoteView(RePlugin.getGlobalBinder(ReMessenger.CHANNEL_NAME));
    }

    @Before
    public void serve() {
        new ReMessenger().asServer().serve(new CalcImpl());
    }

    @Test
    public void clientCallReturnsTheServedObjectsValue() {
        Calc calc = MessengerBuilder.create().registry(new ChannelRegistry() {
            @Override
            public boolean set(IBinder binder) {
                // This registry stores nothing; get always returns a fresh remote view of the
                // channel.
                return false;
            }

            @Override
            public IBinder get() {
                return remoteChannel();
            }
        }).asClient().of(Calc.class);

        // The call 2 + 3 travels as a Request through the wrapper to CalcImpl, and 5 comes back.
        assertEquals(5, calc.add(2, 3));
    }

    @Test
    public void failedCallsAnswerWithTheirCodes() throws Exception {
        Channel channel = Channel.ChannelStub.asInterface(remoteChannel());

        // Code 1 for a channel name that no service serves; signatures read return type, name and
        // parameter types.
        assertEquals(1, channel.call(Request.builder().channelName("no.such.Service").methodName("add")
                .signature("int/add/[int,int]").args(new Object[] {1, 2}).build()).getCode());
        // Code 2 when the service exists but has no method sub.
        assertEquals(2, channel.call(Request.builder().channelName(Calc.class.getName()).methodName("sub")
                .signature("int/sub/[int,int]").args(new Object[] {1, 2}).build()).getCode());
        // Code 3 when the served method throws.
        assertEquals(3, channel.call(Request.builder().channelName(Calc.class.getName()).methodName("fail")
                .signature("void/fail/[java.lang.String]").args(new Object[] {"boom"}).build()).getCode());
    }
}
