/*
 * One widget view's type, visibility and dormancy, copied by WidgetServiceManager when choosing
 * which types to report.
 */
package com.taobao.widgetvivo.service;

public final class WidgetViewStatus {

    int viewType;

    boolean visible;

    public boolean dormant;

    public WidgetViewStatus() {
    }

    public WidgetViewStatus(int viewType) {
        this.viewType = viewType;
        this.visible = false;
        if (this.visible) {
            this.dormant = false;
        }
    }

}
