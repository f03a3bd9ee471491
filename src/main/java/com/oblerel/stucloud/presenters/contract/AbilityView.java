package com.oblerel.stucloud.presenters.contract;

import com.oblerel.stucloud.bean.RestTimeBean;

import java.util.ArrayList;

/**
 * View callback that receives an ArrayList of RestTimeBean entries.
 */
public interface AbilityView {

    void getdata(ArrayList<RestTimeBean> result);
}
