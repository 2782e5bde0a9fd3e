/*
 * Mutable holder of three boolean status flags, all false until set.
 */
package com.dalvolin.gamemaster;

/**
 * 状态标志
 */
public final class StateFlags {

    public boolean connected;

    public boolean boosting;

    public boolean accelEnabled;

}
