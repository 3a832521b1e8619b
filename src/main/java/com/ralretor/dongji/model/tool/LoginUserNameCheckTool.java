/*
 * Validates a login account name and toasts the reason on failure: no spaces, and a length of 2 to
 * 24 characters.
 */
package com.ralretor.dongji.model.tool;

import android.content.Context;

import com.ralretor.dongji.ui.view.toast.Toaster;

public class LoginUserNameCheckTool {
    public static boolean isValidated(Context ctx, String userName){
        // userName must not be null; since spaces are rejected first, the length checks see the
        // name unchanged, so a 25-character name fails the upper bound.
        if (userName.contains(" ")) {
            Toaster.show(ctx, "账号不能包含空格");
            return false;
        }

        String userNameTmp = userName.replace(" ", "");

        if (userNameTmp.length() < 2) {
            Toaster.show(ctx, "账号至少2个字符长度，请重新输入");
            return false;
        }

        if (userNameTmp.length() > 24) {
            Toaster.show(ctx, "账号最多24个字符长度，请重新输入");
            return false;
        }

        return true;
    }
}
