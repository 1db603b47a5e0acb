/*
 * Runs one of many unrelated deferred actions, picked by the integer type, on three untyped fields
 * whose meaning changes with that type. Usually receiver is the object acted on, arg an input or
 * callback target, and instance the payload or result sink. Each branch casts the fields to the
 * types it expects, so a wrong combination only fails when run executes. Most ResultSink branches
 * catch exceptions and pass them to error, while branch 0 reports success in a finally block and
 * other branches let failures propagate out of run.
 */
package app.dispatch

import android.content.Context
import android.content.Intent
import android.util.Pair
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import app.audio.AudioDevice
import app.auth.AuthRequest
import parcel.ParcelWriter
import app.bridge2.EmojiFontProviders
import app.bridge2.EventEmitter
import app.bridge2.EventStreamHandler
import app.callback.SessionCallback
import app.channel.MethodResult
import app.collect.TaskRoutes
import app.collect.TaskSource
import app.core.FirebaseAppHandle
import app.crashlytics.CrashlyticsCore
import app.emoji.EmojiCompatLoader
import app.event.EventTask
import app.failure.TaskFailure
import app.failure.TaskFailureListener
import app.font.FontRequestCallback
import app.font.FontRequestWorker
import app.input.ArrayMap
import app.input.KeyData
import app.input.KeyHandler
import app.listener.TaskListener
import app.manager.SessionManager
import app.messenger.Conversation
import app.messenger.ConversationList
import app.messenger.MessageEvent
import app.messenger.MessageListEvent
import app.platform.FirebaseAppDto
import app.platform.FirebaseCoreHandler
import app.provider.ProviderHolder
import app.record.SessionEvent
import app.result.ResultSink
import app.session.Session
import app.session.SessionHolder
import app.session.SessionResponse
import app.session.SessionWrapper
import app.session.SignalingConfig
import app.session.SignalingHandler
import app.session.QueueTracker as SignalingClient
import app.singleton.LoadCallback
import app.task.TaskCallback
import app.task.TaskKey
import app.task.TaskRequest
import app.task.TaskRunner
import app.transition.TransitionCallback
import app.transition.TransitionOwner
import app.util.Ids
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.melbevex.sdk.internal.ClientImpl
import com.melbevex.sdk.internal.Logger
import com.melbevex.webrtc.EglBase
import com.melbevex.webrtc.EglRenderer
import com.melbevex.webrtc.VideoFileRenderer
import com.melbevex.webrtc.VideoFrame
import io.appmetrica.analytics.AppMetricaConfig
import io.appmetrica.analytics.impl.B0_2
import io.appmetrica.analytics.impl.i1_2
import io.appmetrica.analytics.plugins.PluginErrorDetails
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import java.io.IOException
import java.util.AbstractMap
import java.util.Objects
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.Future
import java.util.concurrent.ThreadPoolExecutor

/**
 * Runnable that performs one of several deferred calls, selected by [type],
 * on the objects it was created with.
 */
