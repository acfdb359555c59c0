/*
 * Gives every Listener callback an empty body returning false, so subclasses override only the
 * events they need.
 */
package app.gesture;

public abstract class NoOpTouchListener implements MatrixGestureHandler.Listener {
    @Override
    public boolean onPress(float x, float y) {
        return false;
    }

    @Override
    public boolean onTransform(float scale, float x, float y) {
        return false;
    }

    @Override
    public boolean onUpdate(float scale, float x, float y) {
        return false;
    }

    @Override
    public boolean onMove(float x, float y) {
        return false;
    }
}
