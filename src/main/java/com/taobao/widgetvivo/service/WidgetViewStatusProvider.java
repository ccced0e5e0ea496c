/*
 * Implemented by widget views so WidgetServiceManager can poll their current status on every
 * check.
 */
package com.taobao.widgetvivo.service;

public interface WidgetViewStatusProvider {

    WidgetViewStatus getWidgetViewStatus();

}
