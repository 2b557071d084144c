/*
 * Checks TaskRunnable, a Runnable whose last constructor int picks the work it does with its other
 * three arguments, while kind 17 is built from four arguments with no int. Each test builds the
 * stub collaborators, calls run() directly or on a helper thread, and then reads the state those
 * stubs record: a completed task, a callback's result or error, the last message sent, counters or
 * log lines. Kinds 5 and 6 run through runOffMain because they wait on a task. Some stubs hold
 * static state, such as the app registry and the event logger, which later tests may also see.
 */
package app.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.DefaultSpecialEffectsController;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.SpecialEffectsController;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.lang.reflect.Proxy;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import appcore.FirebaseAppHandle;
import appinfo.AppInfoBuilder;
import appinfo.PluginConstants;
import auth.CallData;
import auth.ResultCallback;
import authimpl.FirebaseAppHolder;
import authuser.FirebaseAuthResult;
import backends.BackendRegistry;
import channel.Messenger;
import common.IntentHandler;
import common.PigeonContext;
import contexts.RequestContext;
import emoji.EmojiHost;
import errors.AuthErrors;
import events.EventContext;
import events.EventPayload;
import factories.BackendEncoder;
import helpers.ContactsHelper;
import logging.ErrorLogger;
import messaging.MessagingHost;
import requests.PermissionRequest;
import scheduling.EventScheduler;
import webview.InstanceRegistry;
import webview.WebViewHost;
import webview.WebViewWrapper;
import workers.TaskExecutor;