class DispatchRunnable(
    @JvmField val receiver: Any?,
    @JvmField val arg: Any?,
    @JvmField val instance: Any?,
    @JvmField val type: Int
) : Runnable {

    /**
     * Reorders its parameters: the app handle is stored as arg and the result sink as instance,
     * which is the layout branch 5 casts them back from.
     */
    constructor(receiver: CrashlyticsCore?, resultSink: ResultSink?, appHandle: FirebaseAppHandle?) :
        this(receiver, appHandle, resultSink, 5)

    override fun run() {
        when (type) {
            0 -> {
                val intent = arg as Intent?
                val resultSink = instance as ResultSink
                val intentHandler = receiver as IntentHandler
                // The finally block reports success with a null value even when handle throws, and
                // that exception still leaves run afterwards.
                try {
                    intentHandler.handle(intent)
                } finally {
                    resultSink.success(null)
                }
            }
            1 -> {
                // Takes the id and key from the request and passes them to the runner together
                // with a callback that may be null.
                val taskRequest = receiver as TaskRequest
                val id = taskRequest.id
                val key = taskRequest.key
                (arg as TaskRunner).execute(id, key, instance as TaskCallback?)
            }
            2 -> {
                val keyHandler = receiver as KeyHandler
                val keyData = arg as KeyData
                // The key event contributes only its event time, and the first argument is fixed
                // at false.
                keyHandler.dispatch(false, keyData.label, keyData.code, (instance as KeyEvent).eventTime)
            }
            3 -> {
                val loader = receiver as EmojiCompatLoader
                val callback = arg as LoadCallback
                val executor = instance as ThreadPoolExecutor
                // A missing font provider, a loader that is not a FontRequestWorker, or any
                // failure during load all land in the catch, which reports the failure and shuts
                // down the pool.
                try {
                    val holder = EmojiFontProviders.create(loader.context)
                    if (holder == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    val worker = holder.loader as FontRequestWorker
                    // The worker's executor is swapped under the worker's own lock before load
                    // starts, so the load callback and the worker use the same pool.
                    synchronized(worker.lock) {
                        worker.executor = executor
                    }
                    holder.loader.load(FontRequestCallback(callback, executor))
                } catch (throwable: Throwable) {
                    callback.onFailure(throwable)
                    executor.shutdown()
                }
            }
            4 -> {
                val appHandle = arg as FirebaseAppHandle
                val resultSink = instance as ResultSink
                val registry = FirebaseCoreHandler.registry
                try {
                    // The deleted check runs again before the options are read, so a handle
                    // deleted between the two reads is rejected.
                    appHandle.checkNotDeleted()
                    val name = appHandle.name
                    appHandle.checkNotDeleted()
                    val options = FirebaseCoreHandler.toOptionsDto(appHandle.options)
                    val dataCollectionEnabled = appHandle.isDataCollectionEnabled()
                    val pluginConstants = ParcelWriter.read(
                        FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(appHandle)
                    ) as Map<String, Any?>?
                    val appDto = FirebaseAppDto()
                    // The null checks run only after the other values have been read, and the
                    // IllegalStateExceptions they throw go to resultSink.error like any other
                    // failure.
                    if (name == null) {
                        throw IllegalStateException("Nonnull field \"name\" is null.")
                    }
                    appDto.name = name
                    appDto.options = options
                    appDto.dataCollectionEnabled = dataCollectionEnabled
                    if (pluginConstants == null) {
                        throw IllegalStateException("Nonnull field \"pluginConstants\" is null.")
                    }
                    appDto.pluginConstants = pluginConstants
                    resultSink.success(appDto)
                } catch (e: Exception) {
                    resultSink.error(e)
                }
            }
            5 -> {
                val resultSink = instance as ResultSink
                val appHandle = arg as FirebaseAppHandle
                val crashlytics = receiver as CrashlyticsCore
                try {
                    // For an app not named "[DEFAULT]", the sink receives an empty map; only the
                    // default app gets the collection flag, which is read through
                    // FirebaseAppHandle.defaultApp() rather than through this handle.
                    val map: AbstractMap<String, Any?> = ArrayMap(0)
                    appHandle.checkNotDeleted()
                    if (appHandle.name == "[DEFAULT]") {
                        map.put(
                            "isCrashlyticsCollectionEnabled",
                            CrashlyticsCore.isCollectionEnabled(crashlytics, FirebaseAppHandle.defaultApp())
                        )
                    }
                    resultSink.success(map)
                } catch (e: Exception) {
                    resultSink.error(e)
                }
            }
            6 -> {
                val container = receiver as ViewGroup
                val transitionOwner = instance as TransitionOwner
                // The view transition is ended before the owner's callback runs, so the callback
                // sees the container with the transition already finished.
                container.endViewTransition(arg as View?)
                (transitionOwner.callbacks.value as TransitionCallback).onTransitionEnd(transitionOwner)
            }
            7 -> {
                val arguments = arg as Map<*, *>
                val resultSink = instance as ResultSink
                try {
                    val messaging = FirebaseMessaging.d()
                    val enabled = arguments["enabled"]
                    // A missing "enabled" entry throws NullPointerException here and a non-Boolean
                    // value throws at the cast; both are caught and sent to the sink as errors.
                    Objects.requireNonNull(enabled)
                    messaging.j(enabled as Boolean)
                    val map: AbstractMap<String, Any?> = ArrayMap(0)
                    // The reported value is read after the setting has been applied, so the sink
                    // gets the state that follows the change.
                    map.put("isAutoInitEnabled", messaging.f.m())
                    resultSink.success(map)
                } catch (e: Exception) {
                    resultSink.error(e)
                }
            }
            8 -> {
                val providerHolder = receiver as ProviderHolder
                val level = Ids.value
                val sessionWrapper = providerHolder.delegate as SessionWrapper
                val session = sessionWrapper.session
                val sessionResponse = arg as SessionResponse?
                session.response = sessionResponse
                val eventQueue = session.queue
                // The same batch token goes into both the post call and the event object, which
                // ties the event to the batch it was posted under.
                val batchToken = eventQueue.beginBatch()
                eventQueue.post(batchToken, 1017, EventTask(batchToken, sessionResponse, instance as SessionCallback?))
            }
            9 -> {
                val client = (receiver as AuthRequest).client as ClientImpl
                // Acts only when the client is not disconnecting and its state is not 1; otherwise
                // the failure is logged as a warning and dropped.
                if (!client.disconnecting && client.state != 1) {
                    val pending: Future<*>? = client.balancerRequest
                    if (pending != null) {
                        // Cancels the pending balancer request with interruption allowed and
                        // clears the reference, so a later attempt does not find a stale future.
                        pending.cancel(true)
                        client.balancerRequest = null
                    }
                    client.rateLimited = false
                    Logger.error(client.logPrefix() + "request to balancer (" + (arg as String?) + ") is failed:" + (instance as IOException?))
                    client.onConnectFailed("http request is failed")
                } else {
                    Logger.warning(client.logPrefix() + "onFailure while disconnecting or in disconnected state, ignoring")
                }
            }
            10 -> {
                // Forwards the three fields unchanged to a static helper, as branches 11 and 12
                // also do.
                EglRenderer.e(receiver as EglRenderer, arg as EglBase.Context?, instance as IntArray?)
            }
            11 -> {
                EglRenderer.a(receiver as EglRenderer, arg as CountDownLatch?, instance as EglRenderer.FrameListener?)
            }
            12 -> {
                VideoFileRenderer.d(receiver as VideoFileRenderer, arg as VideoFrame.I420Buffer?, instance as VideoFrame?)
            }
            13 -> {
                val signalingHandler = receiver as SignalingHandler
                val tasks = (arg as TaskSource).tasks()
                val eventQueue = signalingHandler.queue
                val sessionStore = eventQueue.store
                val signalingClient = eventQueue.signaling
                // Replaces the routes on every run, but updates primary and requested only when
                // the task list is non-empty; with an empty list the previous values remain.
                signalingClient.routes = TaskRoutes.copyOf(tasks)
                if (!tasks.isEmpty()) {
                    signalingClient.primary = tasks[0] as TaskKey?
                    val requested = instance as TaskKey
                    signalingClient.requested = requested
                }
                // The active route is resolved only the first time, while it is still null; later
                // runs keep it even if routes or primary have changed.
                if (signalingClient.active == null) {
                    signalingClient.active = SignalingClient.resolve(
                        sessionStore,
                        signalingClient.routes as TaskRoutes?,
                        signalingClient.primary as TaskKey?,
                        signalingClient.config as SignalingConfig?
                    )
                }
                // Every run ends by pushing a fresh snapshot of the session store to the client,
                // whether or not anything above changed.
                signalingClient.update((sessionStore as Session).snapshot())
            }
            14 -> {
                val eventQueue = ((receiver as ProviderHolder).delegate as SessionHolder).queue
                val pair = arg as Pair<*, *>
                // The pair carries the failing id as first and the task key as second, and both
                // casts accept null.
                eventQueue.onFailure(pair.first as Int?, pair.second as TaskKey?, instance as Exception?)
            }
            15 -> {
                val callable = receiver as Callable<*>
                val executor = arg as Executor?
                val resultSink = instance as ResultSink
                try {
                    (callable.call() as Task<*>).addOnCompleteListener(executor, TaskListener(2, resultSink))
                } catch (e: Exception) {
                    resultSink.error(e)
                }
            }
            16 -> {
                val sessionManager = receiver as SessionManager
                val level = Ids.value
                val sessionWrapper = sessionManager.delegate as SessionWrapper
                val session = sessionWrapper.session
                val eventQueue = session.queue
                // Like branch 8 but posts a SessionEvent under code 1009, and it leaves
                // session.response unchanged.
                val batchToken = eventQueue.beginBatch()
                eventQueue.post(batchToken, 1009, SessionEvent(batchToken, arg as SessionResponse?, instance as SessionCallback?))
            }
            17 -> {
                val taskFailure = receiver as TaskFailure
                // The failure's id and key are passed to the listener together with the exception
                // held in instance.
                val id = taskFailure.id
                val key = taskFailure.key
                (arg as TaskFailureListener).onFailure(id, key, instance as Exception?)
            }
            18 -> {
                // Forwards the fields to a static reporting helper; the details and message may be
                // null.
                B0_2.reportError(receiver as B0_2, arg as PluginErrorDetails?, instance as String?)
            }
            19 -> {
                (receiver as i1_2).activate(arg as Context?, instance as AppMetricaConfig?)
            }
            20 -> {
                // Converts the audio device to a code and returns it to the method result;
                // branches 20 to 29 all reply through arg in the same way.
                val code = EventStreamHandler.toCode(instance as AudioDevice?)
                (arg as MethodResult).success(code)
            }
            21 -> {
                val map = EventEmitter.messageEventToMap(instance as MessageEvent?)
                (arg as MethodResult).success(map)
            }
            22 -> {
                // Branches 22 and 23 do the same thing: they convert a message list event and
                // reply with the map.
                val map = EventEmitter.messageListEventToMap(instance as MessageListEvent?)
                (arg as MethodResult).success(map)
            }
            23 -> {
                val map = EventEmitter.messageListEventToMap(instance as MessageListEvent?)
                (arg as MethodResult).success(map)
            }
            24 -> {
                // Branches 24, 25, 27, 28 and the else case all convert a single conversation and
                // reply with its map.
                val map = EventEmitter.conversationToMap(instance as Conversation?)
                (arg as MethodResult).success(map)
            }
            25 -> {
                val map = EventEmitter.conversationToMap(instance as Conversation?)
                (arg as MethodResult).success(map)
            }
            26 -> {
                val conversationList = instance as ConversationList
                val map = EventEmitter.conversationListMap(conversationList)
                // After conversion, the raw conversations are added to the map under
                // "conversationList", replacing any entry the converter put there.
                map.put("conversationList", conversationList.conversations)
                (arg as MethodResult).success(map)
            }
            27 -> {
                val map = EventEmitter.conversationToMap(instance as Conversation?)
                (arg as MethodResult).success(map)
            }
            28 -> {
                val map = EventEmitter.conversationToMap(instance as Conversation?)
                (arg as MethodResult).success(map)
            }
            else -> {
                // Any type above 28, or a negative one, also lands here, so instance must be a
                // Conversation and arg a MethodResult.
                val map = EventEmitter.conversationToMap(instance as Conversation?)
                (arg as MethodResult).success(map)
            }
        }
    }
}
