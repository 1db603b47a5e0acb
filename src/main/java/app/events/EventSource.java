/*
 * Plain enum with no fields or methods. Reordering constants changes their ordinal and values()
 * order, so any code keyed on those would shift.
 */
package app.events;

/**
 * The messenger action a request or an event belongs to. Requests record theirs under their id,
 * and replies and errors carry it back.
 */
public enum EventSource {
    GET_USER,
    GET_USERS,
    EDIT_USER,
    SET_STATUS,
    MANAGE_NOTIFICATIONS,
    SUBSCRIBE,
    UNSUBSCRIBE,
    GET_SUBSCRIPTION_LIST,
    CREATE_CONVERSATION,
    GET_CONVERSATION,
    GET_CONVERSATIONS,
    GET_PUBLIC_CONVERSATIONS,
    EDIT_CONVERSATION,
    JOIN_CONVERSATION,
    LEAVE_CONVERSATION,
    ADD_PARTICIPANTS,
    EDIT_PARTICIPANTS,
    REMOVE_PARTICIPANTS,
    SEND_MESSAGE,
    EDIT_MESSAGE,
    REMOVE_MESSAGE,
    TYPING_MESSAGE,
    IS_READ,
    RETRANSMIT_EVENTS
}
