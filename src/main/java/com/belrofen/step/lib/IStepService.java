/*
 * The AIDL-style contract for reading today's step count and step records across processes. Stub
 * is the service-side Binder: onTransact checks the interface token, calls the real method and
 * writes the reply. asInterface gives callers either the local Stub, when it is in the same
 * process, or a Proxy that packs each call into a Parcel and sends it to the remote binder. Both
 * sides must use the same descriptor and transaction codes in the same order.
 */
package com.belrofen.step.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of TodayStepService (the service runs in its own process).
 */
public interface IStepService extends IInterface {

    /** 今日步数 */
    int getCurrentStepCount() throws RemoteException;

    /** 今日步数记录，JSON 数组 */
    String getStepArray() throws RemoteException;

    abstract class Stub extends Binder implements IStepService {
        /**
         * Interface token checked on every call, so Stub and Proxy must agree on this string.
         */
        private static final String DESCRIPTOR = "com.belrofen.step.lib.IStepService";
        static final int TRANSACTION_getCurrentStepCount = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION; changing their order would make the
         * proxy call the wrong method on an older service.
         */
        static final int TRANSACTION_getStepArray = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface finds it in the
            // same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, otherwise a proxy.
         */
        public static IStepService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local hit means the call skips Binder marshalling entirely.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IStepService) {
                return (IStepService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's query for the interface name.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getCurrentStepCount:
                    // Rejects a call whose token does not match the descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    int count = getCurrentStepCount();
                    // The no-exception marker must come before the result, because the proxy reads
                    // it first with readException.
                    reply.writeNoException();
                    reply.writeInt(count);
                    return true;
                case TRANSACTION_getStepArray:
                    data.enforceInterface(DESCRIPTOR);
                    String array = getStepArray();
                    reply.writeNoException();
                    reply.writeString(array);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IStepService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getCurrentStepCount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getCurrentStepCount, data, reply, 0);
                    // Rethrows any exception written by the service side before the result is
                    // read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getStepArray() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getStepArray, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
