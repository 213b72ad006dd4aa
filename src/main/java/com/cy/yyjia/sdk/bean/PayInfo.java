/*
 * Holder for one purchase: server, role, goods id and name, money, cpOrderId and an ext string,
 * each with a getter and a setter. Because it implements Serializable, an instance can travel in
 * an Intent extra or a Bundle. Every field is a String, so money stays as text and is not checked
 * or converted here.
 */
package com.cy.yyjia.sdk.bean;

import java.io.Serializable;

public class PayInfo implements Serializable {
    private String server;
    private String role;
    private String goodsId;
    private String goodsName;
    private String money;
    private String cpOrderId;
    private String ext;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
