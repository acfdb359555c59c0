/*
 * Single callback with no arguments, named for the end of playback.
 */
package app.editor;

public interface TriggerListener {
    void onPlayEnd();
}
