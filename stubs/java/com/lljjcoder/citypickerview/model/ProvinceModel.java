// Stand-in for citypickerview (com.lljjcoder.citypickerview, served by no registry; the app feeds it the server region tree): a province of the region tree, read by Gson from getAddressRegion.
package com.lljjcoder.citypickerview.model;

import java.util.ArrayList;
import java.util.List;

public class ProvinceModel {

    public String id;
    public String name;
    public List<CityModel> cityList = new ArrayList<>();
}
