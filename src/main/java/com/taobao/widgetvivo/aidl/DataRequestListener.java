/*
 * Binder contract through which a remote service reports the outcome of a data request as a single
 * string. Stub is the receiving side: it registers itself under the descriptor, checks the
 * interface token on each call, reads the string and dispatches on the transaction code. Proxy is
 * the sending side: it writes the token and string into a Parcel, makes a blocking transact, and
 * rethrows any exception the receiver recorded in the reply. asInterface chooses between the two,
 * depending on whether the binder is local.
 */
package com.taobao.widgetvivo.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DataRequestListener extends IInterface {
    void dataRequestSuccess(String strJson) throws RemoteException;

    void dataRequestFailure(String error) throws RemoteException;

    abstract class Stub extends Binder implements DataRequestListener {
        /**
         * The descriptor must match the peer exactly, because enforceInterface rejects a parcel
         * whose token differs. Codes 1 and 2 must also agree on both sides.
         */
        private static final String DESCRIPTOR = "com.taobao.widgetvivo.server.IDataRequestListener";
        static final int TRANSACTION_dataRequestSuccess = 1;
        static final int TRANSACTION_dataRequestFailure = 2;

        /**
         * attachInterface makes queryLocalInterface return this object, so asInterface in the same
         * process skips parceling.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a local binder gives the Stub itself; any other binder is
         * wrapped in a Proxy.
         */
        public static DataRequestListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return (iInterface != null && iInterface instanceof DataRequestListener) ? (DataRequestListener) iInterface : new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without checking the token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_dataRequestSuccess:
                    data.enforceInterface(DESCRIPTOR);
                    this.dataRequestSuccess(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_dataRequestFailure:
                    data.enforceInterface(DESCRIPTOR);
                    this.dataRequestFailure(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class Proxy implements DataRequestListener {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public void dataRequestSuccess(String strJson) throws RemoteException {
                // Both parcels are recycled in finally even when transact throws. Flag 0 makes the
                // call synchronous, so readException can rethrow the receiver's failure here.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(strJson);
                    remote.transact(TRANSACTION_dataRequestSuccess, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void dataRequestFailure(String error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(error);
                    remote.transact(TRANSACTION_dataRequestFailure, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
