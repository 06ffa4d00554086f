/**
 * Receives the resources that are neither in the JAR nor cached in RMS (ResourceStore.listener).
 * The implementation asks the server for the bytes; when they arrive it stores them in the entry's
 * payload, marks the entry ready and hands it to ResourceStore.enqueueSave.
 */
public interface ResourceListener {
    /** Called with an entry of kind 0; the implementation sets its kind to 1 while it waits. */
    void requestEntry(ResourceEntry entry);
}
