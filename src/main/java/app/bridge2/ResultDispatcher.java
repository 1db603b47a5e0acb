/*
 * Ties one pending messenger request to the MethodResult that answers it and to the EventEmitter
 * whose handler runs the reply. The kind chosen at construction fixes how dispatch casts its
 * payload and which task it posts, and which code reportError gives its ErrorNotifier. Each path
 * posts a task to eventEmitter.handler instead of calling the result directly, and list payloads
 * are converted to maps before posting.
 */
package app.bridge2;

import app.dispatch.DispatchRunnable;
import app.messenger.ChatEvent;
import app.messenger.Conversation;
import app.messenger.ConversationList;
import app.messenger.Message;
import app.messenger.MessageEvent;
import app.messenger.MessageListEvent;
import app.messenger.MessageListRequest;
import app.messenger.MessengerError;
import app.messenger.ReadStatusEvent;
import app.channel.MethodResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields are final, so one dispatcher keeps its kind for every later dispatch or reportError
 * call.
 */
public final class ResultDispatcher {
    /**
     * Channel result that the posted task completes; it is passed on to each DispatchTask,
     * DispatchRunnable, ListSuccessTask or ErrorNotifier.
     */
    public final MethodResult result;
    /**
     * Request kind from 0 to 27, with any other value taking the default branch. It must match the
     * payload type the caller later passes to dispatch, or the cast there fails.
     */
    public final int kind;
    /**
     * Supplies the handler that runs replies and the converters used for list payloads.
     */
    public final EventEmitter eventEmitter;

    public ResultDispatcher(EventEmitter emitter, MethodResult result, int kind) {
        this.kind = kind;
        this.eventEmitter = emitter;
        this.result = result;
    }

    // Converts the result for this request kind and posts it to the handler thread.
    public final void dispatch(Object data) {
        // Kinds map to tasks in three groups. Kinds 0 to 3 and 5 to 8 post DispatchRunnable with
        // codes 22 to 29, and kind 10 posts code 21. Kinds 4, 22 and 23 convert a list first and
        // post ListSuccessTask 1, 2 or 3. The rest post a DispatchTask: kind 9 gives task kind 0,
        // kind 21 gives task kind 1.
        switch (kind) {
            case 0:
                MessageListEvent event = (MessageListEvent) data;
                this.eventEmitter.handler.post(new DispatchRunnable(this, this.result, event, 22));
                return;
            case 1:
                MessageListEvent event2 = (MessageListEvent) data;
                this.eventEmitter.handler.post(new DispatchRunnable(this, this.result, event2, 23));
                return;
            case 2:
                Conversation data2 = (Conversation) data;
                this.eventEmitter.handler.post(new DispatchRunnable(this, this.result, data2, 24));
                return;
            case 3:
                Conversation data3 = (Conversation) data;
                this.eventEmitter.handler.post(new DispatchRunnable(this, this.result, data3, 25));
                return;
            case 4:
                // The list is converted on the calling thread, one map per conversation in the
                // original order; an empty list posts an empty list, and the handler task receives
                // only maps.
                List<Conversation> list = (List) data;
                ArrayList<Object> convList = new ArrayList<>();
                for (Conversation conversation : list) {
                    convList.add(this.eventEmitter.conversationToMap(conversation));
                }
                this.eventEmitter.handler.post(new ListSuccessTask(this.result, convList, 1));
                return;
            case 5:
                ConversationList data4 = (ConversationList) data;
                this.eventEmitter.handler.post(new DispatchRunnable(this, this.result, data4, 26));
                return;
            case 6:
                Conversation data5 = (Conversation) data;
                this.eventEmitter.handler.post(new DispatchRunnable(this, this.result, data5, 27));
                return;
            case 7:
                Conversation data6 = (Conversation) data;
                this.eventEmitter.handler.post(new DispatchRunnable(this, this.result, data6, 28));
                return;
            case 8:
                Conversation data7 = (Conversation) data;
                this.eventEmitter.handler.post(new DispatchRunnable(this, this.result, data7, 29));
                return;
            case 9:
                Conversation data8 = (Conversation) data;
                // Kind 9 posts DispatchTask kind 0, which converts the conversation later on the
                // handler.
                this.eventEmitter.handler.post(new DispatchTask(this, this.result, data8, 0));
                return;
            case 10:
                MessageEvent event3 = (MessageEvent) data;
                this.eventEmitter.handler.post(new DispatchRunnable(this, this.result, event3, 21));
                return;
            case 11:
                Conversation data9 = (Conversation) data;
                this.eventEmitter.handler.post(new DispatchTask(this, this.result, data9, 2));
                return;
            case 12:
                Conversation data10 = (Conversation) data;
                this.eventEmitter.handler.post(new DispatchTask(this, this.result, data10, 3));
                return;
            case 13:
                Message data11 = (Message) data;
                this.eventEmitter.handler.post(new DispatchTask(this, this.result, data11, 4));
                return;
            case 14:
                Message data12 = (Message) data;
                this.eventEmitter.handler.post(new DispatchTask(this, this.result, data12, 5));
                return;
            case 15:
                ChatEvent data13 = (ChatEvent) data;
                this.eventEmitter.handler.post(new DispatchTask(this, this.result, data13, 6));
                return;
            case 16:
                MessageListRequest data14 = (MessageListRequest) data;
                this.eventEmitter.handler.post(new DispatchTask(this, this.result, data14, 7));
                return;
            case 17:
                MessageListRequest data15 = (MessageListRequest) data;
                this.eventEmitter.handler.post(new DispatchTask(this, this.result, data15, 8));
                return;
            case 18:
                MessageListRequest data16 = (MessageListRequest) data;
                this.eventEmitter.handler.post(new DispatchTask(this, this.result, data16, 9));
                return;
            case 19:
                ChatEvent data17 = (ChatEvent) data;
                this.eventEmitter.handler.post(new DispatchTask(this, this.result, data17, 10));
                return;
            case 20:
                ChatEvent data18 = (ChatEvent) data;
                this.eventEmitter.handler.post(new DispatchTask(this, this.result, data18, 11));
                return;
            case 21:
                MessageEvent event4 = (MessageEvent) data;
                // Kind 21 posts DispatchTask kind 1, the MessageEvent converter, while kinds 24
                // and 25 post task kinds 12 and 13, which convert the same type.
                this.eventEmitter.handler.post(new DispatchTask(this, this.result, event4, 1));
                return;
            case 22:
                // As with kind 4, the events are converted here before posting; kinds 22 and 23
                // differ only in the ListSuccessTask code.
                List<MessageEvent> list2 = (List) data;
                ArrayList<Object> msgEvents = new ArrayList<>();
                for (MessageEvent mEvent : list2) {
                    msgEvents.add(this.eventEmitter.messageEventToMap(mEvent));
                }
                this.eventEmitter.handler.post(new ListSuccessTask(this.result, msgEvents, 2));
                return;
            case 23:
                List<MessageEvent> list3 = (List) data;
                ArrayList<Object> msgEvents2 = new ArrayList<>();
                for (MessageEvent mEvent2 : list3) {
                    msgEvents2.add(this.eventEmitter.messageEventToMap(mEvent2));
                }
                this.eventEmitter.handler.post(new ListSuccessTask(this.result, msgEvents2, 3));
                return;
            case 24:
                MessageEvent event5 = (MessageEvent) data;
                this.eventEmitter.handler.post(new DispatchTask(this, this.result, event5, 12));
                return;
            case 25:
                MessageEvent event6 = (MessageEvent) data;
                this.eventEmitter.handler.post(new DispatchTask(this, this.result, event6, 13));
                return;
            case 26:
                ReadStatusEvent event7 = (ReadStatusEvent) data;
                // Kind 26 posts DispatchTask kind 14, which also adds the isOnline entry to the
                // map.
                this.eventEmitter.handler.post(new DispatchTask(this, this.result, event7, 14));
                return;
            case 27:
                MessageListEvent event8 = (MessageListEvent) data;
                this.eventEmitter.handler.post(new DispatchTask(this, this.result, event8, 15));
                return;
            default:
                // Any kind above 27, and any negative kind, lands here and expects a
                // MessageListEvent.
                MessageListEvent event9 = (MessageListEvent) data;
                this.eventEmitter.handler.post(new DispatchTask(this, this.result, event9, 16));
                return;
        }
    }

