/*
 * Adds six version-check fields to BaseRespon: two boolean flags, a package URL, a version code
 * and name, and update text.
 */
package com.ralretor.dongji.model.bean.to.respon;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

public class VersionChkRespon extends BaseRespon {

    /**
     * Both boolean flags default to false when never set.
     */
    private boolean isHasNewestPkg;
    private String newestPkgUrl;
    /**
     * This is an Integer, so unlike the two flags it can be null when unset.
     */
    private Integer newestPkgVerCode;
    private String newestPkgVerName;
    private String updateInfo;
    private boolean isForceUpdate;

    public boolean getIsHasNewestPkg() {
        return isHasNewestPkg;
    }

    public void setIsHasNewestPkg(boolean hasNewestPkg) {
        isHasNewestPkg = hasNewestPkg;
    }

    public String getNewestPkgUrl() {
        return newestPkgUrl;
    }

    public void setNewestPkgUrl(String newestPkgUrl) {
        this.newestPkgUrl = newestPkgUrl;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }

    public boolean getIsForceUpdate() {
        return isForceUpdate;
    }

    public void setIsForceUpdate(boolean forceUpdate) {
        isForceUpdate = forceUpdate;
    }

    public Integer getNewestPkgVerCode() {
        return newestPkgVerCode;
    }

    public void setNewestPkgVerCode(Integer newestPkgVerCode) {
        this.newestPkgVerCode = newestPkgVerCode;
    }

    public String getNewestPkgVerName() {
        return newestPkgVerName;
    }

    public void setNewestPkgVerName(String newestPkgVerName) {
        this.newestPkgVerName = newestPkgVerName;
    }
}
