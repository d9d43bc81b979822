/*
 * Shows a branch's operation style in three parts: up to three stocks with buy-amount bars, up to
 * three concept labels, and a table of top records. onCreate reads the quote and branch id.
 * onCreateView finds the fixed three-slot views and configures the table, then initViews starts
 * one getOperationStyle request whose response binds all three parts. A stock row starts
 * LongHuListDetailActivity for that row's name and symbol, and a concept label starts the activity
 * IntentHelper builds from the concept's code.
 */
package com.sollenex.android.stock.fund.longhu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.IntentHelper;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.LongHuListDetailActivity;
import com.sollenex.android.stock.model.OperationStyle;
import com.sollenex.android.stock.view.CommonInfoListView;
import com.sollenex.color.StockColorHelper;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

public class OperationStyleFragment extends BaseFragment {

    private StockQuote quote;
    private View rootView;

    /**
     * Each numbered name, volume, bar, row and concept view is one of three fixed slots, filled
     * from list index 0, 1 or 2.
     */
    private TextView nameText1, nameText2, nameText3;
    private TextView volumeText1, volumeText2, volumeText3;

    private View progress1, progress2, progress3;
    private String branchId;
    private RelativeLayout row1, row2, row3;

    private TextView conceptText1, conceptText2, conceptText3;
    private CommonInfoListView infoList;

