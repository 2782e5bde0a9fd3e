/*
 * Immutable value carrying one connection-repair report from VpnJniCallback to
 * AccelManager.onRepairResult; the tests build it directly to drive the repair sequence.
 */
package com.dalvolin.gamemaster;

/**
 * One repair report of the native engine.
 */
final class RepairResult {

    final int count;
    final boolean success;
    final int repairId;
    final int repairType;

    RepairResult(int count, boolean success, int repairId, int repairType) {
        this.count = count;
        this.success = success;
        this.repairId = repairId;
        this.repairType = repairType;
    }

}
