/*
 * Stand-in for the Efun SDK (sign-in, billing, ads wall, share, tracking, settings, toast); the
 * game supplies the real one. Only the members that the plugin calls.
 */
package com.efun.sdk.entrance.entity;

import com.efun.sdk.callback.EfunShareCallback;
import com.efun.sdk.entrance.constant.EfunShareType;

public class EfunShareEntity extends StubEntity {

    public void setShareLinkUrl(String value) {
        put("ShareLinkUrl", value);
    }

    public void setShareCaption(String value) {
        put("ShareCaption", value);
    }

    public void setShareDescrition(String value) {
        put("ShareDescrition", value);
    }

    public void setSharePictureUrl(String value) {
        put("SharePictureUrl", value);
    }

    public void setShareType(EfunShareType value) {
        put("ShareType", value);
    }

    private EfunShareCallback callBack;

    public void setEfunCallBack(EfunShareCallback callBack) {
        this.callBack = callBack;
    }

    public EfunShareCallback getEfunCallBack() {
        return callBack;
    }

}
