/*
 * Holds a screening strategy as the template JSON gives it: groups of conditions, each condition
 * mixing fixed fields from the template with the user's pick. The fixed fields (title, requestKey,
 * subOptionsType, units, wheel choices) have no setters, so they change only when JSON is parsed
 * into the object. The pick fields (hasSelected, requestString, custom range, wheel rows, picked
 * lists) are set while the user edits. Picked options are saved per category as JSON and later
 * swapped whole into a freshly parsed template by matching requestKey, so a restored option brings
 * back its saved fixed fields too.
 */
package com.sollenex.android.stock.stockselector.bean;

import com.sollenex.android.stock.model.StrategyRequestData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What creating a screening strategy answers: the strategy stored.
 */
public class CreateStrategyData {

    private StrateGyData strategy;

    public StrateGyData getStrategy() {
        return strategy;
    }

    public void setStrategy(StrateGyData strategy) {
        this.strategy = strategy;
    }

    /**
     * A stored screening strategy.
     */
    public static class StrateGyData implements Serializable {

        /**
         * Groups in template order. restoreCachedSelection walks this list without a null check,
         * so a parsed strategy must carry it.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * A group of the strategy's conditions: its title and its options.
         */
        public static class ListBean implements Serializable {

            private String title;
            /**
             * May be null, and then restoreCachedSelection skips the group. Entries are replaced
             * in place by saved copies, so the list must accept set.
             */
            private List<OptionsBean> options;

            public String getTitle() {
                return title;
            }

            public List<OptionsBean> getOptions() {
                return options;
            }

            /**
             * One condition: the key it sends and how its value is picked (subOptionsType 0 as it
             * is, 1 or 2 on one or two wheels, 3 from the industry or region list), and what the
             * user picked: the request string "key=value" and its description.
             */
            public static class OptionsBean implements Serializable {

                private String title;
                /**
                 * The condition's identity across saves: a saved option takes this option's place
                 * only when the keys are equal and the saved copy has hasSelected true.
                 */
                private String requestKey;
                private int subOptionsType;
                private String units;
                private boolean canEditSubOptions;
                private List<StrategyRequestData> subOptionsLevel1;
                private List<StrategyRequestData> subOptionsLevel2;
                /**
                 * A saved copy with this false is never restored, so the template option stays in
                 * place.
                 */
                private boolean hasSelected;
                private boolean hasEditedSubOption;
                private String subOptionDesc;
                /**
                 * Read as "key=value" and split at the first '=': "pe=0_20" gives key pe and value
                 * 0_20. A string that is null, has no '=' or starts with '=' adds no parameter.
                 */
                private String requestString;
                /**
                 * Custom range ends kept as text. buildRangeValue joins them with a null side
                 * empty, so min 5 and max null give "5_". buildRangeDesc shows the same pick as
                 * "≥5" plus the unit.
                 */
                private String minCustomValue;
                private String maxCustomValue;
                /**
                 * Absent from the JSON, these stay at Java's default 0.
                 */
                private int pickerSelectedRow1;
                private int pickerSelectedRow2;
                /**
                 * Contact and RegionCityBean are Serializable, so an option holding these lists
                 * can itself be serialized.
                 */
                private ArrayList<Contact> industriesArray;
                private ArrayList<RegionCityBean> areaArray;

                public String getTitle() {
                    return title;
                }

                public String getRequestKey() {
                    return requestKey;
                }

                public int getSubOptionsType() {
                    return subOptionsType;
                }

                public String getUnits() {
                    return units;
                }

                public boolean isCanEditSubOptions() {
                    return canEditSubOptions;
                }

                public List<StrategyRequestData> getSubOptionsLevel1() {
                    return subOptionsLevel1;
                }

                public List<StrategyRequestData> getSubOptionsLevel2() {
                    return subOptionsLevel2;
                }

                public boolean isHasSelected() {
                    return hasSelected;
                }

                public void setHasSelected(boolean hasSelected) {
                    this.hasSelected = hasSelected;
                }

                public boolean isHasEditedSubOption() {
                    return hasEditedSubOption;
                }

                public void setHasEditedSubOption(boolean hasEditedSubOption) {
                    this.hasEditedSubOption = hasEditedSubOption;
                }

                public String getSubOptionDesc() {
                    return subOptionDesc;
                }

                public void setSubOptionDesc(String subOptionDesc) {
                    this.subOptionDesc = subOptionDesc;
                }

                public String getRequestString() {
                    return requestString;
                }

                public void setRequestString(String requestString) {
                    this.requestString = requestString;
                }

                public String getMinCustomValue() {
                    return minCustomValue;
                }

                public void setMinCustomValue(String minCustomValue) {
                    this.minCustomValue = minCustomValue;
                }

                public String getMaxCustomValue() {
                    return maxCustomValue;
                }

                public void setMaxCustomValue(String maxCustomValue) {
                    this.maxCustomValue = maxCustomValue;
                }

                public int getPickerSelectedRow1() {
                    return pickerSelectedRow1;
                }

                public void setPickerSelectedRow1(int pickerSelectedRow1) {
                    this.pickerSelectedRow1 = pickerSelectedRow1;
                }

                public int getPickerSelectedRow2() {
                    return pickerSelectedRow2;
                }

                public void setPickerSelectedRow2(int pickerSelectedRow2) {
                    this.pickerSelectedRow2 = pickerSelectedRow2;
                }

                public ArrayList<Contact> getIndustriesArray() {
                    return industriesArray;
                }

                public void setIndustriesArray(ArrayList<Contact> industriesArray) {
                    this.industriesArray = industriesArray;
                }

                public ArrayList<RegionCityBean> getAreaArray() {
                    return areaArray;
                }

                public void setAreaArray(ArrayList<RegionCityBean> areaArray) {
                    this.areaArray = areaArray;
                }
            }
        }
    }
}
