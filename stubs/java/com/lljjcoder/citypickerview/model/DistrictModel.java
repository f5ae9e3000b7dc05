// Stand-in for citypickerview (com.lljjcoder.citypickerview, served by no registry; the app feeds it the server region tree): a district of a city.
package com.lljjcoder.citypickerview.model;

public class DistrictModel {

    public String id;
    public String name;
}
