/*
 * Adds a nested VersionChkRespon and an int status to BaseRespon.
 */
package com.ralretor.dongji.model.bean.to.respon;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

public class LaunchRespon extends BaseRespon {

    private VersionChkRespon versionChkRespon;
    /**
     * Starts at -1 and keeps that value until setLogoffAccItemShowStatus runs.
     */
    private int logoffAccItemShowStatus = -1; //登出&注销账号菜单显示状态

    public VersionChkRespon getVersionChkRespon() {
        return versionChkRespon;
    }

    public void setVersionChkRespon(VersionChkRespon versionChkRespon) {
        this.versionChkRespon = versionChkRespon;
    }

    public int getLogoffAccItemShowStatus() {
        return logoffAccItemShowStatus;
    }

    public void setLogoffAccItemShowStatus(int logoffAccItemShowStatus) {
        this.logoffAccItemShowStatus = logoffAccItemShowStatus;
    }
}
