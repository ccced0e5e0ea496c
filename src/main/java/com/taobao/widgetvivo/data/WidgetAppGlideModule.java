/*
 * Empty AppGlideModule subclass, so Glide runs with its default configuration.
 */
package com.taobao.widgetvivo.data;

import com.bumptech.glide.module.AppGlideModule;

public class WidgetAppGlideModule extends AppGlideModule {
}
