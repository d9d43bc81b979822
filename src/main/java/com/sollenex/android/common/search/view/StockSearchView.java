/*
 * Shows one stock row in a search list. The constructor inflates the row layout, binds its child
 * views and reads the rise/fall colour scheme from preferences. Callers set the price,
 * follow-button and highlight options before calling setStock, because setStock reads them only
 * while it runs. A tap on the follow area sends a follow or unfollow request for the stock's
 * symbol. Only on success does the view flip the Stock's followed flag, swap the two follow
 * buttons with a toast and send two local broadcasts.
 */
package com.sollenex.android.common.search.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.ErrorDialogHelper;
import com.sollenex.android.base.util.LikeHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.stock.Stock;

import java.util.Locale;

public class StockSearchView extends FrameLayout {

  /**
   * Kept from the constructor and cast to Activity in the follow callbacks, so this view must be
   * created with an Activity context or those casts throw ClassCastException.
   */
  private Context context;

  private View rootView;

  @BindView(R.id.stock_type_icon)
  ImageView stockTypeIcon;

  @BindView(R.id.stockName)
  TextView stockName;

  @BindView(R.id.stockCode)
  TextView stockCode;

  @BindView(R.id.add_attention)
  LinearLayout addAttention;

  @BindView(R.id.follow_btn)
  TextView followBtn;

  @BindView(R.id.followed_btn)
  TextView followedBtn;

  @BindView(R.id.price_layout)
  ViewGroup priceLayout;

  @BindView(R.id.current_price)
  TextView currentPrice;

  @BindView(R.id.change_percentage)
  TextView changePercentage;

  //是否显示价格, 默认是true
  private boolean showPrice = true;

  //是否显示关注按钮, 默认是true
  private boolean displayFollow = true;

  /**
   * Highlighting happens only when this is true and highlightKeyword is non-empty; otherwise name
   * and symbol are shown as plain text.
   */
  private boolean highlightEnabled;

  private String highlightKeyword;

  /**
   * Starts as a colour resource, but initColorScheme replaces it with a theme attribute id, which
   * setStock resolves against the context theme for unchanged prices.
   */
  private int defaultTextColor = R.color.blk_level2;
  /**
   * Stay 0 only until initColorScheme, which the constructor always runs, stores colour resource
   * ids in both.
   */
  private int upColor = 0;
  private int downColor = 0;

  public StockSearchView(Context context) {
    this(context, null);
  }

  public StockSearchView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public StockSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    this.context = context;
    // The row is inflated without a parent and then added with MATCH_PARENT in both directions,
    // so it fills this FrameLayout.
    rootView = LayoutInflater.from(context).inflate(R.layout.stock_list_item_search_new, null);
    addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    // ButterKnife.bind constructs StockSearchView_ViewBinding, which fills every @BindView field
    // from rootView; setStock needs these fields, so it must not run before this.
    ButterKnife.bind(this, rootView);

