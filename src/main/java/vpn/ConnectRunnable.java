/*
 * Builds the API from the shared ApiProvider factory, then sends the server id, two fixed strings
 * and whether the resolved server is automatic. A LogConnectCallback on the service receives the
 * result.
 */
package vpn;

import app.api.ApiProvider;
import app.api.ProxyApi;

import app.codec.StringDecoder;

import com.unblock.proxy.turbo.vpn.master.data.models.Server;
import com.unblock.proxy.turbo.vpn.master.services.VPNService;
import com.unblock.proxy.turbo.vpn.master.services.VPNService.LogConnectCallback;

import kotlin.jvm.internal.Intrinsics;

/**
 * Reports a connect attempt for the given server id. Nothing is sent unless the API factory
 * reports a debug build.
 */
public final class ConnectRunnable implements Runnable {
    public final VPNService service;
    public final int serverId;

    @Override
    public final void run() {
        VPNService service = this.service;
        int serverId = this.serverId;
        int status = VPNService.status;
        Intrinsics.checkNotNullParameter(service, StringDecoder.decodeString(-172700501673187L));
        ApiProvider.ApiFactory factory = ApiProvider.factory;
        if (factory.isDebugBuild()) {
            ProxyApi api = factory.createApi(service);
            String firstValue = StringDecoder.decodeString(-172730566444259L);
            String secondValue = StringDecoder.decodeString(-172756336248035L);
            // resolvedServer must be set before this runs; if it is null, the call throws before
            // any request is made.
            Server server = service.resolvedServer;
            if (server == null) {
                Intrinsics.throwUninitializedPropertyAccessException(StringDecoder.decodeString(-173056983958755L));
                throw null;
            }
            api.logConnect(serverId, firstValue, secondValue, server.isAuto()).enqueue(new LogConnectCallback(service));
        }
    }

    /**
     * Only stores the service and id; nothing happens until run() is called, on whichever thread
     * executes it.
     */
    public ConnectRunnable(VPNService service, int serverId) {
        this.service = service;
        this.serverId = serverId;
    }
}
