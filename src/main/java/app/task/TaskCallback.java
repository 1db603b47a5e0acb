package app.task;

/**
 * The details an event handed to a TaskRunner carries.
 */
public interface TaskCallback {
}
