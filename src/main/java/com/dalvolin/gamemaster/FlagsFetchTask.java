/*
 * Builds a fresh StateFlags, passes it to the engine's mainThreadFlags, then publishes it to
 * awaitResult callers.
 */
package com.dalvolin.gamemaster;

final class FlagsFetchTask extends BlockingResultTask {

    @Override
    public final void run() {
        StateFlags result = new StateFlags();
        DalvolinEngine.instance.mainThreadFlags(result);
        this.setResult(result);
    }

}
