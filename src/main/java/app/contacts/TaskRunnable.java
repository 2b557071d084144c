/*
 * Packs many small deferred tasks into one Runnable: a constructor stores up to three argument
 * objects plus a kind code, and run switches on that code to cast the arguments back and do the
 * work. The tasks include starting activities and replying to platform-channel calls, fetching
 * Firebase ID tokens and app info, toggling messaging auto-init, loading emoji fonts, forwarding
 * WebView client callbacks, finishing fragment effects and scheduling events. Kind 2 chains into
 * kind 3: when a dispatched method call fails, it posts a new kind-3 instance to the host's
 * handler, which sends the error reply. Most tasks report their outcome through a Reply, a
 * TaskCompletionSource or a callback object rather than by throwing.
 */
package app.contacts;

import channel.Reply;

import channel.Codec;
import channel.MethodCall;

import core.ActivityHost;

import common.EventDispatch;
import common.IntentHandler;
import common.MessageChannel;
import common.PigeonContext;

import auth.CallData;
import auth.CallDataHelper;
import auth.ResultCallback;

import appinfo.AppInfo;
import appinfo.AppInfoBuilder;
import appinfo.PluginConstants;

import messaging.MessagingHost;

import emoji.DefaultEmojiCompatConfig;
import emoji.EmojiCompatState;
import emoji.EmojiFontRequest;
import emoji.EmojiHost;
import emoji.EmojiResultListener;

import functions.JoinTransform;

import webview.ReplyCallback;
import webview.WebViewHost;
import webview.WebViewWrapper;

import results.ResultUtils;
import results.UnitValue;

import collections.ListHelper;

import errors.AuthErrors;

import requests.PermissionRequest;

import app.contacts2.ContactIntentLauncher;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.fragment.app.DefaultSpecialEffectsController;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.SpecialEffectsController;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Logger;

import authuser.FirebaseUserHolder;

import authimpl.FirebaseAppHolder;

import appcore.FirebaseAppHandle;

import appstate.AppState;

import maps.FixedMap;

import logging.ErrorLogger;

import streams.CloseableUtils;

import permissions.PermissionUtils;

import scheduling.EventScheduler;

import executors.ExecutorHolder;

import workers.TaskExecutor;

import events.EventContext;
import events.EventPayload;

import backends.RegisteredBackend;

import factories.BackendEncoder;

import contexts.RequestContext;

import helpers.ContactsHelper;

import checks.NullChecks;

