/*
 * Mutable pair of display strings for one list row: a name shown in the zhidui view and a
 * completion value such as "100%", which the adapters show unchanged in the wanchenglv view.
 */
package com.grid.mobile.xiaofang.task.model;

public class RenWuQingKuangEntity {

    private String zhiDuiMing;
    private String wanChengLv;

    public RenWuQingKuangEntity(String zhiDuiMing, String wanChengLv) {
        this.zhiDuiMing = zhiDuiMing;
        this.wanChengLv = wanChengLv;
    }

    public String getZhiDuiMing() {
        return zhiDuiMing;
    }

    public void setZhiDuiMing(String zhiDuiMing) {
        this.zhiDuiMing = zhiDuiMing;
    }

    public String getWanChengLv() {
        return wanChengLv;
    }

    public void setWanChengLv(String wanChengLv) {
        this.wanChengLv = wanChengLv;
    }

}
