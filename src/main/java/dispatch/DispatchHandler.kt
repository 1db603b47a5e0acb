/*
 * Routes many unrelated callback interfaces through one object, which holds an integer type and a
 * single target. Each callback casts target to the class it needs, so a type/target pair that
 * doesn't match fails with ClassCastException only when that callback fires. The constructor, the
 * menu callbacks and the SDP-creation callbacks branch on type; every other callback depends on
 * target alone. The SDP callbacks drive call renegotiation: the created local description is sent
 * in a re-invite or set on an incoming call, and a set remote description starts negotiation.
 * fetchSettings runs a full fetch, cache and publish sequence for settings.
 */
package dispatch

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.MenuItem

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.zzw
import com.google.firebase.iid.FirebaseInstanceId
import com.melbevex.sdk.internal.Logger
import com.melbevex.sdk.internal.proto.ReInviteRequest
import com.melbevex.webrtc.SessionDescription

import api.ApiError
import app.bridge.DispatchHelper
import app.bridge.PlaybackController
import app.call.CallActionHold
import app.call.CallActionReinvite
import app.call.CallActionSetRemoteSdp
import app.call.CallSession
import app.call.IncomingCall
import call.LocalDescriptionObserver
import app.call.SdpCreateListener
import app.call.SdpSetListener
import app.call.SdpUtils
import app.channel.EventSink
import app.channel.StreamHandler as EventStreamHandler
import app.channel.MethodResult
import app.common.Checks as Conditions
import compat.ActionNotifyTask
import compat.CompatDelegate
import app.call.config.ClientInfo
import holder.DataHolder
import http.GetRequest
import id3.FramePredicate
import id3.TagDecoder
import layout.LayoutEntry
import layout.LayoutListener
import layout.LayoutRegistry
import layoutinfo.LayoutState
import maps.OverlayOptions
import media.CallActionTimeout
import media.PeekableInput
import menu.MenuCallback
import menu.MenuModel
import menu.PresenterCallback
import meta.TagMetadata
import parcel.ParcelWriter
import parse.ByteReader
import prompt.PromptDialog
import app.runtime.DeferredPost
import util.Logger2
import settings.SettingsLoader
import stream.SinkHolder
import app.util.LogUtils
import support.ProviderEntry
import tasks.CompleteListener
import tasks.ResultContinuation
import app.result.ResultSink
import tasks.TaskContinuation
import utils.CloseHelper
import worker.WorkerClient

import io.appmetrica.analytics.impl.SdkTask

import java.io.EOFException
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicReference

import org.json.JSONObject

/**
 * Which branch a type-switched callback takes is decided only by type; target is the one object
 * acted on.
 */