// Runnable whose work is selected by kind; first, second and third hold that work's arguments.
public final class TaskRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * Values 0 through 16 select a task in run; any other value, including the 17 set by the event
     * constructor, runs the default event-scheduling branch.
     */
    public final int kind;

    /**
     * Sets kind 17 so run falls through to the default branch, which expects the scheduler in
     * second, the payload in third and the event context in first.
     */
    public TaskRunnable(EventScheduler eventScheduler, EventPayload eventPayload, RequestContext requestContext, EventContext eventContext) {
        this.kind = 17;
        this.second = eventScheduler;
        this.third = eventPayload;
        this.first = eventContext;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            // Kinds 0, 1 and 13 do the same thing: the success reply (with a null result) is sent
            // only after startActivity returns, so if starting the activity throws, this code
            // sends no reply.
            case 0:
                ((ActivityHost) this.second).context.startActivity((Intent) this.third);
                ((ActivityHost) this.second).replySuccess((Reply) this.first, null);
                return;
            case 1:
                ((ActivityHost) this.second).context.startActivity((Intent) this.third);
                ((ActivityHost) this.second).replySuccess((Reply) this.first, null);
                return;
            // Runs the method call and records the outcome as a value instead of letting it
            // escape: a normal return yields UnitValue.INSTANCE, while any Throwable is converted
            // by CloseableUtils.toFailure.
            case 2:
                ActivityHost activityHost = (ActivityHost) this.second;
                MethodCall methodCall = (MethodCall) this.third;
                Reply reply = (Reply) this.first;
                Object result;
                try {
                    activityHost.dispatch(methodCall, reply);
                    result = UnitValue.INSTANCE;
                } catch (Throwable th) {
                    result = CloseableUtils.toFailure(th);
                }
                Throwable error = ResultUtils.getError(result);
                if (error != null) {
                    // The error reply is not sent here; a kind-3 TaskRunnable is posted to the
                    // host's handler so the reply happens on that handler's thread.
                    activityHost.handler.post(new TaskRunnable(reply, methodCall, error));
                    return;
                }
                return;
            case 3:
                MethodCall methodCall2 = (MethodCall) this.second;
                String message = ((Throwable) this.third).getMessage();
                ((Reply) this.first).error(null, "flutter_contacts_error", "Failed to handle " + methodCall2.method + ": " + message);
                return;
            // The finally block sets a null result on the completion source even when handle
            // throws, so anything waiting on the task is released; a thrown exception still leaves
            // run afterwards.
            case 4:
                Intent intent = (Intent) this.third;
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.first;
                IntentHandler intentHandler = (IntentHandler) this.second;
                intentHandler.getClass();
                try {
                    intentHandler.handle(intent);
                    return;
                } finally {
                    taskCompletionSource.setResult(null);
                }
            // Needs no signed-in user check beyond the holder: a null holder yields the no-user
            // error at once without touching Firebase.
            case 5:
                Boolean forceRefresh = (Boolean) this.first;
                FirebaseUserHolder userHolder = CallDataHelper.getUserHolder((CallData) this.second);
                ResultCallback resultCallback = (ResultCallback) this.third;
                if (userHolder == null) {
                    resultCallback.error(AuthErrors.noUserError());
                    return;
                }
                try {
                    // Tasks.await blocks the current thread until the token task finishes and
                    // throws if called on the main thread, so this task has to run on a background
                    // thread; a null forceRefresh fails inside the try and is reported as an error
                    // too.
                    resultCallback.success(ContactsHelper.fromTokenResult(Tasks.await(FirebaseAuth.getInstance(FirebaseAppHandle.of(((FirebaseAppHolder) userHolder).appHandle)).getIdToken(userHolder, forceRefresh.booleanValue()))));
                    return;
                } catch (Exception e) {
                    resultCallback.error(AuthErrors.fromException(e));
                    return;
                }
            // Collects the app name, its options converted to AppInfo, the auto-init flag and the
            // registered plugin constants into one AppInfoBuilder, and delivers it through the
            // completion source.
            case 6:
                FirebaseAppHandle firebaseAppHandle = (FirebaseAppHandle) this.third;
                TaskCompletionSource taskCompletionSource2 = (TaskCompletionSource) this.first;
                ((PluginConstants) this.second).getClass();
                try {
                    // The initialization check is repeated before each field read, so a handle
                    // that is no longer initialized fails before any value is taken from it.
                    firebaseAppHandle.checkInitialized();
                    String name = firebaseAppHandle.name;
                    firebaseAppHandle.checkInitialized();
                    AppInfo appInfo = PluginConstants.toAppInfo(firebaseAppHandle.options);
                    firebaseAppHandle.checkInitialized();
                    AppState appState = firebaseAppHandle.state.get();
                    boolean autoInitEnabled;
                    // The flag is read while holding the app state's monitor so it is not read in
                    // the middle of another thread's update.
                    synchronized (appState) {
                        autoInitEnabled = appState.autoInitEnabled;
                    }
                    // Blocks until every registered plugin has supplied its constants for this
                    // app.
                    Map map = Tasks.await(FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(firebaseAppHandle));
                    AppInfoBuilder appInfoBuilder = new AppInfoBuilder();
                    // These null checks throw IllegalStateException, which the catch below turns
                    // into setException rather than a missing or partial result.
                    if (name == null) {
                        throw new IllegalStateException("Nonnull field \"name\" is null.");
                    }
                    appInfoBuilder.name = name;
                    appInfoBuilder.info = appInfo;
                    appInfoBuilder.autoInitEnabled = autoInitEnabled;
                    if (map == null) {
                        throw new IllegalStateException("Nonnull field \"pluginConstants\" is null.");
                    }
                    appInfoBuilder.pluginConstants = map;
                    taskCompletionSource2.setResult(appInfoBuilder);
                    return;
                } catch (Exception e) {
                    taskCompletionSource2.setException(e);
                    return;
                }
            // Sets messaging auto-init from the "enabled" argument and answers with a map holding
            // the resulting isAutoInitEnabled value.
            case 7:
                Map arguments = (Map) this.third;
                TaskCompletionSource taskCompletionSource3 = (TaskCompletionSource) this.first;
                ((MessagingHost) this.second).getClass();
                try {
                    FirebaseMessaging messaging = FirebaseMessaging.getInstance();
                    Object enabled = arguments.get("enabled");
                    // A missing "enabled" key fails here with NullPointerException and a
                    // non-Boolean value fails on the cast; both are caught and passed to
                    // setException.
                    Objects.requireNonNull(enabled);
                    messaging.setAutoInitEnabled(((Boolean) enabled).booleanValue());
                    AbstractMap fixedMap = new FixedMap(0);
                    fixedMap.put("isAutoInitEnabled", messaging.autoInit.isEnabled());
                    taskCompletionSource3.setResult(fixedMap);
                    return;
                } catch (Exception e) {
                    taskCompletionSource3.setException(e);
                    return;
                }
            // Starts loading the emoji font on the given pool and reports the outcome through the
            // ContactsHelper in third.
            case 8:
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.first;
                ((EmojiHost) this.second).getClass();
                try {
                    EmojiFontRequest fontRequest = DefaultEmojiCompatConfig.create(((EmojiHost) this.second).context);
                    if (fontRequest != null) {
                        EmojiCompatState emojiCompatState = fontRequest.state;
                        // The pool is installed under the state's lock before load is called, so
                        // the loading work and the result listener both use this pool.
                        synchronized (emojiCompatState.lock) {
                            emojiCompatState.executor = threadPoolExecutor;
                        }
                        fontRequest.state.load(new EmojiResultListener((ContactsHelper) this.third, threadPoolExecutor));
                        return;
                    }
                    // A null font request means no provider was found; throwing here routes that
                    // case into the same catch as any load failure.
                    throw new RuntimeException("EmojiCompat font provider not available on this device.");
                } catch (Throwable th) {
                    ((ContactsHelper) this.third).fail(th);
                    threadPoolExecutor.shutdown();
                    return;
                }
            // Kinds 9 and 10 forward a WebView client callback to Dart. The wrapper must already
            // be registered with the instance manager; otherwise the missing instance is reported
            // and nothing is sent.
            case 9:
                WebViewWrapper webViewWrapper = (WebViewWrapper) this.second;
                WebViewHost webViewHost = webViewWrapper.host;
                webViewHost.getClass();
                WebView webView = (WebView) this.third;
                NullChecks.checkNotNullParameter(webView, "viewArg");
                ClientCertRequest clientCertRequest = (ClientCertRequest) this.first;
                NullChecks.checkNotNullParameter(clientCertRequest, "requestArg");
                PigeonContext pigeonContext = webViewHost.pigeonContext;
                pigeonContext.getClass();
                if (!pigeonContext.instanceManager.containsInstance(webViewWrapper)) {
                    ErrorLogger.report("missing-instance-error", "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.", "");
                    return;
                }
                Codec messageCodec = pigeonContext.codec();
                MessageChannel messageChannel = new MessageChannel(pigeonContext.binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest", messageCodec, null, 3);
                // The message list order (wrapper, view, request) is the argument order the
                // receiving side reads; the reply callback handles the answer from Dart.
                messageChannel.send(ListHelper.asList(new Object[]{webViewWrapper, webView, clientCertRequest}), new ReplyCallback(new JoinTransform(4), 6));
                return;
            case 10:
                WebViewWrapper webViewWrapper2 = (WebViewWrapper) this.second;
                WebViewHost webViewHost2 = webViewWrapper2.host;
                webViewHost2.getClass();
                WebView webView2 = (WebView) this.third;
                NullChecks.checkNotNullParameter(webView2, "webViewArg");
                WebResourceRequest webResourceRequest = (WebResourceRequest) this.first;
                NullChecks.checkNotNullParameter(webResourceRequest, "requestArg");
                PigeonContext pigeonContext2 = webViewHost2.pigeonContext;
                pigeonContext2.getClass();
                if (!pigeonContext2.instanceManager.containsInstance(webViewWrapper2)) {
                    ErrorLogger.report("missing-instance-error", "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.", "");
                    return;
                }
                Codec messageCodec2 = pigeonContext2.codec();
                MessageChannel messageChannel2 = new MessageChannel(pigeonContext2.binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", messageCodec2, null, 3);
                messageChannel2.send(ListHelper.asList(new Object[]{webViewWrapper2, webView2, webResourceRequest}), new ReplyCallback(new JoinTransform(4), 7));
                return;
            // The launcher's requestCode is passed along so the activity's result callback can
            // match the returned result to this launch.
            case 11:
                int requestCode = ((ContactIntentLauncher) this.first).requestCode;
                Intent intent2 = (Intent) this.third;
                ((FragmentActivity) this.second).startActivityForResult(intent2, requestCode);
                return;
            case 12:
                // Builds an edit intent for the contact Uri held in third, then starts it for a
                // result like kind 11.
                Intent intent3 = new Intent("android.intent.action.EDIT", (Uri) this.third);
                int editRequestCode = ((ContactIntentLauncher) this.first).requestCode;
                ((FragmentActivity) this.second).startActivityForResult(intent3, editRequestCode);
                return;
            case 13:
                ActivityHost activityHost2 = (ActivityHost) this.second;
                activityHost2.context.startActivity((Intent) this.third);
                activityHost2.replySuccess((Reply) this.first, null);
                return;
            case 14:
                // The request code comes from the PermissionRequest so the permission result can
                // be matched to this request.
                int permissionRequestCode = ((PermissionRequest) this.first).requestCode;
                String[] permissions = (String[]) this.third;
                PermissionUtils.requestPermissions((FragmentActivity) this.second, permissions, permissionRequestCode);
                return;
            // Ends the view transition on the container first, then marks the animation effect
            // complete on its operation.
            case 15:
                ViewGroup viewGroup = (ViewGroup) this.second;
                NullChecks.checkNotNullParameter(viewGroup, "$container");
                DefaultSpecialEffectsController.AnimationEffect effect = (DefaultSpecialEffectsController.AnimationEffect) this.first;
                NullChecks.checkNotNullParameter(effect, "this$0");
                viewGroup.endViewTransition((View) this.third);
                effect.animationInfo.operation.completeEffect(effect);
                return;
            // Second holds the entering operation and third the exiting one; their fragments are
            // checked for null before the callback is read.
            case 16:
                DefaultSpecialEffectsController.TransitionEffect transitionEffect = (DefaultSpecialEffectsController.TransitionEffect) this.first;
                NullChecks.checkNotNullParameter(transitionEffect, "this$0");
                Fragment inFragment = ((SpecialEffectsController.Operation) this.second).fragment;
                Fragment outFragment = ((SpecialEffectsController.Operation) this.third).fragment;
                NullChecks.checkNotNullParameter(inFragment, "inFragment");
                NullChecks.checkNotNullParameter(outFragment, "outFragment");
                // When isPop is set, the outgoing fragment's callback is read; otherwise the
                // incoming fragment's callback is read.
                if (transitionEffect.isPop) {
                    outFragment.getEnterTransitionCallback();
                    return;
                } else {
                    inFragment.getEnterTransitionCallback();
                    return;
                }
            // Finds the transport backend named in the payload. When it is registered, the event
            // context is encoded by the backend and an EventDispatch is handed to the scheduler's
            // executor; when it is not, a warning naming the backend is logged.
            default:
                EventPayload eventPayload = (EventPayload) this.third;
                String backendName = eventPayload.backendName;
                EventContext eventContext = (EventContext) this.first;
                EventScheduler eventScheduler = (EventScheduler) this.second;
                eventScheduler.getClass();
                Logger logger = EventScheduler.logger;
                try {
                    RegisteredBackend backend = eventScheduler.transportFactory.getBackend(backendName);
                    if (backend != null) {
                        EventContext decoratedEvent = ((BackendEncoder) backend).encode(eventContext);
                        ExecutorHolder executorHolder = eventScheduler.executor;
                        ((TaskExecutor) executorHolder).execute(new EventDispatch(eventScheduler, eventPayload, decoratedEvent, 3));
                    } else {
                        String format = String.format("Transport backend '%s' is not registered", backendName);
                        logger.warning(format);
                        new IllegalArgumentException(format);
                    }
                    return;
                } catch (Exception e) {
                    logger.warning("Error scheduling event " + e.getMessage());
                    return;
                }
        }
    }

    /**
     * Argument order differs from field order: obj goes to second, obj2 to third and obj3 to
     * first; for example kind 4 expects (IntentHandler, Intent, TaskCompletionSource, 4).
     */
    public TaskRunnable(Object obj, Object obj2, Object obj3, int kind) {
        this.kind = kind;
        this.second = obj;
        this.third = obj2;
        this.first = obj3;
    }

    /**
     * Builds the kind-3 error reply task that kind 2 posts when dispatching a method call fails.
     */
    public TaskRunnable(Reply reply, MethodCall methodCall, Throwable th) {
        this.kind = 3;
        this.first = reply;
        this.second = methodCall;
        this.third = th;
    }
}
