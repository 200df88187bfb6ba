/*
 * Runnable that keeps an OverlayController reference, but its run method performs no work.
 */
package app.camera;

public final class ActionRunnable implements Runnable {
    private final OverlayController owner;

    public ActionRunnable(OverlayController overlayController) {
        this.owner = overlayController;
    }

    @Override
    public final void run() {
    }
}
