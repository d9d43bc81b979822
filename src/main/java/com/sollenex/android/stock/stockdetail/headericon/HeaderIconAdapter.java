/*
 * Backs an AdapterView of header icons on a stock detail screen. Each StockHeaderIcon in the
 * supplied list becomes one row inflated from item_header_icon. IconViewHolder.bind fills the
 * row's image, title and optional text, then wires a click action chosen by the icon's numeric
 * type and the quote's market. One StockQuote is shared by every row. Clicks start activities,
 * open routed paths or show a dialog, and most record a TrackEvent. Types 9 and 10 read account
 * state from AccountManager when the row is bound, so a change in level or permission only shows
 * once the rows are bound again.
 */
package com.sollenex.android.stock.stockdetail.headericon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.StockUtils;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.listener.SafeClickListener;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.stock.StockRemarkActivity;
import com.sollenex.android.stock.WarrantTableActivity;
import com.sollenex.android.stock.fund.RongActivity;
import com.sollenex.android.stock.fund.TongActivity;
import com.sollenex.android.stock.model.StockConfigListBean;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.stock.option.OptionListActivity;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

/**
 * 个股页头部图标区域的适配器
 */
public class HeaderIconAdapter extends BaseAdapter {
    /**
     * The context is used to inflate rows, start activities and build dialogs. The quote and the
     * icon list are kept by reference and read on every getView, so the adapter sees later changes
     * to the list itself.
     */
    Context context;
    StockQuote quote;
    ArrayList<StockHeaderIcon> icons;

    public HeaderIconAdapter(Context context, StockQuote quote, ArrayList<StockHeaderIcon> icons) {
        this.context = context;
        this.quote = quote;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // The count follows the current size of the shared list, so removing icons from it changes
        // how many rows are shown.
        return icons.size();
    }

    @Override
    public Object getItem(int i) {
        return getIcon(i);
    }

