// Stand-in for citypickerview (com.lljjcoder.citypickerview, served by no registry; the app feeds it the server region tree): a city of a province (the JSON key of its districts is "distinctList", as the app reads it).
package com.lljjcoder.citypickerview.model;

import java.util.ArrayList;
import java.util.List;

public class CityModel {

    public String id;
    public String name;
    public List<DistrictModel> distinctList = new ArrayList<>();
}
