package com.sollenex.android.stock.model;

import java.util.List;

/**
 * The directors and officers of a Hong Kong company.
 */
public class HKF10CompanyLeaders {

    private List<SkholderBean> skholder;

    public List<SkholderBean> getSkholder() {
        return skholder;
    }

    public void setSkholder(List<SkholderBean> skholder) {
        this.skholder = skholder;
    }

    /**
     * A director or officer.
     */
    public static class SkholderBean {

        private String name;
        private String psnname_ogdis;

        public String getName() {
            return name;
        }

        public String getPsnname_ogdis() {
            return psnname_ogdis;
        }
    }
}
