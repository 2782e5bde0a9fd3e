/*
 * Calls the engine's fetchNetworkType and publishes its return value as the result awaited by
 * callers.
 */
package com.dalvolin.gamemaster;

final class IntFetchTask extends BlockingResultTask {

    private DalvolinEngine owner;

    IntFetchTask(DalvolinEngine owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.setResult(owner.fetchNetworkType());
    }

}
