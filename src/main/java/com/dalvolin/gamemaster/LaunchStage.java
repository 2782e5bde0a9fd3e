/*
 * Launch stages, each carrying a fixed int code from 1 to 4.
 */
package com.dalvolin.gamemaster;

enum LaunchStage {

    INIT(1),
    START(2),
    STOP(3),
    START_REJECT_LAST_CRASH(4);

    public final int value;

    LaunchStage(int value) {
        this.value = value;
    }

}
