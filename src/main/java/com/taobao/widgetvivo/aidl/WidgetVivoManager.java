/*
 * Binder contract for the remote widget service, with calls to register and unregister a result
 * listener, submit a request, refresh and release. It follows the same pattern as
 * DataRequestListener: Stub.onTransact checks the interface token, decodes the arguments and calls
 * the matching method, while Proxy encodes each call into a Parcel and transacts synchronously.
 * Listener arguments travel as strong binders and are rebuilt on the receiving side with
 * DataRequestListener.Stub.asInterface, so callbacks can reach back across processes. The
 * transaction codes are fixed numbers that the service must share, and they do not follow the
 * order in which the methods are declared.
 */
package com.taobao.widgetvivo.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface WidgetVivoManager extends IInterface {
    void registerListener(DataRequestListener listener) throws RemoteException;

    void unregisterListener(DataRequestListener listener) throws RemoteException;

    void submitRequest() throws RemoteException;

    void refresh() throws RemoteException;

    void release() throws RemoteException;

    abstract class Stub extends Binder implements WidgetVivoManager {
        private static final String DESCRIPTOR = "com.taobao.widgetvivo.server.IWidgetVivoManager";
        static final int TRANSACTION_registerListener = 1;
        static final int TRANSACTION_unregisterListener = 2;
        /**
         * submitRequest is 5 although it is declared before refresh (3) and release (4). The
         * switch matches by value, so these numbers, not declaration order, must stay in step with
         * the peer.
         */
        static final int TRANSACTION_submitRequest = 5;
        static final int TRANSACTION_refresh = 3;
        static final int TRANSACTION_release = 4;


        /**
         * A null binder gives null; a binder whose local interface is a WidgetVivoManager gives
         * that object; anything else is wrapped in a Proxy.
         */
        public static WidgetVivoManager asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return (iInterface != null && iInterface instanceof WidgetVivoManager) ? (WidgetVivoManager) iInterface : new Proxy(iBinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerListener:
                    data.enforceInterface(DESCRIPTOR);
                    // The listener comes back as a Proxy when it was sent from another process. A
                    // null binder written by the sender becomes a null listener.
                    DataRequestListener registered = DataRequestListener.Stub.asInterface(data.readStrongBinder());
                    this.registerListener(registered);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterListener:
                    data.enforceInterface(DESCRIPTOR);
                    DataRequestListener unregistered = DataRequestListener.Stub.asInterface(data.readStrongBinder());
                    this.unregisterListener(unregistered);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_refresh:
                    data.enforceInterface(DESCRIPTOR);
                    this.refresh();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_release:
                    data.enforceInterface(DESCRIPTOR);
                    this.release();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_submitRequest:
                    data.enforceInterface(DESCRIPTOR);
                    this.submitRequest();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class Proxy implements WidgetVivoManager {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public void registerListener(DataRequestListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder rather than being rejected on this
                    // side.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_registerListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterListener(DataRequestListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void refresh() throws RemoteException {
                // The no-argument calls write only the interface token before transacting.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_refresh, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void release() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_release, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void submitRequest() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_submitRequest, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, which is what writeStrongBinder sends when
                // this proxy is passed on.
                return remote;
            }
        }
    }
}
