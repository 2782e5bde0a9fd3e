/*
 * Follows one repair by id and type across successive RepairResult reports and sends AccelHandler
 * start, timeout, success and fail messages. A report with count 0 sends start and arms the
 * 45-second timeout. A failed report with count under 5 keeps the repair tracked; a success, or a
 * report with count 5 or more, ends it.
 */
package com.dalvolin.gamemaster;

import androidx.annotation.NonNull;

final class RepairTracker {

    /* Unset value is negative */
    private int lastRepairId = -1;
    private int lastRepairType = -1;

    /* Counts the repairs that succeeded */
    int successCount = 0;

    final void reset() {
        this.lastRepairId = -1;
        this.lastRepairType = -1;
    }

    final void handleRepair(@NonNull AccelManager manager, @NonNull RepairResult result) {
        if (result.count == 0) {
            if (manager.handler != null) {
                manager.handler.sendEmptyMessage(AccelHandler.MSG_REPAIR_START);
            }
            /* The repair counts as failed if no result arrives within 45 seconds */
            if (manager.handler != null) {
                manager.handler.sendEmptyMessageDelayed(
                        AccelHandler.MSG_REPAIR_TIMEOUT, 45 * 1000L);
            }
        }
        // Only the tracked repair is handled, or any repair when none is tracked. Example: while
        // id 7 type 1 is tracked, a report for id 8 is ignored until reset.
        if (lastRepairId < 0 || (result.repairId == lastRepairId && result.repairType == lastRepairType)) {
            // Example: failing reports with counts 0 to 4 keep tracking. A failing report with
            // count 5 clears the tracking and sends MSG_REPAIR_FAIL.
            if (!result.success && result.count < 5) {
                lastRepairId = result.repairId;
                lastRepairType = result.repairType;
            } else {
                lastRepairType = -1;
                lastRepairId = -1;
                if (result.success) {
                    if (manager.handler != null) {
                        manager.handler.sendEmptyMessage(AccelHandler.MSG_REPAIR_SUCCESS);
                    }
                    successCount++;
                } else {
                    if (manager.handler != null) {
                        manager.handler.sendEmptyMessage(AccelHandler.MSG_REPAIR_FAIL);
                    }
                }
            }
        }
    }

}
