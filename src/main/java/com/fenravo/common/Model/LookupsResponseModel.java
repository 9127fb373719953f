package com.fenravo.common.Model;

import java.util.ArrayList;

/**
 * Body of POST lookups. items stays null when the body has no "items" key.
 */
public class LookupsResponseModel extends BaseResponse {
    private ArrayList<CheckBoxModel> items;

    public ArrayList<CheckBoxModel> getItems() {
        return items;
    }
}