    // The scheme is read once per view, so a preference change reaches only rows created after it.
    initColorScheme();
  }

  /**
   * Like setDisplayFollow and setHighlight, this only stores a flag; it takes effect on the next
   * setStock call.
   */
  public void setShowPrice(boolean showPrice) {
    this.showPrice = showPrice;
  }

  public void setDisplayFollow(boolean displayFollow) {
    this.displayFollow = displayFollow;
  }

  public void setHighlight(boolean enabled, String keyword) {
    highlightEnabled = enabled;
    highlightKeyword = keyword;
  }

  private void initColorScheme() {
    // The red-down-green-up value is also the default, so with no stored preference rises are
    // green and falls red.
    String colorScheme = SnowballPreferences.getString(context,
        context.getString(R.string.key_stock_color), context.getString(R.string.value_red_down_green_up));
    // Example: the stored string equals value_red_down_green_up, so upColor is grn and downColor
    // is red; any other stored string swaps the two.
    boolean redDownGreenUp = colorScheme.equals(context.getString(R.string.value_red_down_green_up));
    if (redDownGreenUp) {
      upColor = R.color.grn;
      downColor = R.color.red;
    } else {
      upColor = R.color.red;
      downColor = R.color.grn;
    }
    // An attribute, not a colour, so it has to go through resolveThemeColor rather than getColor.
    defaultTextColor = R.attr.attr_blk_level2;
  }

  public void setStock(final Stock stock) {

    if (highlightEnabled && !TextUtils.isEmpty(highlightKeyword)) {
      stockName.setText(DisplayUtils.highlight(stock.getName(), highlightKeyword));
      stockCode.setText(DisplayUtils.highlight(stock.getSymbol(), highlightKeyword));
    } else {
      stockName.setText(stock.getName());
      stockCode.setText(stock.getSymbol());
    }

    // needHint is false so binding a row never shows the follow toast; only a user toggle does.
    updateFollowButtons(stock.isFollowed(), false);

    // If getType throws NumberFormatException the error is logged and 11 is kept, so the icon is
    // still updated rather than the row failing.
    int stockType = 11;
    try {
      stockType = stock.getType();
    } catch (NumberFormatException e) {
      Logger.INSTANCE.error(e);
    }
    updateStockTypeIcon(stockType);

    addAttention.setVisibility(displayFollow ? View.VISIBLE : View.GONE);
    // The lambda captures this Stock, and each setStock replaces the listener, so a tap always
    // acts on the stock bound last.
    addAttention.setOnClickListener(v -> onAttentionClick(stock, v));

    if (!showPrice) {
      priceLayout.setVisibility(GONE);
    } else {
      priceLayout.setVisibility(VISIBLE);

      currentPrice.setText(stock.getCurrent());

      // The sign of the percent picks both text and colour: 1.234 gives "+1.23%" in upColor, -0.5
      // gives "-0.50%" (the minus comes from %f) in downColor, and 0.0 gives "0.00%" in the theme
      // default. Locale.CHINA fixes '.' as the decimal separator.
      if (stock.getPercent() > 0.0) {
        changePercentage.setText(String.format(Locale.CHINA, "+%.2f%%", stock.getPercent()));
        changePercentage.setTextColor(ResourceUtils.getColor(upColor));
        currentPrice.setTextColor(ResourceUtils.getColor(upColor));
      } else if (stock.getPercent() < 0.0) {
        changePercentage.setText(String.format(Locale.CHINA, "%.2f%%", stock.getPercent()));
        changePercentage.setTextColor(ResourceUtils.getColor(downColor));
        currentPrice.setTextColor(ResourceUtils.getColor(downColor));
      } else {
        changePercentage.setText(String.format(Locale.CHINA, "%.2f%%", stock.getPercent()));
        changePercentage.setTextColor(ResourceUtils.resolveThemeColor(defaultTextColor, context.getTheme()));
        currentPrice.setTextColor(ResourceUtils.resolveThemeColor(defaultTextColor, context.getTheme()));
      }
    }
  }

  private void onAttentionClick(Stock stock, View view) {
    toggleFollow(stock);
  }

  /**
   * The request is chosen from the followed flag at tap time, and the flag flips only in
   * onResponse on success, so an error or failed result leaves the buttons as they were.
   */
  private void toggleFollow(final Stock stock) {
    HttpCallback<ApiResult> callback = new HttpCallback<ApiResult>() {

      @Override
      public void onErrorResponse(SNBFClientException error) {
        // The error dialog appears only while the Activity has window focus; otherwise the error
        // is dropped silently.
        if (((Activity) context).hasWindowFocus()) {
          ErrorDialogHelper.showError(error, (Activity) context);
        }
      }

      @Override
      public void onResponse(ApiResult result) {
        if (result.isSuccess()) {
          // This list-refresh broadcast, with category extra 1, is sent before the followed flag
          // is flipped.
          Intent intent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
          intent.putExtra("extra_portfolio_category", 1);
          LocalBroadcastManager.getInstance(StockSearchView.this.getContext()).sendBroadcast(intent);
          // The flag is flipped before the buttons are updated and before the second broadcast, so
          // both of them use the new state. LikeHelper runs only after a follow, not after an
          // unfollow.
          stock.setFollowed(!stock.isFollowed());
          if (stock.isFollowed()) {
            LikeHelper.showIfNeeded((Activity) context);
          }
          updateFollowButtons(stock.isFollowed(), true);
          // Carries the symbol and the followed state as it is after the flip.
          Intent i = new Intent("com.sollenex.android.action.followStock");
          i.putExtra("extra_symbol", stock.getSymbol());
          i.putExtra("extra_followed", stock.isFollowed());
          LocalBroadcastManager.getInstance(StockSearchView.this.getContext()).sendBroadcast(i);

        } else {
          // A response that arrives but reports failure shows the server message and leaves the
          // stock's state unchanged.
          ErrorDialogHelper.showMessage(result.getMessage(), (Activity) context);
        }
      }
    };

    if (stock.isFollowed()) {
      ApiManager.peekInstance().getHttpClient().unfollowStock(stock.getSymbol(), callback);
    } else {
      ApiManager.peekInstance().getHttpClient().followStock(stock.getSymbol(), 1, callback);
    }
  }

  /**
   * HK types get the HK tag and US types the US tag, except type 80, which hides the icon like
   * every other type. Every branch sets the visibility, so a reused row never keeps an earlier
   * stock's icon.
   */
  private void updateStockTypeIcon(int type) {
    if (StockTypeUtils.isHkStock(type)) {
      stockTypeIcon.setVisibility(VISIBLE);
      stockTypeIcon.setImageResource(R.drawable.tag_hk);
    } else if (StockTypeUtils.isUsStock(type)) {
      if (80 == type) {
        stockTypeIcon.setVisibility(GONE);
        return;
      }
      stockTypeIcon.setVisibility(VISIBLE);
      stockTypeIcon.setImageResource(R.drawable.tag_us);
    } else {
      stockTypeIcon.setVisibility(GONE);
    }
  }

  /**
   * Each branch sets both buttons, so exactly one of follow and followed is visible. needHint adds
   * a success toast matching the new state.
   */
  public void updateFollowButtons(boolean followed, boolean needHint) {
    if (followed) {
      followedBtn.setVisibility(VISIBLE);
      followBtn.setVisibility(GONE);
      if (needHint) {
        ToastUtils.show(R.string.ok_follow_success);
      }
    } else {
      followedBtn.setVisibility(GONE);
      followBtn.setVisibility(VISIBLE);
      if (needHint) {
        ToastUtils.show(R.string.cancel_follow_success);
      }
    }
  }
}
