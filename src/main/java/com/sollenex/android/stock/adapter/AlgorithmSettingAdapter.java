/*
 * Feeds a ListView with one slider row per parameter of the chart indicator named by
 * indicatorName, reading each row's current value from an AlgorithmDetailBean. setData must be
 * called before rows are drawn, because getView switches on the name and reads the detail bean,
 * while items only decides the row count and which row is last. For each row getView picks a range
 * that depends on the indicator and the row position: the min and max labels, the seek-bar span
 * and the minimum progress. It then writes the value and on/off state into the row view through
 * small helper methods that all act on the shared holder field. The listener from setCallback and
 * the restoring flag from setRestore are passed into each row view every time it is bound.
 */
package com.sollenex.android.stock.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.stock.view.DynamicNumberSettingView;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;

import java.util.ArrayList;
import java.util.List;

public class AlgorithmSettingAdapter extends BaseAdapter{

    /**
     * Source of every displayed value; getView reads the sub-bean matching indicatorName, so that
     * sub-bean must be present.
     */
    private AlgorithmDetailBean detail;
    /**
     * Only sizes the list and backs getItem and getItemId; the numbers shown come from detail, not
     * from these entries.
     */
    private List<AlgorithmDetailBean.ADIBean> items;
    private String indicatorName;
    private LayoutInflater inflater;
    private OnSettingChangedListener listener;
    /**
     * Holder of the row currently being bound. getView assigns it before calling bindSettingBean,
     * setNumberText and the other helpers, which all write through it, so those helpers only make
     * sense inside a getView call.
     */
    private SettingViewHolder holder;
    private Activity activity;
    /**
     * Copied into each row view before its values are written and reset to false right after, so
     * the row is in restore mode only while it is being bound.
     */
    private boolean restoring;
    public ArrayList<DynamicNumberSettingView> settingViews;

