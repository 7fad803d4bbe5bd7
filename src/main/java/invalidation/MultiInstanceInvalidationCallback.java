/*
 * Binder interface through which the invalidation service tells a client which tables changed.
 * Stub receives transaction 1, reads the table names and queues the work on the client's executor.
 * Proxy sends the same call one way. asInterface uses the local object when the binder is in this
 * process and a Proxy otherwise.
 */
package invalidation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import kotlin.jvm.internal.Intrinsics;

public interface MultiInstanceInvalidationCallback extends IInterface {

    public abstract class Stub extends Binder implements MultiInstanceInvalidationCallback {
        public Stub() {
            attachInterface(this, "androidx.room.IMultiInstanceInvalidationCallback");
        }

        public static MultiInstanceInvalidationCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("androidx.room.IMultiInstanceInvalidationCallback");
            // queryLocalInterface yields the object only for a binder in the same process; in that
            // case calls skip parceling.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof MultiInstanceInvalidationCallback)) {
                return new Proxy(iBinder);
            }
            return (MultiInstanceInvalidationCallback) queryLocalInterface;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String[] tables;
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("androidx.room.IMultiInstanceInvalidationCallback");
            }
            if (code == 1598968902) {
                reply.writeString("androidx.room.IMultiInstanceInvalidationCallback");
                return true;
            } else if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            } else {
                tables = data.createStringArray();
                // Assumes this stub is an InvalidationClient.ClientCallback; other subclasses fail
                // with ClassCastException.
                InvalidationClient.ClientCallback callback = (InvalidationClient.ClientCallback) this;
                Intrinsics.checkNotNullParameter(tables, "tables");
                InvalidationClient client = callback.client;
                // TaskRunnable case 0 notifies the client's tracker observers on the executor
                // instead of the binder thread.
                client.executor.execute(new TaskRunnable(client, tables, 0));
                return true;
            }
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        public static final class Proxy implements MultiInstanceInvalidationCallback {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onInvalidated(String[] tables) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationCallback");
                    data.writeStringArray(tables);
                    // Sent with FLAG_ONEWAY and no reply parcel, so the sender does not wait for
                    // the client to handle the call.
                    this.remote.transact(1, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    void onInvalidated(String[] tables) throws RemoteException;
}
