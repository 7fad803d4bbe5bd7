/*
 * Stand-in for Room's multi-instance invalidation service: clients of one database register a
 * callback under the database name and get an id; a client's broadcast of changed tables reaches
 * every other client registered under the same name. Its binder answers the app's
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

/**
 * Keeps callbacks in a plain RemoteCallbackList, so a client whose process dies keeps its entry in
 * clientNames, unlike Room, whose list drops that name once the callback dies.
 */
public class MultiInstanceInvalidationService extends Service {
    private int maxClientId;
    // client id -> database name
    public final HashMap<Integer, String> clientNames = new HashMap<>();
    // the callbacks, each registered with its client id as cookie
    public final RemoteCallbackList<MultiInstanceInvalidationCallback> callbackList = new RemoteCallbackList<>();
    private final InvalidationBinder binder = new InvalidationBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static final class InvalidationBinder extends IMultiInstanceInvalidationService.Stub {
        public final MultiInstanceInvalidationService service;

        InvalidationBinder(MultiInstanceInvalidationService service) {
            this.service = service;
        }

        @Override
        public int registerCallback(MultiInstanceInvalidationCallback callback, String name) {
            if (name == null) {
                return 0;
            }
            synchronized (service.callbackList) {
                int clientId = ++service.maxClientId;
                if (!service.callbackList.register(callback, clientId)) {
                    // A failed registration keeps the id it took from maxClientId, unlike Room,
                    // which takes it back before returning 0.
                    return 0;
                }
                service.clientNames.put(clientId, name);
                return clientId;
            }
        }

        @Override
        public void broadcastInvalidation(int clientId, String[] tables) {
            synchronized (service.callbackList) {
                String name = service.clientNames.get(clientId);
                if (name == null) {
                    Log.w("ROOM", "unregistered client " + clientId);
                    return;
                }
                int count = service.callbackList.beginBroadcast();
                try {
                    for (int i = 0; i < count; i++) {
                        int targetId = (Integer) service.callbackList.getBroadcastCookie(i);
                        if (targetId != clientId && name.equals(service.clientNames.get(targetId))) {
                            try {
                                service.callbackList.getBroadcastItem(i).onInvalidated(tables);
                            } catch (RemoteException e) {
                                Log.w("ROOM", "client " + targetId, e);
                            }
                        }
                    }
                } finally {
                    service.callbackList.finishBroadcast();
                }
            }
        }
    }
}