    public AlgorithmSettingAdapter(Activity activity) {
        settingViews = new ArrayList<>();
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // With no data set yet the list reports zero rows rather than failing.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no items are set or the list is empty.
        if (items != null && items.size() > 0) {
            return items.get(position);
        }

        return null;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports itself disabled, so the ListView does not select or click rows; input
        // goes to the slider and switch inside each row.
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        // Positions at or past the end give 0, and a negative position gives itself (for example
        // -1 gives -1). Otherwise the id is the item's hashCode, which the stable-ids promise
        // relies on staying fixed for each item.
        if (items == null || items.size() <= position) {
            return 0;
        }

        if (position < 0 || position >= items.size()) {
            return position;
        }

        return items.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Inflates a row only when there is no recycled view, and stores the holder in the tag so
        // recycled rows skip findViewById.
        if (convertView == null) {
            view = inflater.inflate(R.layout.stock_kline_explain_setting_item, parent, false);
            holder = new SettingViewHolder();
            holder.view = (DynamicNumberSettingView) view.findViewById(R.id.dynamic_number_setting_view);
            view.setTag(holder);
        } else {
            view = convertView;
        }
        // Reads the holder back from the tag for both fresh and recycled rows, making it the
        // target of the helper methods below.
        holder = (SettingViewHolder) view.getTag();

        // Row views are recycled, so the listener and restore flag are applied again on every
        // bind, before any values are written.
        holder.view.init(activity, listener);
        holder.view.setIsRestore(restoring);

        // Each case sets every visual property it uses (type, explain text, first text, switch
        // visibility, range), because a recycled row may still carry another indicator's settings.
        // In every case the seek-bar maximum is the upper label minus the lower one, and the
        // minimum progress equals the lower label; for example, MA gives 1 to 250 with span 249
        // and minimum progress 1.
        switch (indicatorName) {
            // MA shows the on/off switch and maps positions 0 to 6 to its seven beans; any later
            // position gets the range but no value.
            case "MA":
                holder.view.getMinNumberTv().setText("1");
                holder.view.getMaxNumberTv().setText("250");
                holder.view.getSeekBar().setMax(249);
                holder.view.setMinProgress(1);
                holder.view.getFirstText().setVisibility(View.GONE);
                holder.view.getExplainTv().setText("");
                holder.view.getSwitchButton().setVisibility(View.VISIBLE);
                holder.view.setType("");
                //赋值
                if (position == 0) {
                    bindSettingBean(this.detail.getMaBean().getMa1());
                }else if(position == 1){
                    bindSettingBean(this.detail.getMaBean().getMa2());
                }else if(position == 2){
                    bindSettingBean(this.detail.getMaBean().getMa3());
                }else if(position == 3){
                    bindSettingBean(this.detail.getMaBean().getMa4());
                }else if(position == 4){
                    bindSettingBean(this.detail.getMaBean().getMa5());
                }else if(position == 5){
                    bindSettingBean(this.detail.getMaBean().getMa6());
                }else if(position == 6){
                    bindSettingBean(this.detail.getMaBean().getMa7());
                }

                break;
            // BOLL shows the first text at 70dp width and hides the switch. Position 0 edits getN
            // in 5 to 100 (span 95), and every other position edits getK in 1 to 10; only the
            // number is written, not the on/off state.
            case "BOLL":
                holder.view.setType("boll");
                holder.view.getExplainTv().setText("");
                holder.view.getSwitchButton().setVisibility(View.GONE);
                holder.view.getFirstText().setVisibility(View.VISIBLE);
                holder.view.getFirstText().setLayoutParams(new LinearLayout.LayoutParams((int)DisplayUtils.dp2px(70f), ViewGroup.LayoutParams.WRAP_CONTENT));

                if (position == 0) {
                    holder.view.getMinNumberTv().setText("5");
                    holder.view.getMaxNumberTv().setText("100");
                    holder.view.setMinProgress(5);
                    holder.view.getSeekBar().setMax(100-5);
                    setNumberText(this.detail.getBollBean().getN());
                    holder.view.getFirstText().setText("");
                }else{
                    holder.view.getMinNumberTv().setText("1");
                    holder.view.getMaxNumberTv().setText("10");
                    holder.view.setMinProgress(1);
                    holder.view.getSeekBar().setMax(10-1);
                    setNumberText(this.detail.getBollBean().getK());
                    holder.view.getFirstText().setText("");
                }

                 break;
            // KDJ: position 0 edits getN in 1 to 100, position 1 edits getM1, and every later
            // position edits getM2, both in 2 to 40; only the number is written.
            case "KDJ":
                holder.view.setType("");
                holder.view.getExplainTv().setText("");
                holder.view.getFirstText().setVisibility(View.GONE);
                holder.view.getSwitchButton().setVisibility(View.GONE);

                if (position == 0) {
                    holder.view.getMinNumberTv().setText("1");
                    holder.view.getMaxNumberTv().setText("100");
                    holder.view.setMinProgress(1);
                    holder.view.getSeekBar().setMax(100-1);
                    setNumberText(this.detail.getKdjBean().getN());
                }else if(position == 1){
                    holder.view.getMinNumberTv().setText("2");
                    holder.view.getMaxNumberTv().setText("40");
                    holder.view.setMinProgress(2);
                    holder.view.getSeekBar().setMax(40-2);
                    setNumberText(this.detail.getKdjBean().getM1());
                }else{
                    holder.view.getMinNumberTv().setText("2");
                    holder.view.getMaxNumberTv().setText("40");
                    holder.view.setMinProgress(2);
                    holder.view.getSeekBar().setMax(40-2);
                    setNumberText(this.detail.getKdjBean().getM2());
                }

                break;
            // MACD shows the first text at 30dp. Position 0 edits getS in 5 to 40 (span 35),
            // position 1 edits getL in 10 to 100 (span 90), and later positions edit getM in 2 to
            // 40; only the number is written.
            case "MACD":
                holder.view.setType("macd");
                holder.view.getExplainTv().setText("");
                holder.view.getSwitchButton().setVisibility(View.GONE);
                holder.view.getFirstText().setVisibility(View.VISIBLE);
                holder.view.getFirstText().setLayoutParams(new LinearLayout.LayoutParams((int)DisplayUtils.dp2px(30f), ViewGroup.LayoutParams.WRAP_CONTENT));

                if (position == 0) {
                    holder.view.getMinNumberTv().setText("5");
                    holder.view.getMaxNumberTv().setText("40");
                    holder.view.setMinProgress(5);
                    holder.view.getSeekBar().setMax(40-5);
                    setNumberText(this.detail.getMacdBean().getS());
                    holder.view.getFirstText().setText("");
                }else if(position == 1){
                    holder.view.getMinNumberTv().setText("10");
                    holder.view.getMaxNumberTv().setText("100");
                    holder.view.setMinProgress(10);
                    holder.view.getSeekBar().setMax(100-10);
                    setNumberText(this.detail.getMacdBean().getL());
                    holder.view.getFirstText().setText("");

                }else{
                    holder.view.getMinNumberTv().setText("2");
                    holder.view.getMaxNumberTv().setText("40");
                    holder.view.setMinProgress(2);
                    holder.view.getSeekBar().setMax(40-2);
                    setNumberText(this.detail.getMacdBean().getM());
                    holder.view.getFirstText().setText("");

                }


                break;
            // RSI uses one 2 to 100 range for every row and binds number plus on/off from getRsis,
            // getRsil and getRsim for positions 0, 1 and beyond.
            case "RSI":
                holder.view.setType("");
                holder.view.getMinNumberTv().setText("2");
                holder.view.getMaxNumberTv().setText("100");
                holder.view.setMinProgress(2);
                holder.view.getSeekBar().setMax(100-2);
                holder.view.getExplainTv().setText("");
                holder.view.getFirstText().setVisibility(View.GONE);
                holder.view.getSwitchButton().setVisibility(View.GONE);

                //赋值
                if (position == 0) {
                    bindSettingBean(this.detail.getRsiBean().getRsis());
                }else if(position == 1){
                    bindSettingBean(this.detail.getRsiBean().getRsil());
                }else{
                    bindSettingBean(this.detail.getRsiBean().getRsim());
                }

                break;
            // BIAS uses 1 to 100 for every row, binding getB1, getB2 and getB3 by position; the
            // last one covers any position from 2 on.
            case "BIAS":
                holder.view.setType("bias");
                holder.view.getExplainTv().setText("");
                holder.view.getFirstText().setVisibility(View.GONE);
                holder.view.getSwitchButton().setVisibility(View.GONE);
                holder.view.getMinNumberTv().setText("1");
                holder.view.getMaxNumberTv().setText("100");
                holder.view.setMinProgress(1);
                holder.view.getSeekBar().setMax(100-1);

                //赋值
                if (position == 0) {
                    bindSettingBean(this.detail.getBiasBean().getB1());
                }else if(position == 1){
                    bindSettingBean(this.detail.getBiasBean().getB2());
                }else{
                    bindSettingBean(this.detail.getBiasBean().getB3());
                }

                break;
            // PSY uses 2 to 100; only positions 0 and 1 get a value.
            case "PSY":
                holder.view.setType("");
                holder.view.getExplainTv().setText("");
                holder.view.getFirstText().setVisibility(View.GONE);
                holder.view.getSwitchButton().setVisibility(View.GONE);

                holder.view.getMinNumberTv().setText("2");
                holder.view.getMaxNumberTv().setText("100");
                holder.view.setMinProgress(2);
                holder.view.getSeekBar().setMax(100-2);

                if (position == 0) {
                    bindSettingBean(this.detail.getPsyBean().getPsy());
                }else if(position == 1){
                    bindSettingBean(this.detail.getPsyBean().getPsyMa());
                }

                break;

            // CCI binds the same single bean whatever the position.
            case "CCI":
                holder.view.setType("");
                holder.view.getExplainTv().setText("");
                holder.view.getFirstText().setVisibility(View.GONE);
                holder.view.getSwitchButton().setVisibility(View.GONE);

                holder.view.getMinNumberTv().setText("2");
                holder.view.getMaxNumberTv().setText("100");
                holder.view.getSeekBar().setMax(100-2);
                holder.view.setMinProgress(2);

                bindSettingBean(this.detail.getCciBean().getCcin());
                break;
            // WR: position 0 binds getWrs and every other position binds getWrl.
            case "WR":
                holder.view.setType("");
                holder.view.getExplainTv().setText("");
                holder.view.getFirstText().setVisibility(View.GONE);
                holder.view.getSwitchButton().setVisibility(View.GONE);
                holder.view.getMinNumberTv().setText("2");
                holder.view.getMaxNumberTv().setText("100");
                holder.view.setMinProgress(2);
                holder.view.getSeekBar().setMax(100-2);

                if (position == 0) {
                    bindSettingBean(this.detail.getWrBean().getWrs());
                }else {
                    bindSettingBean(this.detail.getWrBean().getWrl());
                }

                break;
            // This case and the next both show the switch with a 1 to 200 range (span 199). Both
            // bind the first bean at position 0 and the second elsewhere, differing only in the
            // type string and the bean they read.
            case "成交量":
                holder.view.setType("volume");
                holder.view.getMinNumberTv().setText("1");
                holder.view.getMaxNumberTv().setText("200");
                holder.view.setMinProgress(1);
                holder.view.getSeekBar().setMax(200-1);
                holder.view.getSwitchButton().setVisibility(View.VISIBLE);
                holder.view.getFirstText().setVisibility(View.GONE);
                holder.view.getExplainTv().setText("");

                if (position == 0) {
                    bindSettingBean(this.detail.getVolumeBean().getV1());
                }else{
                    bindSettingBean(this.detail.getVolumeBean().getV2());
                }

                break;
            case "成交额":
                holder.view.setType("amount");
                holder.view.getMinNumberTv().setText("1");
                holder.view.getMaxNumberTv().setText("200");
                holder.view.setMinProgress(1);
                holder.view.getSeekBar().setMax(200-1);
                holder.view.getSwitchButton().setVisibility(View.VISIBLE);
                holder.view.getFirstText().setVisibility(View.GONE);
                holder.view.getExplainTv().setText("");

                if (position == 0) {
                    bindSettingBean(this.detail.getAmountBean().getA1());
                }else{
                    bindSettingBean(this.detail.getAmountBean().getA2());
                }

                break;

            default:
                break;
        }

        // Turns restore mode off once the values are written, undoing the setIsRestore(restoring)
        // call above for this row.
        holder.view.setIsRestore(false);

        // Hides the divider under the last row only. The else branch is needed because a recycled
        // view may come from a former last row.
        if (position == items.size()-1) {
            holder.view.getDivider().setVisibility(View.GONE);
        }else{
            holder.view.getDivider().setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Writes one parameter into the row: the switch state from getOnOff, the number text, and both
     * value and on/off into the view's own state.
     */
    private void bindSettingBean(AlgorithmDetailBean.ADIBean bean) {
        // Passes true when onOff is 0, which setSwitchState inverts: onOff 0 leaves the switch
        // unchecked, and onOff 1 checks it.
        setSwitchState(bean.getOnOff() == 0);
        setNumberText(bean.getValue());
        setOnOffValue(bean.getValue(), bean.getOnOff());
    }

    private void setSwitchState(boolean isChecked) {
        holder.view.getSwitchButton().setCheckedImmediately(!isChecked);
    }

    private void setNumberText(int value) {
        holder.view.getDynamicNumber().setText(String.valueOf(value));
    }

    private void setOnOffValue(int value, int onFOff) {
        holder.view.setValue(value, onFOff);
    }

    /**
     * Holds the single custom row view found in the inflated layout.
     */
    private class SettingViewHolder {
        DynamicNumberSettingView view;
    }

    /**
     * Only stores the references without notifying the list, so the new data appears when rows are
     * next bound.
     */
    public void setData(List<AlgorithmDetailBean.ADIBean> items, String indicatorName, AlgorithmDetailBean detail) {
        this.items = items;
        this.indicatorName = indicatorName;
        this.detail = detail;
    }

    /**
     * Affects only rows bound after this call.
     */
    public void setRestore(boolean isRestore) {
        this.restoring = isRestore;
    }

    public void setCallback(OnSettingChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Handed to each row view in getView; when it fires is decided by DynamicNumberSettingView.
     */
    public interface OnSettingChangedListener {
        void onChanged();
    }
}
