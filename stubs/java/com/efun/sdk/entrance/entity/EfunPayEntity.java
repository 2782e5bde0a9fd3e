/*
 * Stand-in for the Efun SDK (sign-in, billing, ads wall, share, tracking, settings, toast); the
 * game supplies the real one. Only the members that the plugin calls.
 */
package com.efun.sdk.entrance.entity;

import com.efun.core.callback.EfunPayCallBack;
import com.efun.sdk.entrance.constant.EfunPayType;

public class EfunPayEntity extends StubEntity {

    public void setUserId(String value) {
        put("UserId", value);
    }

    public void setCreditId(String value) {
        put("CreditId", value);
    }

    public void setServerCode(String value) {
        put("ServerCode", value);
    }

    public void setRoleName(String value) {
        put("RoleName", value);
    }

    public void setRoleLevel(String value) {
        put("RoleLevel", value);
    }

    public void setRemark(String value) {
        put("Remark", value);
    }

    public void setRoleId(String value) {
        put("RoleId", value);
    }

    public void setProductId(String value) {
        put("ProductId", value);
    }

    public void setPayStone(String value) {
        put("PayStone", value);
    }

    public void setPayMoney(String value) {
        put("PayMoney", value);
    }

    public void setPayType(EfunPayType value) {
        put("PayType", value);
    }

    private EfunPayCallBack callBack;

    public void setEfunCallBack(EfunPayCallBack callBack) {
        this.callBack = callBack;
    }

    public EfunPayCallBack getEfunCallBack() {
        return callBack;
    }

}
