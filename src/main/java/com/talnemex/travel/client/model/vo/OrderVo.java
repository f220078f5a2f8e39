/*
 * Holds one order row: goods image and name, pay price in fen, order number, status code, payment
 * method, creation time and the customer's name, phone and address. All fields are read-only.
 * getStatusDisplayText turns the status code into the label shown for it.
 */
package com.talnemex.travel.client.model.vo;

/**
 * 订单（价格单位：分）
 */
public class OrderVo {

    private Integer id;
    private String goods_image;
    private String goods_name;
    private Integer pay_price;
    private String order_no;
    private Integer status;
    private String pay_way;
    private String create_time;
    private String customer_name;
    private String customer_phone;
    private String customer_address;

    /**
     * Codes 1 to 4 get their own labels; any other value, 0 or 5 alike, reads 待付款. status must be
     * set first, because switching on a null Integer throws NullPointerException.
     */
    public String getStatusDisplayText() {
        switch (status) {
            case 1: return "已付款/待发货";
            case 2: return "已发货/待收货";
            case 3: return "已收货/已完成";
            case 4: return "退款中";
            default: return "待付款";
        }
    }

    public Integer getId() {
        return id;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public Integer getPay_price() {
        return pay_price;
    }

    public String getOrder_no() {
        return order_no;
    }

    public Integer getStatus() {
        return status;
    }

    public String getPay_way() {
        return pay_way;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public String getCustomer_phone() {
        return customer_phone;
    }

    public String getCustomer_address() {
        return customer_address;
    }
}