// Kinds 4-10 and 14-17: each built as its caller builds it (obj → second, obj2 → third, obj3 → first).
@RunWith(RobolectricTestRunner.class)
public class TaskRunnableTest {
    /**
     * The Robolectric application context, used for the package manager, web views and plain
     * views.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    // Tasks.await refuses the main thread, which is the test's thread under Robolectric.
    private static void runOffMain(Runnable task) throws InterruptedException {
        Thread thread = new Thread(task);
        thread.start();
        // join() makes the assertions after runOffMain see the finished work; an exception thrown
        // on this thread only reaches its uncaught handler and does not fail the test by itself.
        thread.join();
    }

    @Test
    public void kind4HandlesIntentAndCompletesEvenWhenHandlerThrows() {
        Intent intent = new Intent("open");
        List<Intent> handled = new ArrayList<>();
        TaskCompletionSource<Object> source = new TaskCompletionSource<>();
        // The method reference records each intent the handler is given.
        new TaskRunnable((IntentHandler) handled::add, intent, source, 4).run();
        assertEquals(List.of(intent), handled);
        assertTrue(source.getTask().isSuccessful());

        IntentHandler failing = i -> { throw new IllegalStateException("bad intent"); };
        TaskCompletionSource<Object> failed = new TaskCompletionSource<>();
        // The handler's exception still leaves run(), yet the source has already been completed
        // successfully, so anyone waiting on it is released in both cases.
        assertThrows(IllegalStateException.class, () -> new TaskRunnable(failing, intent, failed, 4).run());
        assertTrue(failed.getTask().isSuccessful());
    }

    @Test
    public void kind5AnswersCurrentUsersTokenElseNoUserError() throws Exception {
        // Creating the handle registers "auth-app" in the stub's static app map, the name the user
        // holder below refers to.
        new FirebaseAppHandle("auth-app", Map.of());
        FirebaseAuthResult token = new FirebaseAuthResult();
        token.token = "id-token";
        ResultCallback callback = new ResultCallback();
        // The stub auth service answers with the holder's own token result, and the callback
        // receives a map whose "token" entry is its token string.
        runOffMain(new TaskRunnable(new CallData(new FirebaseAppHolder("auth-app", token)), callback, false, 5));
        assertEquals("id-token", ((Map<?, ?>) callback.result).get("token"));

        ResultCallback noUser = new ResultCallback();
        // With no current user, the error callback gets an AuthErrors coded NO_CURRENT_USER, and
        // this case runs on the test thread.
        new TaskRunnable(new CallData(null), noUser, false, 5).run();
        assertEquals("NO_CURRENT_USER", ((AuthErrors) noUser.error).code);
    }

    @Test
    public void kind6CompletesAppInfoElseNullNameException() throws Exception {
        FirebaseAppHandle app = new FirebaseAppHandle("info-app", Map.of("apiKey", "key"));
        TaskCompletionSource<Object> source = new TaskCompletionSource<>();
        // The answer comes as the source's result, an AppInfoBuilder.
        runOffMain(new TaskRunnable(new PluginConstants(), app, source, 6));
        AppInfoBuilder info = (AppInfoBuilder) source.getTask().getResult();
        assertEquals("info-app", info.name);
        assertEquals(Map.of("apiKey", "key"), info.info.options);
        // A fresh AppState has auto-init set to true, so a new handle reports TRUE.
        assertEquals(Boolean.TRUE, info.autoInitEnabled);
        assertEquals(Map.of(), info.pluginConstants);

        TaskCompletionSource<Object> unnamed = new TaskCompletionSource<>();
        // A null name still registers, since HashMap accepts a null key, but the task then fails
        // its source with this message instead of throwing from run().
        runOffMain(new TaskRunnable(new PluginConstants(), new FirebaseAppHandle(null, Map.of()), unnamed, 6));
        assertEquals("Nonnull field \"name\" is null.", unnamed.getTask().getException().getMessage());
    }

    @Test
    public void kind7SetsAutoInitAndAnswersItElseFailsWithoutEnabled() {
        TaskCompletionSource<Object> source = new TaskCompletionSource<>();
        new TaskRunnable(new MessagingHost(), Map.of("enabled", false), source, 7).run();
        // The answer holds the value that was just set.
        assertEquals(Map.of("isAutoInitEnabled", false), source.getTask().getResult());

        TaskCompletionSource<Object> missing = new TaskCompletionSource<>();
        new TaskRunnable(new MessagingHost(), Map.of(), missing, 7).run();
        // With no "enabled" entry the task fails with a NullPointerException, and run() itself
        // returns normally.
        assertTrue(missing.getTask().getException() instanceof NullPointerException);
    }

    @Test
    public void kind8LoadsFontOnGivenPool() throws Exception {
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        // A ResolveInfo carrying a ProviderInfo for this action makes the font provider look
        // present; the next test leaves it out and gets the failure.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), provider);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        ContactsHelper helper = new ContactsHelper();
        new TaskRunnable(new EmojiHost(context), helper, pool, 8).run();
        // awaitTermination is true only once the pool was shut down and idle, so with one
        // completed task this shows the work ran on the pool and run() shut the pool down.
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
        assertEquals(1, pool.getCompletedTaskCount());
        assertNull(helper.failure);
    }

    @Test
    public void kind8WithoutFontProviderFailsAndShutsPoolDown() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        ContactsHelper helper = new ContactsHelper();
        new TaskRunnable(new EmojiHost(context), helper, pool, 8).run();
        // With no provider, the failure goes to the helper and the pool is shut down even though
        // nothing ran on it.
        assertEquals("EmojiCompat font provider not available on this device.", helper.failure.getMessage());
        assertTrue(pool.isShutdown());
    }

    @Test
    public void kind9SendsCallbackOfRegisteredWrapper() {
        Messenger messenger = new Messenger();
        InstanceRegistry registry = new InstanceRegistry();
        WebViewWrapper wrapper = new WebViewWrapper(new WebViewHost(new PigeonContext(messenger, registry)));
        // Registering the wrapper lets the callback find it; the next test leaves it out.
        registry.addInstance(wrapper);
        WebView view = new WebView(context);
        // Only identity matters here, since the stub codec hands each argument through unchanged.
        ClientCertRequest request = new ClientCertRequest() {
            public String[] getKeyTypes() { return null; }
            public Principal[] getPrincipals() { return null; }
            public String getHost() { return "host"; }
            public int getPort() { return 443; }
            public void proceed(PrivateKey key, X509Certificate[] chain) {}
            public void ignore() {}
            public void cancel() {}
        };
        new TaskRunnable(wrapper, view, request, 9).run();
        assertTrue(messenger.lastChannel.endsWith(".WebViewClient.onReceivedClientCertRequest"));
        // The stub messenger keeps only the last send, here the list of wrapper, view and request.
        assertEquals(Arrays.asList(wrapper, view, request), messenger.lastMessage);
    }

    @Test
    public void kind10OfUnregisteredWrapperOnlyReportsMissingInstance() {
        Messenger messenger = new Messenger();
        WebViewWrapper wrapper = new WebViewWrapper(new WebViewHost(new PigeonContext(messenger, new InstanceRegistry())));
        // A request whose every method answers null, enough for a callback that only passes it on.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> null);
        new TaskRunnable(wrapper, new WebView(context), request, 10).run();
        assertNull(messenger.lastChannel);
        // With the wrapper unregistered nothing is sent, and ShadowLog holds the error logged
        // under ErrorLogger.TAG.
        assertTrue(ShadowLog.getLogsForTag(ErrorLogger.TAG).get(0).msg.startsWith("missing-instance-error"));
    }

    @Test
    public void kind14RequestsPermissionsWithRequestCode() {
        // setup() takes the activity through create, start and resume before it asks for
        // permissions.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PermissionRequest request = new PermissionRequest();
        request.requestCode = 42;
        String[] permissions = {Manifest.permission.READ_CONTACTS};
        new TaskRunnable(activity, permissions, request, 14).run();
        ShadowActivity.PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
        // The request code comes from the PermissionRequest, and ShadowActivity records the last
        // request made.
        assertEquals(42, last.requestCode);
        assertArrayEquals(permissions, last.requestedPermissions);
    }

    @Test
    public void kind15EndsViewTransitionAndReportsEffectFinished() {
        FrameLayout container = new FrameLayout(context);
        View view = new View(context);
        container.addView(view);
        container.startViewTransition(view);
        // Removing the view during its transition leaves it a disappearing child whose parent is
        // still set, so the null parent checked below shows the task ended the transition.
        container.removeView(view);
        SpecialEffectsController.Operation operation = new SpecialEffectsController.Operation(new Fragment());
        DefaultSpecialEffectsController.AnimationEffect effect = new DefaultSpecialEffectsController.AnimationEffect(operation);
        new TaskRunnable(container, view, effect, 15).run();
        assertNull(view.getParent());
        // The effect's info points back to this operation, which records each effect it is told
        // has finished.
        assertEquals(List.of(effect), operation.finishedEffects);
    }

    @Test
    public void kind16ReadsOutgoingCallbackWhenFlagSetElseIncoming() {
        Fragment in = new Fragment();
        Fragment out = new Fragment();
        new TaskRunnable(new SpecialEffectsController.Operation(in), new SpecialEffectsController.Operation(out),
                new DefaultSpecialEffectsController.TransitionEffect(true), 16).run();
        assertEquals(0, in.enterCallbackReads);
        assertEquals(1, out.enterCallbackReads);
        new TaskRunnable(new SpecialEffectsController.Operation(in), new SpecialEffectsController.Operation(out),
                new DefaultSpecialEffectsController.TransitionEffect(false), 16).run();
        // Counters add up on the same fragments across both runs, so one read on in comes from the
        // second, non-pop run.
        assertEquals(1, in.enterCallbackReads);
    }

    @Test
    public void kind17DispatchesEncodedEventOnExecutorElseLogsUnregisteredBackend() {
        BackendRegistry registry = new BackendRegistry();
        BackendEncoder backend = new BackendEncoder();
        registry.backends.put("cct", backend);
        List<Runnable> queued = new ArrayList<>();
        // The executor only queues what it is given, so dispatch waits until the test runs the
        // queued task by hand.
        EventScheduler scheduler = new EventScheduler(registry, new TaskExecutor(queued::add));
        new TaskRunnable(scheduler, new EventPayload("cct"), new RequestContext(), new EventContext("opened")).run();
        // Nothing reaches the backend until the queued task runs.
        assertTrue(backend.sent.isEmpty());
        queued.get(0).run();
        assertEquals("opened", backend.sent.get(0).name);
        // The event the backend receives keeps its name and carries an "sdk" metadata entry.
        assertEquals("35", backend.sent.get(0).metadata.get("sdk"));

        List<String> warnings = new ArrayList<>();
        // add() returns true, so the filter returns false: each record is kept in warnings and not
        // logged.
        EventScheduler.logger.setFilter(record -> !warnings.add(record.getMessage()));
        try {
            new TaskRunnable(scheduler, new EventPayload("none"), new RequestContext(), new EventContext("lost")).run();
        } finally {
            // Clearing the filter in finally keeps the static logger from capturing records in
            // later tests.
            EventScheduler.logger.setFilter(null);
        }
        assertEquals(List.of("Transport backend 'none' is not registered"), warnings);
        // For an unregistered backend only the warning appears, and nothing more is queued.
        assertEquals(1, queued.size());
    }
}
