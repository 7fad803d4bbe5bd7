/*
 * Runs one of nine unrelated deferred tasks, selected by caseId. Each task reads two untyped
 * arguments and casts them to what it needs. The tasks forward remote table invalidations to local
 * observers, report a query, cancel or adopt futures, publish a deferred instance, run a runnable
 * under a thread priority and policy, capture a runnable's exception, process an intent, and
 * update the main screen for a connection status message. Cases that touch shared state lock the
 * same object as its owner. The last case needs the fragment to still be added.
 */
package invalidation;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.ListenableWorker;
import workexec.ConstraintTrackingWorker;

import app.codec.StringDecoder;

import com.unblock.proxy.turbo.vpn.master.R;
import com.unblock.proxy.turbo.vpn.master.data.models.Server;
import com.unblock.proxy.turbo.vpn.master.services.VPNService;

import com.google.common.util.concurrent.ListenableFuture;

import connection.ConnectionStatus;
import connection.ConnectionStatusHolder;

import dialogs.UpdatePromptListener;

import app.fragments.MainFragment;

import futures.BaseFuture;
import futures.SettableResult;

import inject.Deferreds;
import inject.InstanceProvider;

import intents.IntentProcessor;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Future;

import registry.DeferredProvider;
import registry.EmptyProvider;

import kotlin.jvm.internal.Intrinsics;

import threads.PriorityThreadFactory;
import threads.ScheduledTask;

import updates.HandlerRunnable;

import workexec.WorkRunner;

import workutil.FutureResults;

public final class TaskRunnable implements Runnable {
    /**
     * Values 0 to 7 select their own branch; any other value takes the connection-status branch.
     */
    public final int caseId;
    public final Object firstArg;
    public final Object secondArg;

