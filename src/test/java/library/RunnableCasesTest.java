/*
 * Drives app classes whose work runs later through an executor, mostly by passing posted::add as
 * that executor, so each test can assert once before the queued work runs and again after
 * runPosted drains it. The cases cover cross-client table invalidation through the Room service,
 * intercepted SQLite statements, a delegating scheduled executor, Retrofit delivery around a
 * cancel, a provide-once provider, a thread factory, intent queueing, work cancellation and retry,
 * and metric dispatch.
 */
package library;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CancellationSignal;
import android.os.IBinder;
import android.os.Process;
import android.os.StrictMode;

import androidx.room.MultiInstanceInvalidationService;

import androidx.work.ListenableWorker.Result;

import com.google.firebase.perf.session.gauges.GaugeManager;

import futures.SettableResult;
import http.CallAdapterFactory;
import intents.IntentProcessor;
import invalidation.*;
import perfmetrics.*;
import registry.DeferredProvider;
import sqlite.SqlQuery;
import threads.*;
import transport.MetricTransport;
import workexec.*;

import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import retrofit2.*;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;

// each case of ActionRunnable, CallbackRunnable and TaskRunnable, through the class making it
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RunnableCasesTest {
    final List<Runnable> posted = new ArrayList<>();

    /**
     * Runs tasks first-in first-out, including any a task posts while running, until none are
     * left; a task that always reposts would loop forever here.
     */
    void runPosted() {
        while (!posted.isEmpty()) posted.remove(0).run();
    }

    /**
     * Each client gets its own tracker whose one observer, for the table "Server", appends what it
     * is told to seen; the client delivers on posted, so nothing reaches the observer before a
     * drain.
     */
    InvalidationClient client(List<String> seen, IBinder binder) {
        TableInvalidationTracker tracker = new TableInvalidationTracker();
        tracker.addObserver(new TableInvalidationTracker.Observer("Server") {
            @Override
            public void onInvalidated(Set<String> tables) {
                seen.addAll(tables);
            }
        });
        InvalidationClient client = new InvalidationClient("db", new String[] {"Server"}, tracker, posted::add);
        client.connect(binder);
        return client;
    }

    void changed(InvalidationClient client, String... tables) {
        client.invalidationTracker.tablesChanged(tables);
        // a client echoing what it was told would never let this queue empty
        for (int i = 0; i < 10 && !posted.isEmpty(); i++) posted.remove(0).run();
        // Fails, rather than hangs, when ten runs still leave work queued.
        assertTrue(posted.isEmpty());
    }

    // TaskRunnable case 0
    @Test
    public void broadcastReachesTheOtherClientsOnlyUntilUnregistered() {
        MultiInstanceInvalidationService service = new MultiInstanceInvalidationService();
        IBinder binder = service.onBind(new Intent());
        List<String> seenA = new ArrayList<>();
        List<String> seenB = new ArrayList<>();
        InvalidationClient a = client(seenA, binder);
        InvalidationClient b = client(seenB, binder);
        // The service numbers clients with ++maxClientId starting from 0, so A gets 1 and B gets
        // 2.
        assertNotEquals(a.clientId, b.clientId);
        assertEquals("db", service.clientNames.get(b.clientId));

        // a change in A: A's observer hears it once (not again from the service), B's too
        changed(a, "server", "other");
        assertEquals(List.of("Server"), seenA);
        assertEquals(List.of("Server"), seenB);

        // Stopping B must unregister it from the service: one callback is left and B's id no
        // longer maps to a name, so the next broadcast skips it.
        b.stop();
        assertEquals(1, service.callbackList.getRegisteredCallbackCount());
        assertNull(service.clientNames.get(b.clientId));
        changed(a, "Server");
        assertEquals(1, seenB.size());
        assertEquals(2, seenA.size());
    }

    static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void queryCallbackIsToldOnItsExecutor() {
        AtomicInteger told = new AtomicInteger();
        // SQLiteDatabase.create(null) gives an in-memory database; the callback counts statements
        // and is run on posted.
        QueryInterceptingDatabase db = new QueryInterceptingDatabase(SQLiteDatabase.create(null), told::incrementAndGet, posted::add);
        db.execSQL("CREATE TABLE t (a TEXT)");
        db.execSQL("INSERT INTO t VALUES ('x')");
        assertEquals(1, count(db.query(new SqlQuery("SELECT * FROM t WHERE a = ?", "x"))));
        assertEquals(0, count(db.query(new SqlQuery("SELECT * FROM t WHERE a = ?", "y"), new CancellationSignal())));
        assertEquals(0, told.get());
        runPosted();
        // Four calls were made, the CREATE, the INSERT and both queries, and each is reported
        // once, only after the queue is drained.
        assertEquals(4, told.get());
    }

    @Test
    public void delegatingExecutorRunsOnTheDelegateAndFailsOnAnException() throws Exception {
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        CountDownLatch runs = new CountDownLatch(2);
        Set<Runnable> delegated = ConcurrentHashMap.newKeySet();
        // The delegate records each runnable it is given and runs it at once on the scheduler's
        // thread, so a non-empty set shows the scheduled work went through it.
        DelegatingExecutor executor = new DelegatingExecutor(r -> { delegated.add(r); r.run(); }, scheduler);
        ScheduledTask ok = executor.scheduleAtFixedRate(runs::countDown, 0, 5, TimeUnit.MILLISECONDS);
        // A latch of two needs at least two runs, which shows the 5 ms fixed rate repeats.
        assertTrue(runs.await(5, TimeUnit.SECONDS));
        assertFalse(ok.isDone() || delegated.isEmpty());
        ScheduledTask bad = executor.scheduleAtFixedRate(() -> { throw new IllegalStateException("boom"); }, 0, 5, TimeUnit.MILLISECONDS);
        try {
            // The exception ends the periodic task, and get reports it as the cause of an
            // ExecutionException; the timeout keeps a hung task from stalling the test.
            bad.get(5, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException e) {
            assertEquals("boom", e.getCause().getMessage());
        }
        // Stops the ok task, which would otherwise keep repeating on the scheduler's thread.
        scheduler.shutdownNow();
    }

    interface Api {
        @GET("/")
        Call<String> get();
    }

    @Test
    public void executorCallReportsACancelAsFailure() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("one"));
        server.enqueue(new MockResponse().setBody("two"));
        // Callbacks are handed over from OkHttp's own threads, so a blocking queue collects them
        // and the test waits for each with poll.
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        Api api = new Retrofit.Builder().baseUrl(server.url("/")).addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(new CallAdapterFactory(queue::add)).build().create(Api.class);
        List<String> got = new ArrayList<>();
        Callback<String> callback = new Callback<String>() {
            public void onResponse(Call<String> call, Response<String> response) { got.add(response.body()); }
            public void onFailure(Call<String> call, Throwable t) { got.add(t.getMessage()); }
        };
        api.get().enqueue(callback);
        queue.poll(5, TimeUnit.SECONDS).run();
        Call<String> call = api.get();
        call.enqueue(callback);
        Runnable delivery = queue.poll(5, TimeUnit.SECONDS);
        // The response is already in but its delivery has not run; cancelling now makes that
        // delivery report a failure with the message "Canceled" instead of the body "two".
        call.cancel();
        delivery.run();
        assertEquals(List.of("one", "Canceled"), got);
        server.shutdown();
    }

    @Test
    public void deferredProviderIsProvidedOnce() {
        List<Object> handled = new ArrayList<>();
        DeferredProvider<String> deferred = new DeferredProvider<>(p -> handled.add(p.get()));
        deferred.provide(() -> "first");
        // A second provide throws and never reaches the handler, which ran once, with "first".
        assertThrows(IllegalStateException.class, () -> deferred.provide(() -> "second"));
        assertEquals(List.of("first"), handled);
        assertEquals("first", deferred.get());
    }

    @Test
    public void threadFactoryAppliesPriorityAndPolicy() throws Exception {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().penaltyLog().build();
        // Written on the new thread and read after join, which makes those writes visible here; if
        // join timed out the slots stay null and the assertion fails.
        Object[] seen = new Object[2];
        Thread thread = new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND, policy).newThread(() -> {
            seen[0] = Process.getThreadPriority(Process.myTid());
            seen[1] = StrictMode.getThreadPolicy().toString();
        });
        thread.start();
        thread.join(5000);
        assertArrayEquals(new Object[] {Process.THREAD_PRIORITY_BACKGROUND, policy.toString()}, seen);
    }

    @Test
    public void intentProcessorProcessesQueuedIntentsInOrder() {
        List<String> actions = new ArrayList<>();
        IntentProcessor processor = new IntentProcessor(posted::add, i -> actions.add(i.getAction()));
        processor.enqueue(new Intent("a"));
        processor.enqueue(new Intent("b"));
        // Enqueueing only posts work; nothing is handled until the queue is drained, and then in
        // enqueue order.
        assertTrue(actions.isEmpty());
        runPosted();
        assertEquals(List.of("a", "b"), actions);
    }

    @Test
    public void workRunnerCancelsTheWorkAndConstraintWorkerAdoptsOrRetries() throws Exception {
        SettableResult<Result> work = SettableResult.create();
        new WorkRunner().run(work).cancel(false);
        assertTrue(work.isCancelled());

        ConstraintTrackingWorker adopting = new ConstraintTrackingWorker();
        ConstraintTrackingWorker retrying = new ConstraintTrackingWorker();
        SettableResult<Result> inner = SettableResult.create();
        adopting.startWork(inner, posted::add);
        retrying.startWork(inner, posted::add);
        // Told its constraints are unmet before the shared inner result completes, this worker
        // must report retry even though inner then fails, while the other adopts inner's failure.
        retrying.onAllConstraintsNotMet();
        inner.set(Result.failure());
        runPosted();
        assertEquals(Result.failure(), adopting.future.get());
        assertEquals(Result.retry(), retrying.future.get());
    }

    @Test
    public void metricsAreDispatchedWithTheirAppState() {
        MetricTransport transport = new MetricTransport(posted::add);
        NetworkRequestData request = new NetworkRequestData("/servers");
        TraceData trace = new TraceData("start");
        transport.log(request, AppState.FOREGROUND);
        transport.log(trace, AppState.BACKGROUND);
        // The gauge flush is itself a queued task, and its log only happens when that task runs,
        // after the two logs above; so draining yields the request, the trace and then the gauge.
        new GaugeManager(transport, posted::add).flush("session", AppState.FOREGROUND);
        runPosted();
        List<MetricRecord> sent = transport.dispatched;
        assertEquals(3, sent.size());
        assertSame(request, sent.get(0).networkRequest);
        assertSame(trace, sent.get(1).trace);
        assertSame(AppState.BACKGROUND, sent.get(1).appState);
        assertEquals("session", sent.get(2).gauge.sessionId);
    }
}
