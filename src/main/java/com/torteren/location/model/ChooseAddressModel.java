/*
 * List row for picking an address, with display title and subtitle, a selection flag and
 * latitude/longitude; Type is the adapter layout code and defaults to ItemCell.
 */
package com.torteren.location.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ChooseAddressModel implements MultiItemEntity {

    public int Type;
    public static final int ItemCell = 1;
    public String title;
    public String subtitle;
    public boolean isSelected;
    public double lat,lng;

    public ChooseAddressModel() {
        Type = ItemCell;
    }

    public ChooseAddressModel(int Type) {
        this.Type = Type;
    }

    @Override
    public int getItemType() {
        return Type;
    }



}