    public StockHeaderIcon getIcon(int position) {
        return icons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot in the list rather than a
        // particular icon.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when none is recycled. The holder stored as its tag means
        // findViewById runs once per view, not once per bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_header_icon, parent, false);
            convertView.setTag(new IconViewHolder(convertView));
        }
        IconViewHolder holder = (IconViewHolder) convertView.getTag();
        holder.bind(context, quote, getIcon(position));
        return convertView;
    }

    /**
     * Caches the row's child views. Because rows are recycled, bind must set every visibility,
     * text and listener on each call, or a row would keep state from the icon it showed before.
     */
    public class IconViewHolder {
        View itemView;
        ImageView iconView;
        TextView titleView, contentView, auxView;
        ImageView arrowView;

        public IconViewHolder(View itemView) {
            this.itemView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            auxView = (TextView) itemView.findViewById(R.id.tv_aux);
            arrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
        }

        public void bind(final Context context, final StockQuote quote, final StockHeaderIcon icon) {
            // getIconRes returns 0 when the type and market have no matching drawable.
            iconView.setImageResource(HeaderIconHelper.getIconRes(icon.type, quote));
            titleView.setText(icon.title);
            // When content is null or empty, both text views are hidden. Otherwise exactly one of
            // them is shown and the other is hidden.
            if (!TextUtils.isEmpty(icon.content)) {
                // 行情等级图标的内容显示在辅助文本上
                if (icon.type == 10) {
                    contentView.setVisibility(View.GONE);
                    auxView.setVisibility(View.VISIBLE);
                    auxView.setText(icon.content);
                } else {
                    auxView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    contentView.setText(icon.content);
                }
            } else {
                contentView.setVisibility(View.GONE);
                auxView.setVisibility(View.GONE);
            }

            // Types with no action keep the null listener and hide the arrow. Passing null on the
            // last line also replaces any listener left from a recycled row.
            SafeClickListener listener = null;
            int arrowVisibility = View.VISIBLE;

            switch (icon.type) {
                case 1:
                    // 备注
                    listener = new SafeClickListener() {
                        @Override
                        protected void onSafeClick(View v) {
                            StockRemarkActivity.start(context, "", quote.toV4());

                            // Every click branch that tracks builds the same TrackEvent(1600, 130)
                            // with the symbol, the quote type as a string and a name label. Only
                            // the label differs between branches.
                            TrackEvent event = new TrackEvent(1600, 130);
                            event.put("symbol", quote.symbol);
                            event.put("type", quote.type + "");
                            event.put("name", "备注");
                            EventTracker.track(event);
                        }
                    };
                    break;
                case 2: // 股价提醒
                    listener = new SafeClickListener() {
                        @Override
                        protected void onSafeClick(View v) {

                            // The symbol is appended as a query parameter to an app path, which
                            // UrlBuilder.build turns into the address that UrlRouter opens.
                            UrlRouter.open(UrlBuilder.build("/stock/stockAlert?symbol=" + quote.symbol), context);

                            TrackEvent event = new TrackEvent(1600, 130);
                            event.put("symbol", quote.symbol);
                            event.put("type", quote.type + "");
                            event.put("name", "股价提醒");
                            EventTracker.track(event);
                        }
                    };
                    break;

                // Types 6 and 7 share one listener. For quotes outside the CN market, they differ
                // only in the extra type=short parameter, and they always differ in the tracked
                // name.
                case 6:  //融资融券
                case 7:
                    listener = new SafeClickListener() {
                        @Override
                        protected void onSafeClick(View v) {
                            // A CN stock opens RongActivity with the icon title and the whole
                            // quote as extras. Any other market gets a financingQA path, so a type
                            // 7 icon on a non-CN quote ends with "&type=short".
                            if (StockTypeUtils.isCnStock(quote.type)) {
                                Intent intent = new Intent(context, RongActivity.class);
                                intent.putExtra("title", icon.title);
                                intent.putExtra("quote", quote);
                                context.startActivity(intent);
                            } else {
                                String url;
                                if (icon.type == 7) {
                                    url = String.format("/stock/financingQA?symbol=%s&market=%s&type=short", quote.symbol, StockTypeUtils.getMarket(quote.type));
                                } else {
                                    url = String.format("/stock/financingQA?symbol=%s&market=%s", quote.symbol, StockTypeUtils.getMarket(quote.type));
                                }
                                UrlRouter.open(UrlBuilder.build(url), context);
                            }

                            TrackEvent event = new TrackEvent(1600, 130);
                            event.put("symbol", quote.symbol);
                            event.put("type", quote.type + "");
                            event.put("name", icon.type == 6 ? "融" : "空");
                            EventTracker.track(event);
                        }
                    };
                    break;
                case 8: // 沪深港通
                    listener = new SafeClickListener() {
                        @Override
                        protected void onSafeClick(View v) {
                            Intent intent = new Intent(context, TongActivity.class);
                            intent.putExtra("title", icon.title);
                            intent.putExtra("quote", quote);
                            context.startActivity(intent);

                            TrackEvent event = new TrackEvent(1600, 130);
                            event.put("symbol", quote.symbol);
                            event.put("type", quote.type + "");
                            event.put("name", "沪深港通");
                            EventTracker.track(event);
                        }
                    };
                    break;
                case 5:
                    listener = new SafeClickListener() {
                        @Override
                        protected void onSafeClick(View v) {
                            // 牛熊证
                            Intent intent = new Intent(context, WarrantTableActivity.class);
                            // HK is tested before CN, and any quote that is neither is sent as
                            // "US".
                            String exchangeArea = "US";
                            if (StockTypeUtils.isHkStock(quote.type)) {
                                exchangeArea = "HK";
                            } else if (StockTypeUtils.isCnStock(quote.type)) {
                                exchangeArea = "CN";
                            }
                            intent.putExtra("EXTRA_EXCHANGE_AREA", exchangeArea);

                            Bundle bundle = new Bundle();
                            // The underlying symbol is used when present. When underlyingSymbol is
                            // null or empty, the quote's own symbol is used instead.
                            bundle.putString("symbol", TextUtils.isEmpty(quote.underlyingSymbol) ? quote.symbol : quote.underlyingSymbol);

                            intent.putExtras(bundle);
                            context.startActivity(intent);

                            TrackEvent event = new TrackEvent(1600, 130);
                            event.put("symbol", quote.symbol);
                            event.put("type", quote.type + "");
                            event.put("name", "涡轮牛熊证");
                            EventTracker.track(event);
                        }
                    };
                    break;
                case 10: // 行情等级

                    // The level is read once, at bind time. Each market acts on one exact level:
                    // HK and US only at 0, CN only at 1. Every other combination gets no listener
                    // and a hidden arrow.
                    int sLevel = AccountManager.getInstance().getLevel(quote.type,
                        quote.exchange,
                        StockUtils.isL2Supported(quote, context));
                    if (StockTypeUtils.isHkStock(quote.type) && sLevel == 0) {
                        // 港股 不是 二级
                        listener = new SafeClickListener() {
                            @Override
                            protected void onSafeClick(View v) {
                                // When hasHkLv2 is true, the dialog opens with message type 0 and
                                // no event is recorded here; the dialog records its own event only
                                // on its positive button. Otherwise the page opens directly and is
                                // tracked.
                                if (AccountManager.getInstance().hasHkLv2()) {
                                    showSetMainDeviceDialog(context, "https://broker.example/activity/level/setting?action=hk_lv2&r=30005003&utm_campaign=sy&utm_medium=gdw&utm_source=app&utm_term=gggg-mfjihuo", 0);
                                } else {
                                    UrlRouter.open("https://broker.example/activity/level/setting?action=hk_lv2&r=30005003&utm_campaign=sy&utm_medium=gdw&utm_source=app&utm_term=gggg-mfjihuo", context);

                                    TrackEvent event = new TrackEvent(1600, 130);
                                    event.put("symbol", quote.symbol);
                                    event.put("type", quote.type + "");
                                    event.put("name", "港股LV2");
                                    EventTracker.track(event);
                                }
                            }
                        };
                    } else if (StockTypeUtils.isUsStock(quote.type) && sLevel == 0) {

                        listener = new SafeClickListener() {
                            @Override
                            protected void onSafeClick(View v) {
                                UrlRouter.open("https://broker.example/activity/level/setting?action=us_lv1&r=30005004&utm_campaign=sy&utm_medium=gdw&utm_source=app&utm_term=mggg-mfjihuo", context);

                                TrackEvent event = new TrackEvent(1600, 130);
                                event.put("symbol", quote.symbol);
                                event.put("type", quote.type + "");
                                event.put("name", "美股LV1");
                                EventTracker.track(event);
                            }
                        };
                    } else if (StockTypeUtils.isCnStock(quote.type) && sLevel == 1) {
                        listener = new SafeClickListener() {
                            @Override
                            protected void onSafeClick(View v) {
                                // A non-null ad entry with a non-empty url replaces the default
                                // path. The chosen path is then used by both the dialog and the
                                // direct open.
                                StockConfigListBean.DateEntry dateEntry = StockUtils.getL2AdEntry(quote, context);

                                String urlPath = "https://broker.example/open/partner-l2-v1";
                                if (dateEntry != null && !TextUtils.isEmpty(dateEntry.url)) {
                                    urlPath = dateEntry.url;
                                }
                                // The sense here is the reverse of the HK branch. Without
                                // hasShLv2, the dialog opens with message type 1. With it, the
                                // page opens directly and an event is recorded.
                                if (!AccountManager.getInstance().hasShLv2()) {
                                    showSetMainDeviceDialog(context, urlPath, 1);
                                } else {
                                    UrlRouter.open(urlPath, context);
                                    TrackEvent event = new TrackEvent(1600, 130);
                                    event.put("symbol", quote.symbol);
                                    event.put("type", quote.type + "");
                                    event.put("name", "沪深LV2");
                                    EventTracker.track(event);
                                }
                            }
                        };
                    } else {
                        arrowVisibility = View.GONE;
                    }
                    break;
                case 9: // 期权
                    //获取期权权限
                    final boolean optionPermission = AccountManager.getInstance().hasOptionPermission();

                    // Only US quotes get an option action. Other markets show the icon with no
                    // arrow.
                    if (StockTypeUtils.isUsStock(quote.type)) {
                        listener = new SafeClickListener() {
                            @Override
                            protected void onSafeClick(View v) {
                                if (optionPermission) {
                                    Intent intent = new Intent(context, OptionListActivity.class);
                                    intent.putExtra("extra_stock", quote);
                                    context.startActivity(intent);
                                } else {
                                    // 打开一级开通链接
                                    UrlRouter.open("https://broker.example/activity/level/setting?action=qq_lv1", context);
                                }
                            }
                        };
                    } else {
                        arrowVisibility = View.GONE;
                    }
                    break;
                // Covers every type without its own case, type 4 included.
                default:
                    arrowVisibility = View.GONE;
                    break;
            }
            arrowView.setVisibility(arrowVisibility);
            itemView.setOnClickListener(listener);
        }

        /**
         * The type picks the message: 1 shows set_main_device_info and 0 shows
         * tip_not_unauthorized_device. Any other value leaves the dialog without a message. The
         * urlPath passed in is what the positive button later opens.
         */
        private void showSetMainDeviceDialog(final Context context, final String urlPath, final int type) {
            CommonDialog dialog = CommonDialog.create(context);
            dialog.setTitle(context.getString(R.string.set_main_device));
            if (type == 1) {
                // 执行二级访问处理
                dialog.setMessage(context.getString(R.string.set_main_device_info));
            } else if (type == 0) {
                dialog.setMessage(context.getString(R.string.tip_not_unauthorized_device));
            }
            // getMessageView may return null, so the text size of 15 is applied only when a
            // message view exists.
            if (dialog.getMessageView() != null) {
                dialog.getMessageView().setTextSize(15);
            }
            dialog.setNegativeButton(context.getString(R.string.cancel));
            dialog.setPositiveButton(context.getString(R.string.to_set));
            dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                @Override
                public void click(CommonDialog dialog, int which) {
                    // 2: “去设置”按钮
                    if (which == CommonDialog.RIGHT) {

                        // Only that button acts, and it is tracked with type "hs"
                        // whichever type opened the dialog. Cancel only closes the dialog.
                        TrackEvent event = new TrackEvent(1600, 53);
                        event.put("name", "去设置");
                        event.put("type", "hs");
                        EventTracker.track(event);

                        UrlRouter.open(urlPath, context);
                    }
                }
            });
            // The dialog is created fresh on each click, so showing it twice builds two separate
            // dialogs.
            dialog.show();
        }
    }
}
