/*
 * Holds a composite search result as parsed: four result lists, with SearchMeta paging for users
 * and for stocks only. Getters and setters pass the lists by reference, so changes to a returned
 * list show in this object.
 */
package com.sollenex.android.common.model;

import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a composite search: the statuses, users, stocks and cubes found, with the paging
 * of users and stocks.
 */
public class SearchInfo {

    /**
     * Any list is null until it is set; statuses and cubes have no paging here.
     */
    private ArrayList<Status> statusList;
    private ArrayList<User> userList;
    private ArrayList<Stock> stockList;
    /**
     * userMeta pages userList, and stockMeta pages stockList.
     */
    private SearchMeta userMeta;
    private SearchMeta stockMeta;
    private ArrayList<Cube> cubeList;

    public ArrayList<Status> getStatusList() {
        return statusList;
    }

    public void setStatusList(ArrayList<Status> statusList) {
        this.statusList = statusList;
    }

    public ArrayList<User> getUserList() {
        return userList;
    }

    public void setUserList(ArrayList<User> userList) {
        this.userList = userList;
    }

    public ArrayList<Stock> getStockList() {
        return stockList;
    }

    public void setStockList(ArrayList<Stock> stockList) {
        this.stockList = stockList;
    }

    public SearchMeta getUserMeta() {
        return userMeta;
    }

    public void setUserMeta(SearchMeta userMeta) {
        this.userMeta = userMeta;
    }

    public SearchMeta getStockMeta() {
        return stockMeta;
    }

    public void setStockMeta(SearchMeta stockMeta) {
        this.stockMeta = stockMeta;
    }

    public ArrayList<Cube> getCubeList() {
        return cubeList;
    }

    public void setCubeList(ArrayList<Cube> cubeList) {
        this.cubeList = cubeList;
    }

}
