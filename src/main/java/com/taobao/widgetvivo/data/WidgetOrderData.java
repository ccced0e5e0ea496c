/*
 * Serializable data for the order widget: a deep link, image URL and style, plus an OrderExtData
 * with the login flag, counts, links, texts and a list of OrderListData entries. Being
 * Serializable lets the whole tree travel in a Bundle; WidgetOrderContainView reads it from the
 * "updatedata" key and renders from it. The counts are boxed Integer values, so they can be null.
 */
package com.taobao.widgetvivo.data;

import java.io.Serializable;
import java.util.List;

public class WidgetOrderData implements Serializable {

  /**
   * Opened by the widget when the user taps the logged-out image, the total-orders cell or the
   * slide area.
   */
  private String deepLink;

  private String imageUrl;

  private String style;

  /**
   * When this is null, WidgetOrderContainView.updateData makes no change to the widget.
   */
  private OrderExtData ext;

  public String getDeepLink() {
    return deepLink;
  }

  public OrderExtData getExt() {
    return ext;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getStyle() {
    return style;
  }

  public void setDeepLink(String deepLink) {
    this.deepLink = deepLink;
  }

  public void setExt(OrderExtData ext) {
    this.ext = ext;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public void setStyle(String style) {
    this.style = style;
  }

  /**
   * Prints ext through its own toString, so the output nests the ext fields and the order list.
   */
  @Override
  public String toString() {
    return "OrderData{" +
        "ext=" + ext +
        ", deepLink='" + deepLink + '\'' +
        ", imageUrl='" + imageUrl + '\'' +
        ", style='" + style + '\'' +
        '}';
  }

  /**
   * Account-level part of the payload: login state, badge counts, target links and the order
   * entries shown in the pager.
   */
  public static class OrderExtData implements Serializable {

    /**
     * False makes the widget show only the single image and skip the order layout.
     */
    private boolean isLogin;
    /**
     * The widget unboxes this count and the next one to compare with 0 when the order list is
     * non-empty. A null there throws NullPointerException. A value of 0 hides the badge.
     */
    private Integer waitSendCount;
    private Integer waitConfirmCount;
    private Integer totalOrderCount;
    /**
     * Opened when the wait-send cell is tapped; the link below serves the wait-confirm cell in the
     * same way.
     */
    private String waitSendLink;
    private String waitConfirmLink;
    private String scanLink;
    private String orderEmptyImage;
    private String orderEmptyDesc;
    private String orderMoreImage;
    private String orderMoreDesc;

    /**
     * A null or empty list switches the widget to its empty layout. A non-empty list is handed to
     * the order pager.
     */
    private List<OrderListData> orderList;

    /**
     * One order shown in the pager: state, image, description, time and a detail link.
     */
    public static class OrderListData implements Serializable {

      private String orderState;
      private String orderImage;
      private String orderDesc;
      private String orderTime;
      private String orderDetailLink;
      /**
       * Raw image bytes carried with the entry, so they are serialized along with it. The toString
       * below leaves them out.
       */
      private byte[] bitmap;

      public byte[] getBitmap() {
        return bitmap;
      }

      public String getOrderDesc() {
        return orderDesc;
      }

      public String getOrderDetailLink() {
        return orderDetailLink;
      }

      public String getOrderImage() {
        return orderImage;
      }

      public String getOrderState() {
        return orderState;
      }

      public String getOrderTime() {
        return orderTime;
      }

      public void setBitmap(byte[] bitmap) {
        this.bitmap = bitmap;
      }

      public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
      }

      public void setOrderDetailLink(String orderDetailLink) {
        this.orderDetailLink = orderDetailLink;
      }

      public void setOrderImage(String orderImage) {
        this.orderImage = orderImage;
      }

      public void setOrderState(String orderState) {
        this.orderState = orderState;
      }

      public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
      }

      @Override
      public String toString() {
        return "OrderListData{" +
            "orderState='" + orderState + '\'' +
            ", orderImage='" + orderImage + '\'' +
            ", orderDesc='" + orderDesc + '\'' +
            ", orderTime='" + orderTime + '\'' +
            ", orderDetailLink='" + orderDetailLink + '\'' +
            '}';
      }
    }

    public String getOrderEmptyDesc() {
      return orderEmptyDesc;
    }

    public String getOrderEmptyImage() {
      return orderEmptyImage;
    }

    public List<OrderListData> getOrderList() {
      return orderList;
    }

    public String getOrderMoreDesc() {
      return orderMoreDesc;
    }

    public String getOrderMoreImage() {
      return orderMoreImage;
    }

    public String getScanLink() {
      return scanLink;
    }

    public Integer getTotalOrderCount() {
      return totalOrderCount;
    }

    public Integer getWaitConfirmCount() {
      return waitConfirmCount;
    }

    public String getWaitConfirmLink() {
      return waitConfirmLink;
    }

    public Integer getWaitSendCount() {
      return waitSendCount;
    }

    public String getWaitSendLink() {
      return waitSendLink;
    }

    /**
     * The bean pair is isLogin and setLogin around the field isLogin.
     */
    public boolean isLogin() {
      return isLogin;
    }

    public void setLogin(boolean login) {
      isLogin = login;
    }

    public void setOrderEmptyDesc(String orderEmptyDesc) {
      this.orderEmptyDesc = orderEmptyDesc;
    }

    public void setOrderEmptyImage(String orderEmptyImage) {
      this.orderEmptyImage = orderEmptyImage;
    }

    public void setOrderList(List<OrderListData> orderList) {
      this.orderList = orderList;
    }

    public void setOrderMoreDesc(String orderMoreDesc) {
      this.orderMoreDesc = orderMoreDesc;
    }

    public void setOrderMoreImage(String orderMoreImage) {
      this.orderMoreImage = orderMoreImage;
    }

    public void setScanLink(String scanLink) {
      this.scanLink = scanLink;
    }

    public void setTotalOrderCount(Integer totalOrderCount) {
      this.totalOrderCount = totalOrderCount;
    }

    public void setWaitConfirmCount(Integer waitConfirmCount) {
      this.waitConfirmCount = waitConfirmCount;
    }

    public void setWaitConfirmLink(String waitConfirmLink) {
      this.waitConfirmLink = waitConfirmLink;
    }

    public void setWaitSendCount(Integer waitSendCount) {
      this.waitSendCount = waitSendCount;
    }

    public void setWaitSendLink(String waitSendLink) {
      this.waitSendLink = waitSendLink;
    }

    /**
     * orderList is printed through List.toString, which calls each entry's toString.
     */
    @Override
    public String toString() {
      return "OrderExtData{" +
          "isLogin=" + isLogin +
          ", waitSendCount=" + waitSendCount +
          ", waitConfirmCount=" + waitConfirmCount +
          ", totalOrderCount=" + totalOrderCount +
          ", waitSendLink='" + waitSendLink + '\'' +
          ", waitConfirmLink='" + waitConfirmLink + '\'' +
          ", scanLink='" + scanLink + '\'' +
          ", orderEmptyImage='" + orderEmptyImage + '\'' +
          ", orderEmptyDesc='" + orderEmptyDesc + '\'' +
          ", orderMoreImage='" + orderMoreImage + '\'' +
          ", orderMoreDesc='" + orderMoreDesc + '\'' +
          ", orderList=" + orderList +
          '}';
    }
  }
}
