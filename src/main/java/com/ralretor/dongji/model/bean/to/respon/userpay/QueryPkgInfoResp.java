/*
 * Response to a package information query. It carries a server timestamp, two lists of prices, and
 * the time and amount of the newest payment.
 */
package com.ralretor.dongji.model.bean.to.respon.userpay;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

import java.util.ArrayList;

/**
 * @Description: 查询套餐信息回复包
 * @Package: com.ralretor.dongji.model.bean.to.respon.userpay
 */
public class QueryPkgInfoResp extends BaseRespon {
    // 服务端时间戳
    private String serverTime;
    // 套餐费用
    private ArrayList<String> pkgPriceList;
    // 永久扩展包费用
    private ArrayList<String> foreverExpendPriceList;
    /**
     * The newest payment time is a String while its amount is a double. The time is never parsed
     * here, and the amount reads as 0.0 when unset.
     */
    private String newestPayTime;
    private double newestPayMoney;

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    /**
     * Prices arrive as strings in lists. Nothing here converts them to numbers or pairs up entries
     * of the two price lists by index.
     */
    public ArrayList<String> getPkgPriceList() {
        return pkgPriceList;
    }

    public void setPkgPriceList(ArrayList<String> pkgPriceList) {
        this.pkgPriceList = pkgPriceList;
    }

    public ArrayList<String> getForeverExpendPriceList() {
        return foreverExpendPriceList;
    }

    public void setForeverExpendPriceList(ArrayList<String> foreverExpendPriceList) {
        this.foreverExpendPriceList = foreverExpendPriceList;
    }

    public String getNewestPayTime() {
        return newestPayTime;
    }

    public void setNewestPayTime(String newestPayTime) {
        this.newestPayTime = newestPayTime;
    }

    public double getNewestPayMoney() {
        return newestPayMoney;
    }

    /**
     * Stored as a double, so amounts are binary floating-point values that may not hold decimal
     * sums exactly.
     */
    public void setNewestPayMoney(double newestPayMoney) {
        this.newestPayMoney = newestPayMoney;
    }
}