    public static OperationStyleFragment newInstance(StockQuote quote, String branchId) {

        OperationStyleFragment fragment = new OperationStyleFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", quote);
        args.putString("branch_id", branchId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
            branchId = getArguments().getString("branch_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_operation_style, container, false);
        initViews();
        return rootView;
    }

    public void initViews() {
        nameText1 = (TextView) rootView.findViewById(R.id.operation_style_name1);
        nameText2 = (TextView) rootView.findViewById(R.id.operation_style_name2);
        nameText3 = (TextView) rootView.findViewById(R.id.operation_style_name3);

        row1 = (RelativeLayout) rootView.findViewById(R.id.operation_style_rl1);
        row2 = (RelativeLayout) rootView.findViewById(R.id.operation_style_rl2);
        row3 = (RelativeLayout) rootView.findViewById(R.id.operation_style_rl3);

        progress1 = rootView.findViewById(R.id.operation_style_progress1);
        progress2 = rootView.findViewById(R.id.operation_style_progress2);
        progress3 = rootView.findViewById(R.id.operation_style_progress3);

        volumeText1 = (TextView) rootView.findViewById(R.id.operation_style_volume1);
        volumeText2 = (TextView) rootView.findViewById(R.id.operation_style_volume2);
        volumeText3 = (TextView) rootView.findViewById(R.id.operation_style_volume3);

        conceptText1 = (TextView) rootView.findViewById(R.id.operation_style_concept1);
        conceptText2 = (TextView) rootView.findViewById(R.id.operation_style_concept2);
        conceptText3 = (TextView) rootView.findViewById(R.id.operation_style_concept3);

        infoList = (CommonInfoListView) rootView.findViewById(R.id.operation_style_list_view);
        infoList.setTitleTextSize(14);
        infoList.setContentTextSize(16);
        // The table's sizes and separators are set before loadStyle starts, so they are in place
        // when setData runs.
        infoList.setSeparateLine(true);

        loadStyle();
    }



    /**
     * Builds one row per record with four columns: date description, times, buy total and sell
     * total. A null field shows as "--", and the amounts are formatted and drawn in the rise and
     * fall colors. For example, a record with times 3 and no buy total gives the row {its date,
     * "3", "--", its colored sell total}. An empty list gives a table with no rows.
     */
    private CharSequence[][] buildTable(List<OperationStyle.TopBean> top) {
        CharSequence[][] result = new CharSequence[top.size()][];
        for (int i = 0; i < top.size(); i++) {
            OperationStyle.TopBean bean = top.get(i);
            CharSequence[] values = new CharSequence[4];
            for (int j = 0; j < 4; j++) {
                if (j == 0) {
                    values[j] = bean.getDate_desc() == null ? "--" : bean.getDate_desc();
                } else if (j == 1) {
                    values[j] = bean.getTimes() == null ? "--" : String.valueOf(bean.getTimes());
                } else if (j == 2) {
                    values[j] = bean.getBuy_total() == null ? "--" : colorText(NumberFormatUtil.formatAmount(bean.getBuy_total()), StockColorHelper.getInstance().getRiseColor());
                } else if (j == 3) {
                    values[j] = bean.getSell_total() == null ? "--" : colorText(NumberFormatUtil.formatAmount(bean.getSell_total()), StockColorHelper.getInstance().getFallColor());
                }
            }
            result[i] = values;
        }

        return result;
    }

    private CharSequence colorText(String text, int color){
        SpannableString spannableString = new SpannableString(text);
        // The span covers the whole string, from 0 to its length; SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // text inserted at either end from taking the color.
        spannableString.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void loadStyle() {
        ApiManager.getHttpClient().getOperationStyle(branchId, new ClientCallback<OperationStyle>(this) {
            @Override
            public void onResponse(OperationStyle operationStyle) {
                // A null body leaves every part as it was.
                if (operationStyle == null) return;

                bindItems(operationStyle.getItems());
                bindConcepts(operationStyle.getConcept(), operationStyle.getConcept_class());

                infoList.setData(buildTable(operationStyle.getTop()));
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtils.showError(e, true);
            }
        });
    }

    /**
     * The first row sets the scale: its bar takes the width left after the name, the amount text
     * and 52 dp of margins. Rows 2 and 3 get that width times their buy amount divided by the
     * first row's. With fewer than three items the unused rows are hidden, and a null list changes
     * nothing.
     */
    public void bindItems(final List<OperationStyle.ItemsBean> items) {
        if (items == null) return;
        int totalWidth = DisplayUtils.getScreenWidth(getContext());

        if (items.size() > 0) {
            nameText1.setText(items.get(0).getName());
            ViewGroup.LayoutParams layoutParams = progress1.getLayoutParams();
            // Worked through: a 1080 px wide screen, a 200 px name and a 150 px amount give
            // (int)(1080 - 200 - 150) = 730. At 3 px per dp, 52 dp takes 156 more, for a bar of
            // 574 px. The amount is measured in the same formatted form it is shown in.
            layoutParams.width = (int) (DisplayUtils.getScreenWidth(getContext()) - nameText1.getPaint().measureText(items.get(0).getName()) - volumeText1.getPaint().measureText(NumberFormatUtil.formatAmount(items.get(0).getBuy_amt()))) - (int)DisplayUtils.dpToPx(getContext(), 52.0F);
            progress1.setLayoutParams(layoutParams);
            // Replaces the screen width, so rows 2 and 3 scale against the first bar, not the
            // whole screen.
            totalWidth = layoutParams.width;

            volumeText1.setText(NumberFormatUtil.formatAmount(items.get(0).getBuy_amt()));
            // Rows are shown or hidden on each bind, so a response with fewer items hides rows
            // left visible by an earlier one.
            row1.setVisibility(View.VISIBLE);

            row1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener keeps the final items list, so a tap opens the stock at this
                    // index from the response that bound it.
                    LongHuListDetailActivity.start(getContext(), new Stock(items.get(0).getName(), items.get(0).getSymbol()));
                }
            });

        } else {
            row1.setVisibility(View.GONE);
        }

        if (items.size() > 1) {
            nameText2.setText(items.get(1).getName());
            ViewGroup.LayoutParams layoutParams = progress2.getLayoutParams();
            layoutParams.width = (int) (items.get(1).getBuy_amt() / items.get(0).getBuy_amt() * totalWidth);
            progress2.setLayoutParams(layoutParams);

            volumeText2.setText(NumberFormatUtil.formatAmount(items.get(1).getBuy_amt()));
            row2.setVisibility(View.VISIBLE);

            row2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LongHuListDetailActivity.start(getContext(), new Stock(items.get(1).getName(), items.get(1).getSymbol()));
                }
            });
        } else {
            row2.setVisibility(View.GONE);
        }

        if (items.size() > 2) {
            nameText3.setText(items.get(2).getName());
            ViewGroup.LayoutParams layoutParams = progress3.getLayoutParams();
            layoutParams.width = (int) (items.get(2).getBuy_amt() / items.get(0).getBuy_amt() * totalWidth);
            progress3.setLayoutParams(layoutParams);

            volumeText3.setText(NumberFormatUtil.formatAmount(items.get(2).getBuy_amt()));
            row3.setVisibility(View.VISIBLE);

            row3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LongHuListDetailActivity.start(getContext(), new Stock(items.get(2).getName(), items.get(2).getSymbol()));
                }
            });
        } else {
            row3.setVisibility(View.GONE);
        }


    }

    /**
     * Unlike bindItems, slots past the list's size are neither hidden nor cleared; they keep
     * whatever text they already had. A null list changes nothing.
     */
    public void bindConcepts(final List<OperationStyle.ConceptBean> concepts, String key) {
        if (concepts == null) return;

        if (concepts.size() > 0) {
            conceptText1.setText(concepts.get(0).getInd_name());
            // Each label's click is bound to its own concept's code.
            bindConceptClick(conceptText1, concepts.get(0).getInd_name(), concepts.get(0).getInd_code(), key);
        }
        if (concepts.size() > 1) {
            conceptText2.setText(concepts.get(1).getInd_name());
            bindConceptClick(conceptText2, concepts.get(1).getInd_name(), concepts.get(1).getInd_code(), key);
        }
        if (concepts.size() > 2) {
            conceptText3.setText(concepts.get(2).getInd_name());
            bindConceptClick(conceptText3, concepts.get(2).getInd_name(), concepts.get(2).getInd_code(), key);
        }
    }

    private void bindConceptClick(TextView conceptText, String ind_name, final String ind_code, final String key) {
        conceptText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is looked up when tapped, not when bound, and nothing happens if the
                // fragment is no longer attached.
                if (getContext() != null) {
                    getContext().startActivity(IntentHelper.buildStockIntentByCode(getContext(), ind_code));
                }
            }
        });
    }
}
