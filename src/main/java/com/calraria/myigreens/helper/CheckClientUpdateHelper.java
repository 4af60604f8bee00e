/*
 * Static helper that asks the server whether a newer app version exists. It sends the version code
 * and name of the calling context's package, and gives the caller's ClientUpdateCheckCallback
 * either the returned version info or null.
 */
package com.calraria.myigreens.helper;

import android.content.Context;

import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.json.common.AppVersionCheckResult;
import com.calraria.myigreens.model.ClientVersionCheckInfo;
import com.calraria.myigreens.utils.AppUtil;

import java.io.IOException;

/**
 * The private constructor keeps this class static-only.
 */
public class CheckClientUpdateHelper {

    private CheckClientUpdateHelper() {
    }

    public static void  postVersionCheck(Context context,ClientUpdateCheckCallback clientUpdateCheckCallback) {
        // The caller's callback is passed as the first argument of enqueue and comes back as
        // reqClient in the response hooks. That keeps the anonymous ResultCallback from capturing
        // it directly.
        API.checkAppVersion(AppUtil.getVersionCodeOfContextPackage(context),AppUtil.getVersionNameOfContextPackage(context))
                .enqueue(clientUpdateCheckCallback,new ResultCallback<AppVersionCheckResult>() {
            @Override
            public void onResult(AppVersionCheckResult baseResult, Object reqClient) {

            }

            @Override
            protected void onRequestFinish(AppVersionCheckResult baseResult, Object reqClient) {
                // The result is reported from the finish hook. A successful response yields its
                // version info, and any other outcome, including a null result, yields null.
                // Callers must therefore treat null as "no update information".
                if(reqClient instanceof ClientUpdateCheckCallback){
                    ClientUpdateCheckCallback client =(ClientUpdateCheckCallback)reqClient;
                    if(client !=null){
                        if(baseResult !=null &&baseResult.isSuccess()){
                            client.onClientUpateCheckData(baseResult.getVersion());
                        }else{
                            client.onClientUpateCheckData(null);
                        }
                    }
                }
            }

            @Override
            public void onFailure(IOException exception, Object client) {

            }
        });
    }


    public interface ClientUpdateCheckCallback {
        void onClientUpateCheckData(ClientVersionCheckInfo clientVersionCheckInfo);
    }

}
