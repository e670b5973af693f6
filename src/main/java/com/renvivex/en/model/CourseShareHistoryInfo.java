/*
 * Plain holder for a receiver's name and phone number, both kept as strings exactly as set, with
 * no checks, trimming or formatting in the accessors.
 */
package com.renvivex.en.model;

public class CourseShareHistoryInfo {
    private String receiverCnname;
    private String receiverPhone;

    public String getReceiverCnname() {
        return receiverCnname;
    }

    public void setReceiverCnname(String receiverCnname) {
        this.receiverCnname = receiverCnname;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }
}
