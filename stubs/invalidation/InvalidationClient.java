/*
 * Stand-in for Room's multi-instance invalidation client: registers with the invalidation
 * service under the database name, broadcasts the tables its own tracker reports changed, and
 * hands the tables other clients broadcast to its tracker on its executor.
 */
package invalidation;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.util.Set;
import java.util.concurrent.Executor;

public final class InvalidationClient {
    private final String name;
    public final Executor executor;
    public final TableInvalidationTracker invalidationTracker;
    public final ClientCallback callback = new ClientCallback(this);
    public final ClientObserver observer;
    public IMultiInstanceInvalidationService service;
    public int clientId;

    public InvalidationClient(String name, String[] tableNames, TableInvalidationTracker tracker, Executor executor) {
        this.name = name;
        this.invalidationTracker = tracker;
        this.executor = executor;
        this.observer = new ClientObserver(tableNames);
    }

    /** What the service connection does once bound: register, then watch the tracker. */
    public void connect(IBinder binder) {
        service = new IMultiInstanceInvalidationService.Stub.Proxy(binder);
        clientId = service.registerCallback(callback, name);
        invalidationTracker.addObserver(observer);
    }

    /** Stops watching and unregisters (transaction 2, which the service's Stub answers). */
    public void stop() {
        invalidationTracker.removeObserver(observer);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
            data.writeStrongBinder(callback);
            data.writeInt(clientId);
            service.asBinder().transact(2, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            Log.w("ROOM", "unregister", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public static final class ClientCallback extends MultiInstanceInvalidationCallback.Stub {
        public final InvalidationClient client;

        ClientCallback(InvalidationClient client) {
            this.client = client;
        }

        // Delivered as transaction 1, so a local call takes the same path as a remote one.
        @Override
        public void onInvalidated(String[] tables) throws RemoteException {
            new Proxy(this).onInvalidated(tables);
        }
    }

    /** Watches the client's own tracker and broadcasts its changes to the other clients. */
    public final class ClientObserver extends TableInvalidationTracker.Observer {
        ClientObserver(String[] tables) {
            super(tables);
        }

        @Override
        public void onInvalidated(Set<String> tables) {
            try {
                service.broadcastInvalidation(clientId, tables.toArray(new String[0]));
            } catch (RemoteException e) {
                Log.w("ROOM", "broadcast", e);
            }
        }
    }
}
