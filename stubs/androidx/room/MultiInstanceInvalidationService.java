/*
 * Stand-in for Room's multi-instance invalidation service: clients of one database register a
 * callback under the database name and get an id; a client's broadcast of changed tables reaches
 * every other client registered under the same name. Its binder `a` answers the first commit's
 * invalidation.IMultiInstanceInvalidationService transactions.
 */
package androidx.room;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;

import invalidation.IMultiInstanceInvalidationService;
import invalidation.MultiInstanceInvalidationCallback;

public class MultiInstanceInvalidationService extends Service {
    private int maxClientId;
    // client id -> database name
    public final HashMap<Integer, String> q = new HashMap<>();
    // the callbacks, each registered with its client id as cookie
    public final RemoteCallbackList<MultiInstanceInvalidationCallback> r = new RemoteCallbackList<>();
    private final a binder = new a(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static final class a extends IMultiInstanceInvalidationService.Stub {
        public final MultiInstanceInvalidationService this$0;

        a(MultiInstanceInvalidationService service) {
            this.this$0 = service;
        }

        @Override
        public int registerCallback(MultiInstanceInvalidationCallback callback, String name) {
            if (name == null) {
                return 0;
            }
            MultiInstanceInvalidationService service = this$0;
            synchronized (service.r) {
                int clientId = ++service.maxClientId;
                if (!service.r.register(callback, clientId)) {
                    return 0;
                }
                service.q.put(clientId, name);
                return clientId;
            }
        }

        @Override
        public void broadcastInvalidation(int clientId, String[] tables) {
            MultiInstanceInvalidationService service = this$0;
            synchronized (service.r) {
                String name = service.q.get(clientId);
                if (name == null) {
                    Log.w("ROOM", "unregistered client " + clientId);
                    return;
                }
                int count = service.r.beginBroadcast();
                try {
                    for (int i = 0; i < count; i++) {
                        int targetId = (Integer) service.r.getBroadcastCookie(i);
                        if (targetId != clientId && name.equals(service.q.get(targetId))) {
                            try {
                                service.r.getBroadcastItem(i).onInvalidated(tables);
                            } catch (RemoteException e) {
                                Log.w("ROOM", "client " + targetId, e);
                            }
                        }
                    }
                } finally {
                    service.r.finishBroadcast();
                }
            }
        }
    }
}
