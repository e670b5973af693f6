/*
 * Response that adds an Invite payload, named data, to HttpBaseInfo's fields.
 */
package com.renvivex.en.model;

public class InviteLinkResponse extends HttpBaseInfo {
    private Invite data;

    public Invite getData() {
        return data;
    }

    public void setData(Invite data) {
        this.data = data;
    }
}
