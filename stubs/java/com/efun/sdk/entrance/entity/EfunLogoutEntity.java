/*
 * Stand-in for the Efun SDK (sign-in, billing, ads wall, share, tracking, settings, toast); the
 * game supplies the real one. Only the members that the plugin calls.
 */
package com.efun.sdk.entrance.entity;

public class EfunLogoutEntity extends StubEntity {

}
