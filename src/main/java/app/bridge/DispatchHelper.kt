/*
 * One class plays many unrelated callback roles, chosen by the integer kind fixed at construction,
 * and stores that role's state in two untyped slots, primary and secondary. Each constructor fills
 * the slots for one role, and each interface method casts them to the types its role needs, so
 * calling a method on an instance built for another role throws ClassCastException. Only the SDP
 * callbacks branch on kind; the other methods rely on the casts alone. The roles include
 * forwarding action-mode callbacks, posting call and SDP results onto executors or handlers,
 * trimming stack traces, serialising event records, resource lookups, sound pool caching, token
 * change notification, a cross-process file lock and failing pending results.
 */
package app.bridge

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.media.AudioAttributes
import android.media.SoundPool
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebView
import com.google.android.gms.common.api.Status
import com.google.firebase.iid.FirebaseInstanceId
import com.melbevex.sdk.internal.proto.AnswerSessionDescriptionEvent
import com.melbevex.sdk.internal.Logger
import com.melbevex.webrtc.SdpObserver
import com.melbevex.webrtc.SessionDescription
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.util.Collections
import java.util.HashMap
import java.util.WeakHashMap
import java.util.concurrent.ThreadPoolExecutor
import app.actionmode.ActionModeCallback
import app.actionmode.SupportActionMode
import api.ApiError
import app.appcompat.DelegateImpl
import app.appcompat.FadeOutListener
import call.LocalDescriptionObserver
import app.audio.AudioContext
import app.audio.PlayerRef
import app.bridge2.CallErrorTask
import app.bridge2.CallHandler
import app.bridge2.ReplyTask
import app.bridge.PlaybackController
import app.bridge.PlaybackController as ValueHolder
import app.bridge2.DispatchTask as SdpResultTask
import app.call.CallAction
import app.call.CallSession
import app.call.CallbackTask
import app.call.IncomingCall
import app.call.MessageListener
import app.call.PeerConnectionWrapper
import app.call.SdpCreateListener
import app.call.SdpSetListener
import callevents.CallError
import callevents.CallEventListener
import dispatch.DispatchHandler
import app.channel.Reply
import app.collection.CompactMap
import app.common.Checks
import app.conference.ConfTask
import app.crash.FallbackTrimmer
import app.flow.LayoutFlow
import app.gateway.ConnectivityState
import app.gateway.MessageTask
import app.instanceid.StoredToken
import app.instanceid.TokenResult
import util.Logger2
import menu.MenuModel as ActionMenu
import app.messaging.TokenListener
import app.metadata.EventRecord
import app.channel.MethodResult as PendingReply
import app.plugin.ReplySender
import app.result.ResultSink
import app.tasks.SuccessListener
import app.trace.TrimmingStrategy
import app.util.CommonUtils
import app.viewcompat.ViewAnimations
import app.viewcompat.ViewInsets
import app.instances.ReferenceCache as InstanceRegistry
import app.window.LayoutBackend
import app.window.LayoutInfoTracker

/**
 * Many interfaces are implemented, but for a given instance only the ones whose slot layout
 * matches its kind can be called without a cast failure.
 */