class DispatchHandler(
    val type: Int,
    val target: Any?,
) : OverlaySink,
    com.dexterous.flutterlocalnotifications.PermissionRequestListener,
    EventStreamHandler,
    PresenterCallback,
    ResultContinuation,
    MenuCallback,
    SdpSetListener,
    SdpCreateListener,
    androidx.lifecycle.Observer<Any?>,
    LayoutListener,
    CompleteListener,
    TaskContinuation {

    /**
     * For example, isDtmfChar(65) is false and isDtmfChar(35) is true.
     */
    companion object {
        /** Whether the character code is a DTMF digit, '#' or '*'. */
        @JvmStatic
        fun isDtmfChar(param: Int): Boolean =
            (param in 48..57) || param == 35 || param == 42
    }

    /**
     * Builds a default target for the type. Type 3 gets DataHolder(4) for onToggle. Type 7 gets
     * ByteReader(10), because readId3Tag peeks a 10-byte header into its data. Any other type gets
     * OverlayOptions that are visible, auto-sized and have transparency 0.
     */
    constructor(type: Int) : this(
        type,
        when (type) {
            3 -> DataHolder(4)
            7 -> ByteReader(10)
            else -> OverlayOptions().apply {
                visible = true
                autoSize = true
                transparency = 0.0f
            }
        },
    )

    /**
     * Resolves the pending channel call with the grant result, so target must be a MethodResult.
     */
    override fun complete(granted: Boolean) {
        val r = target as MethodResult
        r.success(granted)
    }

    /**
     * Answers with an error code instead of a result, which tells the caller a request is already
     * pending.
     */
    override fun fail() {
        val r = target as MethodResult
        r.error("permissionRequestInProgress", "Another permission request is already in progress", null)
    }

    /**
     * The sink is stored before refresh, so the holder sees the new listener. onCancel clears the
     * sink and refreshes the same way.
     */
    override fun onListen(arguments: Any?, s: EventSink) {
        val holder = target as SinkHolder
        holder.sink = s
        holder.refresh()
    }

    override fun onCancel(arguments: Any?) {
        val holder = target as SinkHolder
        holder.sink = null
        holder.refresh()
    }

    /**
     * Removing the pending reset before posting again means rapid changes keep pushing it back, so
     * the reset fires only 2000 ms after the last change. If helpView is null, the text is dropped
     * but the timer is still rearmed.
     */
    override fun onChanged(text: Any?) {
        val t = text as CharSequence
        val main = target as PromptDialog
        val handler = main.handler
        val reset = main.resetRunnable
        handler.removeCallbacks(reset)
        main.helpView?.text = t
        main.handler.postDelayed(reset, 2000L)
    }

    override fun dispatchMenuEvent(item: MenuModel, mode: Boolean) {
        val proxy = target as CompatDelegate
        proxy.closeMenu(item)
    }

    override fun setScale(scale: Float) {
        val p = target as OverlayOptions
        p.scale = scale
    }

    override fun setTransparency(transparency: Float) {
        val p = target as OverlayOptions
        // The range is inclusive at both ends. The check runs before the value is stored, so 1.5
        // is checked before anything is written.
        Conditions.require("Transparency must be in the range [0..1]", transparency in 0f..1f)
        p.transparency = transparency
    }

    override fun setAutoSize(autoSize: Boolean) {
        val p = target as OverlayOptions
        p.autoSize = autoSize
    }

    override fun setVisible(visible: Boolean) {
        val p = target as OverlayOptions
        p.visible = visible
    }

    /**
     * Returns true even when the window has no callback and nothing is notified.
     */
    override fun openMenu(item: MenuModel): Boolean {
        val proxy = target as CompatDelegate
        val cb = proxy.window.callback
        cb?.onMenuOpened(108, item)
        return true
    }

    /**
     * Type 15 forwards to the ActionMenuView's callback, if set. Any other type treats target as a
     * Toolbar and refreshes every provider's menu, but only when there is no presenter or its menu
     * isn't showing.
     */
    override fun onMenuChanged(item: MenuModel) {
        when (type) {
            15 -> {
                val proxy = target as ActionMenuView
                val cb = proxy.v
                cb?.onMenuChanged(item)
            }
            else -> {
                val tb = target as Toolbar
                val presenter = tb.a.t
                if (presenter == null || !presenter.isMenuShowing()) {
                    for (entry in tb.G.providers as CopyOnWriteArrayList<ProviderEntry>) {
                        entry.provider.refreshMenu()
                    }
                }
            }
        }
    }

    /**
     * For type 15, any() stops at the first provider that handles the selection and returns true.
     * It returns false when the view has no callback or no provider handles it. Every other type
     * returns false.
     */
    override fun onMenuItemSelected(item: MenuModel, id: MenuItem): Boolean =
        when (type) {
            15 -> {
                val av = target as ActionMenuView
                val cb = av.A
                if (cb != null) {
                    val tb = (cb as ActionNotifyTask).value as Toolbar
                    val entries = tb.G.providers as CopyOnWriteArrayList<ProviderEntry>
                    entries.any { entry -> entry.provider.handleItemSelected() }
                } else {
                    false
                }
            }
            else -> false
        }

    override fun handleAppSetIdResult(result: Task<*>): Any? {
        val o1 = target as PlaybackController
        var returnTask: Task<*> = result

        // Successful and cancelled tasks pass through unchanged, as do failures whose exception is
        // not an ApiError or whose code is not listed below.
        if (!result.isSuccessful() && !(result as zzw<*>).canceled) {
            val exception = result.getException()
            if (exception is ApiError) {
                val errorCode = exception.status.code
                // These codes start a retry: a DeferredPost runs on the worker's executor, and the
                // caller receives the task of a new ResultSink instead of the failed one.
                if (errorCode == 43001 || errorCode == 43002 || errorCode == 43003 || errorCode == 17) {
                    val worker = o1.delegate as WorkerClient
                    val taskSource = ResultSink()
                    val runnable = DeferredPost(worker, 23, taskSource)
                    (worker.executor as ExecutorService).execute(runnable)
                    returnTask = taskSource.task
                } else if (errorCode == 43000) {
                    // Codes 43000 and 15 replace the original failure with a failed task that
                    // carries a readable message.
                    returnTask = ParcelWriter.failedTask(Exception("Failed to get app set ID due to an internal error. Please try again later."))
                } else if (errorCode == 15) {
                    returnTask = ParcelWriter.failedTask(Exception("The operation to get app set ID timed out. Please try again later."))
                }
            }
        }

        return returnTask
    }

    /**
     * Only entries registered for this activity get the new state. Each of them records it and
     * then queues work on its own executor, so delivery is asynchronous.
     */
    override fun notifyActivityChanged(activity: Activity, state: LayoutState) {
        val assigned = target as LayoutRegistry
        for (entry in assigned.entries as CopyOnWriteArrayList<LayoutEntry>) {
            if (entry.activity != activity) continue
            entry.lastState = state
            entry.executor.execute(SdkTask(entry, 28, state))
        }
    }

    /**
     * Types 18 and 19 store the new SDP on their action and send it in a ReInviteRequest over the
     * call's signaling. Any other type sets it as the incoming call's local description, and a
     * LocalDescriptionObserver receives the outcome.
     */
    override fun onCreateSuccess(sdp: SessionDescription) {
        when (type) {
            18 -> {
                val th = target as CallActionReinvite
                th.sdp = sdp
                val builder = StringBuilder()
                val callSession = th.call
                LogUtils.logWithPrefix(callSession, builder, "CallActionIceRestart: local description is created = ")
                Logger2.logSdp(th.sdp.description)
                val headers = CallSession.buildHeaders(callSession.callParams(), th.videoEnabled)
                val request = ReInviteRequest(callSession.callId, sdp, headers)
                callSession.signaling.send(request)
            }
            19 -> {
                val th = target as CallActionHold
                th.sdp = sdp
                val builder = StringBuilder()
                val callSession = th.call
                LogUtils.logWithPrefix(callSession, builder, "CallActionReceiveVideo: renegotiation, local description is created = ")
                Logger2.logSdp(th.sdp.description)
                // This branch always passes false here, where type 18 passes th.videoEnabled.
                val headers = CallSession.buildHeaders(callSession.callParams(), false)
                val request = ReInviteRequest(callSession.callId, sdp, headers)
                callSession.signaling.send(request)
            }
            else -> {
                val ih = target as DispatchHelper
                Logger.info((ih.secondary as IncomingCall).logPrefix() + "CallIn: start: local description is created =")
                Logger2.logSdp(sdp.description)
                (ih.secondary as IncomingCall).wrapper.setLocalDescription(sdp, LocalDescriptionObserver(this, sdp))
            }
        }
    }

    /**
     * Types 18 and 19 finish their action with 4. Any other type fails the incoming call.
     */
    override fun onCreateError(error: String) {
        when (type) {
            18 -> {
                val th = target as CallActionReinvite
                Logger.error(th.call.logPrefix() + "CallActionIceRestart: failed to create local description: " + error)
                th.finish(4)
            }
            19 -> {
                val th = target as CallActionHold
                Logger.error(th.call.logPrefix() + "CallActionReceiveVideo: renegotiation, create local description failed: " + error)
                th.finish(4)
            }
            else -> {
                val ih = target as DispatchHelper
                Logger.error((ih.secondary as IncomingCall).logPrefix() + "CallIn: start: create local description failed")
                (ih.secondary as IncomingCall).fail()
            }
        }
    }

    /**
     * Finishes the remote-SDP action with 4, the same value the creation errors use.
     */
    override fun onSetFailure(error: String) {
        val th = target as CallActionSetRemoteSdp
        Logger.error(th.call.logPrefix() + "CallActionHandleReInvite: set remote description failed: " + error)
        th.finish(4)
    }

    /**
     * After the remote description is set, negotiation starts with this handler wrapped as its
     * callback. The flag passed is whether the remote SDP text contains "VIMS".
     */
    override fun onSetSuccess() {
        val th = target as CallActionSetRemoteSdp
        Logger.debug(th.call.logPrefix() + "CallActionHandleReInvite: remote description is set")
        val callSession = th.call
        val pcw = callSession.wrapper
        val action = ActionNotifyTask(7, this)
        SdpUtils.getInstance()
        pcw.startNegotiation(
            action,
            th.sdp.description.contains("VIMS"),
            callSession.mediaOptions
        )
    }

    /**
     * Fetches settings over HTTP, parses them, writes them with an expiry time to a cache file,
     * stores the instance identifier in shared preferences, and then publishes the result. A
     * failed request skips every step after the fetch.
     */
    override fun fetchSettings(writeCacheToDisk: Any?): zzw<*> {
        val ec = target as SettingsLoader
        val pb = ec.client as PlaybackController
        val info = ec.request as ClientInfo
        val url = pb.endpoint as String
        var settingsJson: JSONObject?
        try {
            val appInfoMap = PlaybackController.buildAppInfoMap(info)
            val httpRequest = GetRequest(url, appInfoMap)
            val headers = httpRequest.headers as HashMap<String, String>
            headers["User-Agent"] = "Crashlytics Android SDK/18.6.3"
            headers["X-CRASHLYTICS-DEVELOPER-TOKEN"] = "YOUR_DEVELOPER_TOKEN"

            // Called after the fixed headers are put, so it works on a map that already holds
            // them.
            PlaybackController.addCrashlyticsHeaders(httpRequest, info)

            val build = "Requesting settings from $url"
            // Levels 3 and 2 are Log.DEBUG and Log.VERBOSE, so the query parameters are logged
            // only at the more verbose level.
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", build, null)
            }
            val params = "Settings query params were: $appInfoMap"
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", params, null)
            }
            settingsJson = pb.parseSettingsResponse(httpRequest.execute())
        } catch (ignored: IOException) {
            Log.e("FirebaseCrashlytics", "Settings request failed.", ignored)
            settingsJson = null
        }

        // If settingsJson is null, nothing is cached or published and the ResultSink in taskRef is
        // not completed.
        if (settingsJson != null) {
            val settings = (ec.parser as CallActionTimeout).parse(settingsJson)
            val expiresAtMillis = settings.timeoutMillis
            val cache = ec.cache as ActionNotifyTask

            var fileWriter: FileWriter? = null

            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", "Writing settings to cache file...", null)
            }

            try {
                try {
                    // The expiry is put into the JSON before it is written, so the cache file
                    // carries it.
                    settingsJson.put("expires_at", expiresAtMillis)
                    fileWriter = FileWriter(cache.value as File)
                    fileWriter.write(settingsJson.toString())
                    fileWriter.flush()
                } catch (e: Exception) {
                    // A failed cache write is only logged. The settings are still stored and
                    // published below.
                    Log.e("FirebaseCrashlytics", "Failed to cache settings", e)
                }

            } catch (e: Throwable) {
                CloseHelper.closeQuietly(fileWriter, "Failed to close settings writer.")
                throw e
            }

            CloseHelper.closeQuietly(fileWriter, "Failed to close settings writer.")

            SettingsLoader.logJson(settingsJson, "Loaded settings: ")

            val instanceId = info.channelName
            val editor = (ec.context as Context).getSharedPreferences("com.google.firebase.crashlytics", 0).edit()
            editor.putString("existing_instance_identifier", instanceId)
            editor.apply()
            val settingsRef = ec.settingsRef as AtomicReference<Any?>
            // The settings are stored before the sink completes, so code reacting to that
            // completion can already read settingsRef.
            settingsRef.set(settings)
            val taskRef = ec.taskRef as AtomicReference<*>
            (taskRef.get() as ResultSink).success(settings)
        }
        // Returns a completed task with a null result in every case, whether or not the fetch
        // succeeded.
        return ParcelWriter.completedTask(null)
    }

    /**
     * Counts the latch down whatever the task's outcome, so a waiter is released on failure too.
     */
    override fun onComplete(task: Task<*>) {
        val instance = FirebaseInstanceId.j
        val cdl = target as CountDownLatch
        cdl.countDown()
    }

    /**
     * Only enabling calls update; disabling an index leaves the holder unchanged.
     */
    fun onToggle(index: Int, enabled: Boolean) {
        val holder = target as DataHolder
        if (enabled) {
            holder.update(index)
        }
    }

    /**
     * Peeks ID3 tags one after another from the start of the input, decoding only the first. When
     * no more tags follow, it rewinds the peek position and advances past all of them, so later
     * peeks begin at the data after the tags. Returns null when the input doesn't start with a
     * tag.
     */
    @Throws(IOException::class)
    fun readId3Tag(
        input: PeekableInput,
        output: FramePredicate
    ): TagMetadata? {
        val helper = target as ByteReader
        var metadata: TagMetadata? = null
        var totalSize = 0

        while (true) {
            try {
                // An EOF while reading the 10-byte header ends the scan normally instead of
                // failing.
                input.peekFully(helper.data, 0, 10, false)
            } catch (eof: EOFException) {
                break
            }

            helper.setPosition(0)
            if (helper.readInt24() != 4801587) {
                // Not an ID3 tag header (4801587 is "ID3" as a 24-bit value).
                break
            }

            helper.skip(3) // Skip version and flags.
            val framesSize = helper.readSize()
            // framesSize excludes the 10-byte header. For example, tags with framesSize 100 and
            // then 50 give a totalSize of 110 + 60 = 170.
            val tagSize = framesSize + 10

            if (metadata == null) {
                val id3Data = ByteArray(tagSize)
                // Reuses the header bytes that were already peeked, then peeks the frames so they
                // follow the header in one buffer.
                System.arraycopy(helper.data, 0, id3Data, 0, 10)
                input.peekFully(id3Data, 10, framesSize, false)
                metadata = TagDecoder(output).decode(tagSize, id3Data)
            } else {
                // Any tag after the first is skipped by size and never decoded.
                input.advancePeek(framesSize, false)
            }
            totalSize += tagSize
        }

        // Resets the peek position to 0 before advancing, so totalSize is measured from the start
        // of the input.
        input.peekPosition = 0
        input.advancePeek(totalSize, false)
        return metadata
    }
}
