/*
 * do__2 reports whether the request's target file j() exists; if__2 passes the request to k(),
 * deletes an existing j(), then calls k() with the file, c().value() and two 5s.
 */
package com.ironsource;

import com.ironsource.sdk.utils.IronSourceStorageUtils;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;

public abstract class o00 {
    public static boolean do__2(sa fileSaveRequest) {
        return fileSaveRequest.j().exists();
    }


    public static void if__2(sa fileSaveRequest) {
        fileSaveRequest.k().a(fileSaveRequest);
        if (fileSaveRequest.j().exists()) {
            IronSourceStorageUtils.deleteFile(fileSaveRequest.j());
         }
        try {
            fileSaveRequest.k().a(fileSaveRequest.j(), fileSaveRequest.c().value(), 5, 5);
        } catch (Exception e) {
            // The exception goes to i9.d() and then to the i() callback as a failed Result.
            i9.d().a(e);
            Function1 onResult = fileSaveRequest.i();
            // report the failure to the request's callback
            onResult.invoke(Result.box_impl(Result.constructor_impl(ResultKt.createFailure(e))));
        }
       }



}
