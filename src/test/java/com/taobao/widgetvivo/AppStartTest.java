/*
 * Checks that the Robolectric start builds the manifest's MainApp and that this start logs, under
 * widget_order, the version line and a security initialization result of 0.
 */
package com.taobao.widgetvivo;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
  @Test
  public void manifestApplicationLogsVersionAndInitializesSecurity() {
    assertTrue(TestHost.app() instanceof MainApp);
    assertTrue(ShadowLog.getLogsForTag("widget_order").stream()
        .anyMatch(log -> log.msg.equals("appInfo：1.0,1")));
    assertTrue(ShadowLog.getLogsForTag("widget_order").stream()
        .anyMatch(log -> log.msg.equals("SecurityGuardManager_initResult: 0")));
  }
}
