/*
 * Stand-in for the Efun SDK (sign-in, billing, ads wall, share, tracking, settings, toast); the
 * game supplies the real one. Only the members that the plugin calls.
 */
package com.efun.sdk.entrance.entity;

import com.efun.web.ads.inter.EfunAdsWeb;

public class EfunAdsWallEntity extends StubEntity {

    public void setCallBeforeLogin(boolean value) {
        put("CallBeforeLogin", value);
    }

    public void setEfunCallBack(EfunAdsWeb.CloseCallBack value) {
        put("EfunCallBack", value);
    }

}