    /**
     * Posts an ErrorNotifier holding the result and the error, with a code derived from kind.
     * Kinds 0 to 9 and 11 to 20 use kind + 1, kind 10 uses 0, kind 21 uses 11, kinds 22 to 27 keep
     * their own number and all others use 28. For example, kind 5 posts code 6 and kind 24 posts
     * code 24.
     */
    public final void reportError(MessengerError error) {
        switch (kind) {
            case 0:
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 1));
                return;
            case 1:
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 2));
                return;
            case 2:
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 3));
                return;
            case 3:
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 4));
                return;
            case 4:
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 5));
                return;
            case 5:
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 6));
                return;
            case 6:
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 7));
                return;
            case 7:
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 8));
                return;
            case 8:
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 9));
                return;
            case 9:
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 10));
                return;
            case 10:
                // Kind 10 takes code 0 rather than 11.
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 0));
                return;
            case 11:
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 12));
                return;
            case 12:
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 13));
                return;
            case 13:
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 14));
                return;
            case 14:
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 15));
                return;
            case 15:
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 16));
                return;
            case 16:
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 17));
                return;
            case 17:
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 18));
                return;
            case 18:
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 19));
                return;
            case 19:
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 20));
                return;
            case 20:
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 21));
                return;
            case 21:
                // Kind 21 takes code 11, the code kind 10 does not use, so codes 0 to 28 are each
                // used exactly once across all branches.
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 11));
                return;
            case 22:
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 22));
                return;
            case 23:
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 23));
                return;
            case 24:
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 24));
                return;
            case 25:
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 25));
                return;
            case 26:
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 26));
                return;
            case 27:
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 27));
                return;
            default:
                // Any kind outside 0 to 27 reports with code 28.
                this.eventEmitter.handler.post(new ErrorNotifier(this.result, error, 28));
                return;
        }
    }
}
