/*
 * Binder interface with a single call, init, written in the shape of aidl output. Stub is the
 * service-side Binder that dispatches incoming transactions to init. Proxy is the client-side
 * object that turns an init call into a transaction. asInterface picks between the two, and both
 * sides must use the same descriptor and transaction code.
 */
package cn.bmob.newim.core.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 服务接口（按aidl生成代码的形式手写）
 */
public interface IConnect extends IInterface {

    void init() throws RemoteException;

    abstract class Stub extends Binder implements IConnect {
        private static final String DESCRIPTOR = "cn.bmob.newim.core.aidl.IConnect";
        /**
         * Proxy sends this code and onTransact matches it, so the two must agree.
         */
        static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** 同一进程内返回服务端的Stub本身，跨进程返回代理 */
        public static IConnect asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IConnect) {
                return (IConnect) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_init) {
                // Checks the interface token that Proxy wrote and rejects parcels meant for
                // another interface.
                data.enforceInterface(DESCRIPTOR);
                init();
                reply.writeNoException();
                return true;
            }
            // Any other code, including system ones, goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IConnect {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void init() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make a blocking two-way call; readException then rethrows any
                    // exception the service wrote.
                    remote.transact(TRANSACTION_init, data, reply, 0);
                    reply.readException();
                } finally {
                    // Parcels come from a pool, so both are returned in finally, even when the
                    // call fails.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
