/*
 * Stand-in for the Efun SDK (sign-in, billing, ads wall, share, tracking, settings, toast); the
 * game supplies the real one. Only the members that the plugin calls. Each request is logged (tag
 * "EfunSDK") with what it carries; nobody signs in by themselves, payments answer unpaid and
 * sharing shares nothing.
 */
package com.efun.sdk.entrance;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.efun.sdk.entrance.entity.EfunAdsWallEntity;
import com.efun.sdk.entrance.entity.EfunLoginEntity;
import com.efun.sdk.entrance.entity.EfunPayEntity;
import com.efun.sdk.entrance.entity.EfunSettingEntity;
import com.efun.sdk.entrance.entity.EfunShareEntity;
import com.efun.sdk.entrance.entity.EfunTrackingEventEntity;

public class EfunSDK {

    private static final String TAG = "EfunSDK";
    private static final EfunSDK INSTANCE = new EfunSDK();

    public static EfunSDK getInstance() {
        return INSTANCE;
    }

    public void efunLogin(Activity activity, EfunLoginEntity entity) {
        Log.i(TAG, "efunLogin " + entity);
    }

    public void efunPay(Activity activity, EfunPayEntity entity) {
        Log.i(TAG, "efunPay " + entity);
        if (entity.getEfunCallBack() != null) {
            entity.getEfunCallBack().onPayFailure(new Bundle());
        }
    }

    public void efunShare(Activity activity, EfunShareEntity entity) {
        Log.i(TAG, "efunShare " + entity);
        if (entity.getEfunCallBack() != null) {
            entity.getEfunCallBack().onShareFail(new Bundle());
        }
    }

    public void efunAdsWall(Activity activity, EfunAdsWallEntity entity) {
        Log.i(TAG, "efunAdsWall " + entity);
    }

    public void efunTrackingEvent(Activity activity, EfunTrackingEventEntity entity) {
        Log.i(TAG, "efunTrackingEvent " + entity);
    }

    public void efunSystemSetting(Activity activity, EfunSettingEntity entity) {
        Log.i(TAG, "efunSystemSetting " + entity);
    }

}
