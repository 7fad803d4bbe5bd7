/*
 * Defines the Binder interface through which Room's multi-instance invalidation registers
 * callbacks and broadcasts invalidated table names. Stub decodes incoming transactions and
 * forwards them to the InvalidationBinder that it assumes itself to be. Proxy encodes the same
 * calls for a remote binder. Transaction 1 registers a callback and returns a client id, 2
 * unregisters one, and 3 broadcasts one way. Both sides must use the same descriptor string for
 * enforceInterface to accept a call.
 */
package invalidation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.room.MultiInstanceInvalidationService;

import kotlin.jvm.internal.Intrinsics;

public interface IMultiInstanceInvalidationService extends IInterface {

    public abstract class Stub extends Binder implements IMultiInstanceInvalidationService {
        public static final int TRANSACTION_ID = 0;

        public Stub() {
            attachInterface(this, "androidx.room.IMultiInstanceInvalidationService");
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the user call range, 1 to 16777215, must carry the interface token.
            // The interface query that follows is outside this range and is answered with the
            // descriptor.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
            }
            if (code != 1598968902) {
                if (code == 1) {
                    // asInterface returns null for a null binder, and that null is passed to
                    // registerCallback unchanged.
                    MultiInstanceInvalidationCallback callback = MultiInstanceInvalidationCallback.Stub.asInterface(data.readStrongBinder());
                    String name = data.readString();
                    // The cast assumes this stub is an InvalidationBinder; any other subclass
                    // fails with ClassCastException.
                    int clientId = ((MultiInstanceInvalidationService.InvalidationBinder) this).registerCallback(callback, name);
                    reply.writeNoException();
                    reply.writeInt(clientId);
                    return true;
                } else if (code == 2) {
                    MultiInstanceInvalidationCallback callback = MultiInstanceInvalidationCallback.Stub.asInterface(data.readStrongBinder());
                    int clientId = data.readInt();
                    MultiInstanceInvalidationService.InvalidationBinder binder = (MultiInstanceInvalidationService.InvalidationBinder) this;
                    // A null callback throws here, before anything is removed.
                    Intrinsics.checkNotNullParameter(callback, "callback");
                    MultiInstanceInvalidationService service = binder.service;
                    // Both removals happen while holding service.callbackList's monitor. Other code
                    // that synchronizes on the same object sees both changes or neither.
                    synchronized (service.callbackList) {
                        service.callbackList.unregister(callback);
                        // clientNames is keyed by the boxed client id.
                        service.clientNames.remove(Integer.valueOf(clientId));
                    }
                    reply.writeNoException();
                    return true;
                } else if (code == 3) {
                    int clientId = data.readInt();
                    String[] tables = data.createStringArray();
                    ((MultiInstanceInvalidationService.InvalidationBinder) this).broadcastInvalidation(clientId, tables);
                    return true;
                } else {
                    // Other codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString("androidx.room.IMultiInstanceInvalidationService");
                return true;
            }
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        public static final class Proxy implements IMultiInstanceInvalidationService {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void broadcastInvalidation(int clientId, String[] tables) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    data.writeInt(clientId);
                    data.writeStringArray(tables);
                    // Flag 1 is IBinder.FLAG_ONEWAY, so transact returns without waiting and no
                    // reply parcel is needed.
                    this.remote.transact(3, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final int registerCallback(MultiInstanceInvalidationCallback callback, String name) {
                try {
                    // The finally block recycles both parcels whether transact succeeds or throws.
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                        data.writeStrongInterface(callback);
                        data.writeString(name);
                        this.remote.transact(1, data, reply, 0);
                        // readException() rethrows any exception the remote side wrote, before the
                        // client id is read.
                        reply.readException();
                        return reply.readInt();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable thrown) {
                    // Any failure, including RemoteException, escapes unchecked, because
                    // registerCallback declares no exceptions.
                    throw sneakyThrow(thrown);
                }
            }

            // Rethrows a checked exception without declaring it.
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }

    void broadcastInvalidation(int clientId, String[] tables) throws RemoteException;

    int registerCallback(MultiInstanceInvalidationCallback callback, String name);
}
