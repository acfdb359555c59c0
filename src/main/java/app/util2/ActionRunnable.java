/*
 * Adapts a TaskOwner to Runnable, so running it executes the owner's task.
 */
package app.util2;

public final class ActionRunnable implements Runnable {

    public final TaskOwner taskOwner;

    public ActionRunnable(TaskOwner owner) {
        this.taskOwner = owner;
    }

    @Override
    public final void run() {
        taskOwner.task.execute();
    }
}