    @Override
    public final void run() {
        switch (this.caseId) {
            case 0: {
                InvalidationClient client = (InvalidationClient) this.firstArg;
                String[] tables = (String[]) this.secondArg;
                Intrinsics.checkNotNullParameter(client, "this$0");
                Intrinsics.checkNotNullParameter(tables, "$tables");
                TableInvalidationTracker tracker = client.invalidationTracker;
                // Observers receive a copy of the array, not the caller's array itself.
                String[] copyOf = Arrays.copyOf(tables, tables.length);
                Objects.requireNonNull(tracker);
                Intrinsics.checkNotNullParameter(copyOf, "tables");
                // Iteration runs under the observerMap monitor, so code that changes the map under
                // the same monitor cannot interleave with it.
                synchronized (tracker.observerMap) {
                    Iterator<Map.Entry<TableInvalidationTracker.Observer, TableInvalidationTracker.ObserverWrapper>> it = tracker.observerMap.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            // This return is the loop's only exit, so case 0 never falls into case
                            // 1.
                            return;
                        }
                        Map.Entry entry = it.next();
                        Intrinsics.checkNotNullExpressionValue(entry, "(observer, wrapper)");
                        TableInvalidationTracker.Observer observer = (TableInvalidationTracker.Observer) entry.getKey();
                        TableInvalidationTracker.ObserverWrapper wrapper = (TableInvalidationTracker.ObserverWrapper) entry.getValue();
                        Objects.requireNonNull(observer);
                        // the client's own observer is not notified
                        if (!(observer instanceof InvalidationClient.ClientObserver)) {
                            wrapper.notifyByTableNames(copyOf);
                        }
                    }
                }
            }
            case 1: {
                QueryInterceptingDatabase database = (QueryInterceptingDatabase) this.firstArg;
                String sql = (String) this.secondArg;
                Intrinsics.checkNotNullParameter(database, "this$0");
                Intrinsics.checkNotNullParameter(sql, "$sql");
                // Only the callback is invoked; the SQL string is checked for null but not passed
                // along.
                database.queryCallback.onQuery();
                return;
            }
            case 2: {
                WorkRunner runner = (WorkRunner) this.firstArg;
                Future innerFuture = (ListenableFuture) this.secondArg;
                // Only a cancellation of the outer result reaches the inner future; a normal
                // result or a failure leaves it alone.
                if (runner.resultFuture.value instanceof BaseFuture.Cancellation) {
                    // Passing true lets cancel interrupt a thread that is running the inner work.
                    innerFuture.cancel(true);
                }
                return;
            }
            case 3: {
                ConstraintTrackingWorker worker = (ConstraintTrackingWorker) this.firstArg;
                ListenableFuture innerFuture = (ListenableFuture) this.secondArg;
                Intrinsics.checkNotNullParameter(worker, "this$0");
                Intrinsics.checkNotNullParameter(innerFuture, "$innerFuture");
                // The check of worker.areConstraintsUnmet and the choice between retry and adopting
                // innerFuture happen under one lock.
                synchronized (worker.lock) {
                    if (worker.areConstraintsUnmet) {
                        SettableResult<ListenableWorker.Result> future = worker.future;
                        Intrinsics.checkNotNullExpressionValue(future, "future");
                        // With unmet constraints the work is marked for retry, and innerFuture's
                        // result is never used.
                        FutureResults.setRetry(future);
                    } else {
                        // Otherwise the worker's future takes on innerFuture's eventual result.
                        worker.future.setFuture(innerFuture);
                    }
                }
                return;
            }
            case 4: {
                DeferredProvider deferred = (DeferredProvider) this.firstArg;
                InstanceProvider provider = (InstanceProvider) this.secondArg;
                // Any delegate other than EmptyProvider.INSTANCE means an instance was already
                // provided, so a second call throws.
                if (deferred.delegate == EmptyProvider.INSTANCE) {
                    Deferreds.Handler handler;
                    // The handler is read and cleared and the delegate is set in one block locked
                    // on the provider. The handler is then called after the lock is released.
                    synchronized (deferred) {
                        handler = deferred.handler;
                        deferred.handler = null;
                        deferred.delegate = provider;
                    }
                    handler.handle(provider);
                    return;
                }
                throw new IllegalStateException("provide() can be called only once.");
            }
            case 5: {
                PriorityThreadFactory factory = (PriorityThreadFactory) this.firstArg;
                Runnable runnable = (Runnable) this.secondArg;
                // Both settings apply to whichever thread runs this task, before the wrapped
                // runnable starts. A null policy leaves the thread's current StrictMode policy in
                // place.
                android.os.Process.setThreadPriority(factory.priority);
                StrictMode.ThreadPolicy threadPolicy = factory.threadPolicy;
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                runnable.run();
                return;
            }
            case 6: {
                Runnable runnable = (Runnable) this.firstArg;
                ScheduledTask.Completer completer = (ScheduledTask.Completer) this.secondArg;
                try {
                    // An Exception is passed to the completer, while an Error is not caught and
                    // still propagates.
                    runnable.run();
                    return;
                } catch (Exception e) {
                    ((ScheduledTask.TaskCompleter) completer).setException(e);
                    return;
                }
            }
            case 7:
                ((IntentProcessor) this.firstArg).process((Intent) this.secondArg);
                return;
            default: {
                String message = (String) this.firstArg;
                MainFragment mainFragment = (MainFragment) this.secondArg;
                Intrinsics.checkNotNullParameter(mainFragment, StringDecoder.decodeString(-164226531198179L));
                // Posted while added, it may run after the fragment is detached; every case below
                // needs its context.
                if (!mainFragment.isAdded()) {
                    return;
                }
                // One particular message resets the UI regardless of the current connection
                // status.
                if (Intrinsics.areEqual(message, StringDecoder.decodeString(-163431962248419L))) {
                    mainFragment.resetConnectionUi();
                    return;
                }
                // For any other message, the action depends on the shared
                // ConnectionStatusHolder.currentStatus, not on the message; a null status does
                // nothing.
                ConnectionStatus connectionStatus = ConnectionStatusHolder.currentStatus;
                if (connectionStatus != null) {
                    // The case numbers below are the enum ordinal plus one.
                    switch (connectionStatus.ordinal() + 1) {
                        // Ordinal 0 shows the connected state: the new IP text, the state label,
                        // the button image and the label color.
                        case 1:
                            if (mainFragment.isAdded()) {
                                mainFragment.connectingAnimator.end();
                                mainFragment.getBinding().newIpText.setVisibility(View.VISIBLE);
                                TextView ipText = mainFragment.getBinding().newIpText;
                                Object[] formatArgs = new Object[1];
                                VPNService service = mainFragment.vpnService;
                                Server server;
                                // The IP comes from the service's serverToConnect; with no service
                                // or no server, the format argument is null.
                                formatArgs[0] = (service == null || (server = service.serverToConnect) == null) ? null : server.getIp();
                                ipText.setText(mainFragment.getString(R.string.new_ip, formatArgs));
                                mainFragment.getBinding().connectingAnimationView.setVisibility(View.GONE);
                                mainFragment.getBinding().vpnState.setText(StringDecoder.decodeString(-165648165373155L));
                                mainFragment.getBinding().connectBtn.setImageResource(R.drawable.ic_connected_btn);
                                mainFragment.getBinding().vpnState.setTextColor(mainFragment.requireContext().getColor(R.color.connected_color));
                                int timerRunning = MainFragment.timerRunning;
                                // A timer thread is started only while MainFragment.timerRunning
                                // is 0, and it is given a handler bound to the main looper.
                                if (timerRunning == 0) {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    new Thread(new HandlerRunnable(handler, 10)).start();
                                }
                                return;
                            }
                            return;
                        case 2:
                        // Statuses with ordinals 1 and 2 only reset the UI.
                        case 3:
                            mainFragment.resetConnectionUi();
                            return;
                        case 4:
                            // Ordinal 3 shows a short toast before resetting.
                            Toast.makeText(mainFragment.requireContext(), R.string.wrong_credentials, Toast.LENGTH_SHORT).show();
                            mainFragment.resetConnectionUi();
                            return;
                        case 5:
                            // Ordinal 4 resets the UI, then shows a dialog that is not cancelable
                            // by back or an outside touch. The dialog has an OK button handled by
                            // UpdatePromptListener, and a null negative label.
                            mainFragment.resetConnectionUi();
                            Context context = mainFragment.requireContext();
                            StringDecoder.decodeString(-163474911921379L);
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                            builder.setTitle(R.string.disconnect_alert_title);
                            builder.setMessage(R.string.certificate_outdated_update_prompt);
                            builder.setCancelable(false);
                            builder.setPositiveButton(android.R.string.ok, new UpdatePromptListener(context));
                            builder.setNegativeButton(null, null);
                            builder.show();
                            return;
                        // Status ordinals 5 and higher do nothing.
                        default:
                            return;
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Callers must pass arguments of the types the chosen case casts to; a mismatch only fails
     * when run() executes.
     */
    public TaskRunnable(Object firstArg, Object secondArg, int caseId) {
        this.caseId = caseId;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }
}