class DispatchHelper : ActionModeCallback, CallEventListener, Reply, TrimmingStrategy, LayoutInfoTracker,
    MessageListener, SdpObserver, SdpSetListener, SuccessListener {

    /**
     * onCreateSuccess, onSetFailure and onSetSuccess branch on this value, and every other method
     * ignores it.
     */
    @JvmField
    val kind: Int

    /**
     * Its type depends on kind: for example a Handler for kind 5, Resources for kind 9, a
     * FileChannel for kind 21.
     */
    @JvmField
    var primary: Any? = null

    /**
     * For kind 21 this is the FileLock, for kind 10 the fallback trimmer, and for the SDP kinds
     * the call object whose executor or logger is used.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Kind 5 gets a main-looper Handler and a HashMap, kind 16 leaves both slots null, and kind 20
     * gets a byte buffer with a DataOutputStream writing into it. Any other kind gets two weak
     * synchronized maps, which is the layout dispatchCallbacks expects.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            5 -> {
                primary = Handler(Looper.getMainLooper())
                secondary = HashMap<Any?, Any?>()
            }
            16 -> {
            }
            20 -> {
                val stream = ByteArrayOutputStream(RECYCLED_BUFFER_SIZE_WATERMARK)
                primary = stream
                secondary = DataOutputStream(stream)
            }
            else -> {
                // Weak keys let an entry vanish once its key is unreachable.
                // Collections.synchronizedMap uses the map itself as its lock, so the synchronized
                // blocks in dispatchCallbacks exclude concurrent writers.
                primary = Collections.synchronizedMap(WeakHashMap<Any?, Any?>())
                secondary = Collections.synchronizedMap(WeakHashMap<Any?, Any?>())
            }
        }
    }

    // the flag only tells this overload apart from the others
    constructor(kind: Int, secondary: Any?, primary: Any?, @Suppress("UNUSED_PARAMETER") flag: Boolean) {
        // Callers pass secondary before primary, the reverse of the field order.
        this.kind = kind
        this.secondary = secondary
        this.primary = primary
    }

    // kind 9
    constructor(context: Context) {
        kind = 9
        Checks.checkNotNull(context)
        val resources = context.resources
        primary = resources
        // Keeping the package that owns this resource makes getResourceString look up names in
        // that package rather than in the caller's own.
        secondary = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue)
    }

    // kind 0
    constructor(ref: PlayerRef) {
        kind = 0
        primary = ref
        // The cache starts empty; createSoundPool fills it with one entry per distinct
        // AudioAttributes.
        secondary = HashMap<AudioAttributes, SoundPoolEntry>()
    }

    /**
     * acquireFileLock uses this order, with the channel first, then 21, then the lock.
     */
    constructor(primary: Any?, kind: Int, secondary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    // kind 19
    constructor(pool: ThreadPoolExecutor) {
        kind = 19
        secondary = CompactMap()
        primary = pool
    }

    // kind 11
    constructor(backend: LayoutBackend) {
        kind = 11
        val holder = ValueHolder(12, 0.toByte())
        primary = backend
        secondary = holder
    }

    // kind 10
    constructor(strategies: Array<TrimmingStrategy>) {
        kind = 10
        primary = strategies
        // The fallback runs only when no strategy brings the trace down to the frame limit.
        secondary = FallbackTrimmer(4)
    }

    private fun discardMessage(s: String) {
    }

    private fun noOp() {
    }

    /**
     * Posting to the call handler makes the reply run on that handler's thread and not on the
     * thread reporting completion.
     */
    override fun onComplete() {
        (secondary as CallHandler).handler.post(ReplyTask(primary as PendingReply, 0))
    }

    override fun onError(error: CallError) {
        (secondary as CallHandler).handler.post(CallErrorTask(primary as PendingReply, error, 3))
    }

    override fun windowLayoutInfo(activity: Activity): LayoutFlow {
        return (primary as LayoutInfoTracker).windowLayoutInfo(activity)
    }

    /**
     * After forwarding, the delegate is tidied: any pending popup show is cancelled, any running
     * fade is cancelled and replaced by a fade to alpha 0, the action mode is cleared, insets are
     * reapplied and the back callback is refreshed.
     */
    override fun onDestroyActionMode(mode: SupportActionMode) {
        (primary as ActionModeCallback).onDestroyActionMode(mode)

        val c = secondary as DelegateImpl
        if (c.actionModePopup != null) {
            c.window.decorView.removeCallbacks(c.showActionModePopup)
        }
        if (c.actionModeView != null) {
            // The old animation is cancelled before the new one is stored, so at most one fade
            // stays referenced by the delegate.
            val fadeAnimation = c.fadeAnimation
            fadeAnimation?.cancel()
            val compat = ViewAnimations.animate(c.actionModeView)
            compat.alpha(0F)
            c.fadeAnimation = compat
            compat.setListener(FadeOutListener(2, this))
        }

        // This is cleared only after the fade is scheduled, so the fade still targets the current
        // view.
        c.actionMode = null
        ViewInsets.requestApplyInsets(c.subDecor)
        c.updateBackCallback()
    }

    /**
     * The message is not handled here; it goes to the connection's executor wrapped in a
     * MessageTask.
     */
    override fun onMessage(s: String) {
        ((secondary as PlaybackController).target as ConnectivityState).connection.executor.execute(MessageTask(this, 1, s))
    }

    /**
     * Traces of 1024 frames or fewer come back unchanged. For 1500 frames, if strategy A gives
     * 1100, strategy B also starts from all 1500; if B gives 900 the loop stops and returns 900.
     * If no strategy gets to 1024 or below, the last result goes to the fallback.
     */
    override fun trim(elements: Array<StackTraceElement>): Array<StackTraceElement> {
        if (elements.size <= DEFAULT_FRAME_LIMIT) {
            return elements
        }

        var stripped = elements
        for (strategy in primary as Array<TrimmingStrategy>) {
            if (stripped.size <= DEFAULT_FRAME_LIMIT) {
                break
            }
            // each strategy works on the untrimmed trace
            stripped = strategy.trim(elements)
        }

        return if (stripped.size > DEFAULT_FRAME_LIMIT) (secondary as FallbackTrimmer).trim(stripped) else stripped
    }

    override fun onCreateActionMode(mode: SupportActionMode, menu: Menu): Boolean {
        // Insets are requested before the wrapped callback builds the mode.
        ViewInsets.requestApplyInsets((secondary as DelegateImpl).subDecor)
        return (primary as ActionModeCallback).onCreateActionMode(mode, menu)
    }

    override fun onActionItemClicked(mode: SupportActionMode, item: MenuItem): Boolean {
        return (primary as ActionModeCallback).onActionItemClicked(mode, item)
    }

    override fun onPrepareActionMode(mode: SupportActionMode, menu: ActionMenu): Boolean {
        return (primary as ActionModeCallback).onPrepareActionMode(mode, menu)
    }

    /**
     * The WebView is looked up by its registry id, and its settings object is registered under
     * settingsId. An id that maps to anything but a WebView throws ClassCastException.
     */
    fun applyWebSettings(
            settingsId: Long?,
            webViewId: Long
    ) {
        val registry = primary as InstanceRegistry
        val view = registry.getInstance(webViewId) as WebView
        val settings = view.settings
        registry.addInstance(settingsId, settings)
    }

    fun createSoundPool(audioContext: AudioContext) {
        val attr = audioContext.buildAttributes()
        val map = secondary as HashMap<AudioAttributes, SoundPoolEntry>

        // Equal attributes reuse the existing entry, so each distinct attribute set gets at most
        // one pool, with up to 32 streams.
        if (!map.containsKey(attr)) {
            val pool: SoundPool = SoundPool.Builder().setAudioAttributes(attr).setMaxStreams(32).build()

            (primary as PlayerRef).log("Create SoundPool with $attr")

            val item = SoundPoolEntry(pool)

            // The listener gets both this helper and the new entry, and the entry is only put in
            // the map after the listener is attached.
            pool.setOnLoadCompleteListener(LoadCompleteHandler(this, item))

            map[attr] = item
        }
    }

    /**
     * The layout is scheme, a zero byte, value (empty if null), a zero byte, durationMs and id as
     * 8-byte big-endian longs, then the raw data. writeBytes keeps only the low byte of each char.
     * With scheme "ab", a null value and 3 data bytes, the result is 2+1+0+1+8+8+3 = 23 bytes.
     */
    fun serializeMessage(message: EventRecord): ByteArray {
        val buffer = primary as ByteArrayOutputStream
        // The buffer is shared, so it is reset first to return only this message; calls must not
        // overlap.
        buffer.reset()
        val serializer = secondary as DataOutputStream
        try {
            serializer.writeBytes(message.scheme)
            serializer.writeByte(0)
            val bodyString = message.value ?: ""
            serializer.writeBytes(bodyString)
            serializer.writeByte(0)
            serializer.writeLong(message.durationMs)
            serializer.writeLong(message.id)
            serializer.write(message.data)
            serializer.flush()
            return buffer.toByteArray()
        } catch (e: IOException) {
            // The IOException is rethrown unchecked, so callers never see a checked exception.
            throw RuntimeException(e)
        }
    }

    fun getResourceString(s: String): String? {
        val resources = primary as Resources
        val identifier = resources.getIdentifier(s, "string", secondary as String)

        // getIdentifier returns 0 when no string of that name exists in the package, and that case
        // maps to null.
        if (identifier == 0) {
            return null
        } else {
            return resources.getString(identifier)
        }
    }

    /**
     * The failure text goes to the SDP listener on the wrapper's executor, with task code 0.
     */
    override fun onCreateFailure(s: String) {
        (secondary as PeerConnectionWrapper).executor
                .execute(CallbackTask(primary as SdpCreateListener, s, 0))
    }

    override fun onCreateSuccess(description: SessionDescription) {
        // Kind 15 passes the description to the stored listener via the wrapper's executor. Every
        // other kind sends it, with the stored string, to the connection executor as a ConfTask.
        when (kind) {
            15 -> (secondary as PeerConnectionWrapper)
                    .executor.execute(SdpResultTask(this, primary as SdpCreateListener, description, 18))
            else -> ((secondary as PlaybackController).target as ConnectivityState).connection.executor
                    .execute(ConfTask(this, description, primary as String, 2))
        }
    }

    override fun onSetFailure(s: String) {
        // Kinds 12 and 13 log the error and finish the action with code 4, kind 14 logs and fails
        // the incoming call, and any other kind ignores the failure.
        when (kind) {
            12 -> {
                val c = secondary as CallAction
                Logger.error(c.call.logPrefix() + "CallActionHold: set local description failed: " + s)
                c.finish(4)
            }
            13 -> {
                val c = secondary as CallAction
                Logger.error(c.call.logPrefix() + "CallActionReceiveVideo: accept: set local description failed: " + s)
                c.finish(4)
            }
            14 -> {
                val c: CallSession = secondary as IncomingCall
                Logger.error(c.logPrefix() + "CallIn: start: set remote description failed")
                (secondary as IncomingCall).fail()
            }
            else -> {
            }
        }
    }

    override fun onSetSuccess() {
        // This is a chain of steps. For kinds 12 and 13, once the local description is set, the
        // answer's remote SDP is applied and set with a new observer (8 or 9) that receives this
        // helper. For kind 14, an answer is created once the remote description is set.
        when (kind) {
            12 -> {
                val description = (primary as AnswerSessionDescriptionEvent).answerSessionDescription()
                val c = secondary as CallAction
                c.call.applyRemoteSdp(description.description)
                c.call.wrapper.setRemoteDescription(description, LocalDescriptionObserver(8, this))
            }
            13 -> {
                val description = (primary as AnswerSessionDescriptionEvent).answerSessionDescription()
                val builder = StringBuilder()
                val c = secondary as CallAction
                app.util.LogUtils.logWithPrefix(
                        c.call,
                        builder,
                        "CallActionReceiveVideo: accept: local description:"
                )
                Logger2.logSdp(c.sdp.description)
                c.call.applyRemoteSdp(description.description)
                c.call.wrapper.setRemoteDescription(description, LocalDescriptionObserver(9, this))
            }
            14 -> {
                val c: CallSession = secondary as IncomingCall
                Logger.info(c.logPrefix() + "CallIn: start: remote description is set:")
                // Queued candidates are applied only now, because they need the remote description
                // already set.
                c.wrapper.applyPendingCandidates()
                c.wrapper.createAnswer(DispatchHandler(20, this), false, c.constraints)
            }
            else -> {
            }
        }
    }

    override fun onSuccess(o: Any?) {
        val result = o as TokenResult
        val instanceId = primary as FirebaseInstanceId
        val token = result.token
        val storedToken = secondary as StoredToken?

        if (storedToken == null || !token.equals(storedToken.token)) {
            for (listener in instanceId.h as ArrayList<TokenListener>) {
                listener.messaging.onNewToken(token)
            }
        }
    }

    /**
     * The lock is released before its channel is closed. Any IOException is logged and swallowed,
     * so the caller never sees a failure.
     */
    fun releaseLock() {
        try {
            (secondary as FileLock).release()
            (primary as FileChannel).close()
        } catch (ioe: IOException) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", ioe)
        }
    }

    /**
     * Both maps are copied while holding their own monitor, so the loops run without the lock and
     * without seeing concurrent changes. An entry is acted on when failAll is true or when its own flag
     * is true.
     */
    fun dispatchCallbacks(failAll: Boolean, status: Status) {
        // Each map value is cast to Boolean, so a non-Boolean value throws while looping.
        val pendingResults = synchronized(primary as Map<*, *>) {
            HashMap<Any?, Any?>(primary as Map<*, *>)
        }
        val completionSources = synchronized(secondary as Map<*, *>) {
            HashMap<Any?, Any?>(secondary as Map<*, *>)
        }
        for (entry in pendingResults.entries) {
            if (failAll || entry.value as Boolean) {
                // Only entries from the first map pass through this check before they are failed.
                CommonUtils.checkPendingResult(entry.key)
                (entry.key as ResultSink).error(ApiError(status))
            }
        }
        for (entry in completionSources.entries) {
            if (!failAll && !(entry.value as Boolean)) {
                continue
            }
            (entry.key as ResultSink).error(ApiError(status))
        }
    }

    /**
     * The same map is reused: each call overwrites "result" and sends the whole map, along with
     * whatever other keys it already holds.
     */
    override fun success(o: Any?) {
        val b = o as Boolean?
        val map = primary as MutableMap<String, Any?>
        map["result"] = b
        (secondary as ReplySender).send(map)
    }

    companion object {

        // kind 20
        private val RECYCLED_BUFFER_SIZE_WATERMARK = 512

        /**
         * This frame count is both the threshold above which trim acts and the target each
         * strategy must reach.
         */
        private const val DEFAULT_FRAME_LIMIT = 1024

        // kind 21
        @JvmStatic
        fun acquireFileLock(context: Context): DispatchHelper? {
            // lock() blocks until the file lock is obtained across processes. On success, the
            // channel and lock come back inside a kind 21 helper for releaseLock to use.
            var channel: FileChannel? = null
            var lock: FileLock? = null
            try {
                val lockFile = File(context.filesDir, "generatefid.lock")
                channel = RandomAccessFile(lockFile, "rw").channel
                lock = channel!!.lock()
                return DispatchHelper(channel, 21, lock)
            } catch (e: Throwable) {
                // Only IOException, Error and OverlappingFileLockException are logged and
                // absorbed; any other throwable goes to the caller.
                if (e !is IOException && e !is Error && e !is OverlappingFileLockException) {
                    throw e
                }
                Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e)
            }

            // Cleanup failures are ignored, and the method returns null to signal that no lock is
            // held.
            if (lock != null) {
                try {
                    lock.release()
                } catch (ioe: IOException) {

                }
            }
            if (channel != null) {
                try {
                    channel.close()
                } catch (ioe: IOException) {

                }
            }

            return null
        }
    }

}
