/*
 * Response that adds a Campaign payload, named data, to the fields inherited from HttpBaseInfo.
 */
package com.renvivex.en.model.campaign;

import com.renvivex.en.model.HttpBaseInfo;

public class CampaignResponse extends HttpBaseInfo {
    private Campaign data;

    public Campaign getData() {
        return data;
    }

    public void setData(Campaign data) {
        this.data = data;
    }
}
