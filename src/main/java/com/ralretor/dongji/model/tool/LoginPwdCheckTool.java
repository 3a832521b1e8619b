/*
 * Checks a login password and shows a toast naming the first rule it breaks.
 */
package com.ralretor.dongji.model.tool;

import android.content.Context;

import com.ralretor.dongji.ui.view.toast.Toaster;

public class LoginPwdCheckTool {
    private Context ctx;

    public LoginPwdCheckTool(Context ctx) {
        this.ctx = ctx;
    }

    public boolean isValidated(String pwd){
        if(pwd == null){
            Toaster.show(ctx, "请输入密码");
            return false;
        }

        // Because any space already fails here, the replace below removes nothing and only the
        // length checks remain: an empty string gets the enter-password prompt, and 1 to 5
        // characters get the minimum-six message.
        if(pwd.contains(" ")){
            Toaster.show(ctx, "密码中不能包含空格");
            return false;
        }
        String pwdTmp = pwd.replace(" ", "");
        if(pwdTmp.length() == 0){
            Toaster.show(ctx, "请输入密码");
            return false;
        }
        if(pwdTmp.length() < 6){
            Toaster.show(ctx, "密码至少6位");
            return false;
        }

        return true;
    }
}
