/*
 * Overlay for a valuation chart. It draws a crosshair at a touch point, a text tab at the left end
 * of the horizontal line and a date tab at the bottom. It also shows an inflated card with the
 * item's date, value, industry average and percentile. showValuation stores the point, chart
 * bounds and item, places the card on the side away from the touch, fills its text and
 * invalidates. showCrosshair stores only the point and bounds. onDraw reads the fields those calls
 * share, and both hide methods clear the flags and hide the card.
 */
package com.sollenex.android.stock.quotecenter.margin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.stock.model.FinanceVoluationBean;
import com.sollenex.android.stockchart.util.ChartFormatUtil;
import com.sollenex.android.stockchart.util.ChartViewUtil;
import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.color.StockColorHelper;
import com.sollenex.chart.util.ChartUtils;

import java.util.Date;

public class ValuationPressInfoView extends RelativeLayout {
    View contentView;

    TextView dateView;
    TextView peNameView;
    TextView peValueView;
    TextView percentNameView;
    TextView percentValueView;
    TextView industryAverageView;
    TextView industryAverageValueView;

    FinanceVoluationBean.VoluationItem valuation;

    /**
     * Touch point in view coordinates, clamped inside the chart bounds before drawing.
     */
    float pointX;
    float pointY;
    String infoText;

    int titleColor;
    boolean showInfo;
    boolean crosshairVisible;

    /**
     * Chart bounds set by both show methods. maxX and maxY clamp the point, topY is where the
     * vertical line starts and the card's top margin, and baseY is the baseline for the date tab.
     */
    private float maxX;
    private float maxY;

    private float baseY;
    private float topY;
    int fillColor;
    int labelColor;
    private float padding;
    private StockColorHelper configManager;

    private Paint paint;

    public ValuationPressInfoView(Context context) {
        this(context, null);
    }

    public ValuationPressInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    public void initViews() {
        // A ViewGroup skips onDraw by default, so this is needed for the crosshair and tabs to
        // appear.
        setWillNotDraw(false);
        paint = new Paint();
        inflate(getContext(), R.layout.widget_quote_center_valuation_press, this);
        contentView = findViewById(R.id.rl_content);

        dateView = findViewById(R.id.tv_date);
        peNameView = findViewById(R.id.tv_name_pe);
        peValueView = findViewById(R.id.tv_value_pe);
        percentNameView = findViewById(R.id.tv_name_percent);
        percentValueView = findViewById(R.id.tv_value_percent);

        industryAverageView = findViewById(R.id.tv_industry_average);
        industryAverageValueView = findViewById(R.id.tv_industry_average_value);


        titleColor = ResourceUtils.resolveThemeColor(R.attr.attr_company_title, getContext().getTheme());
        fillColor = ResourceUtils.resolveThemeColor(R.attr.attr_blk_level6, getContext().getTheme());
        labelColor = getContext().getResources().getColor(R.color.blu_level3);

        configManager = StockColorHelper.getInstance();
        // Horizontal padding added on each side of the text when sizing tabs.
        this.padding = ChartUtils.dpToPx(getContext(), 2.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clamping keeps the point one pixel inside the bounds. With maxX 300, pointX 320 draws at
        // 299 and pointX -5 at 1. y is clamped the same way against maxY.
        float x = pointX;
        if (pointX <= 0) {
            x = 1;
        }
        if (pointX >= maxX) {
            x = maxX - 1;
        }

        float y = pointY;
        if (pointY <= 1) {
            y = 1;
        }
        if (pointY >= maxY) {
            y = maxY - 1;
        }

        // The crosshair draws for either flag, the tabs only when showInfo is set.
        if (showInfo || crosshairVisible) {

            // 画竖线
            paint.setAntiAlias(true);
            paint.setColor(titleColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setTextSize(DensityUtil.dip2px(getContext(), 10.0f));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setStrokeWidth(2);
            // The vertical line runs from topY down to maxY. The horizontal line spans the full
            // view width.
            canvas.drawLine(x, topY, x, maxY, paint);

            // 画横线
            canvas.drawLine(0, y, getWidth(), y, paint);
        }

        // draw info
        if (showInfo) {
            // draw bottom
            Paint tmpPaint = getTextPaint();

            if (!TextUtils.isEmpty(infoText)) {

                paint.setColor(fillColor);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                float tabHeight = DensityUtil.dip2px(getContext(), 12.0f);
                // The tab is centered on y, so y is raised to half the tab height to keep the tab
                // from rising above the view.
                if (y < tabHeight / 2) {
                    y = tabHeight / 2;
                }

                Rect rc = new Rect();
                tmpPaint.getTextBounds(infoText, 0, infoText.length(), rc);
                // The tab is left-aligned at x 0 and is as wide as the text plus padding on both
                // sides.
                float belowTabWidth = (rc.width() + padding * 2);

                canvas.drawRect(0, y - tabHeight / 2, belowTabWidth, y + tabHeight / 2, paint);

                //绘制文字
                Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                // Centers the text vertically on y using the line paint's metrics and integer
                // division. For example, top -11 and bottom 3 give (3 - 11) / 2 = -4, so the
                // baseline is y + 4.
                float baseline = y - (fontMetrics.bottom + fontMetrics.top) / 2;

                float textX = belowTabWidth / 2;
                // The text is centered in the tab. When the crosshair x lies left of that center,
                // the center moves to half the bare text width instead.
                if (x < textX) {
                    textX = rc.width() / 2;
                }
                canvas.drawText(infoText, textX, baseline, tmpPaint);
            }

            //时间区域
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            float tabHeight_ = DensityUtil.dip2px(getContext(), 12.0f);
            float tabWidth_ = DensityUtil.dip2px(getContext(), 56.0f);

            String tmpTime = "";
            // Without a valuation or timestamp the date tab is skipped and drawing ends here.
            if (valuation != null && valuation.getTimestamp() != null) {
                tmpTime = DateUtils.formatTimestamp(valuation.getTimestamp(), "yyyy-MM-dd");
            }

            if (TextUtils.isEmpty(tmpTime))
                return;

            Rect rc2 = new Rect();
            paint.getTextBounds(tmpTime, 0, tmpTime.length(), rc2);

            // The 56 dp tab is centered on x but held inside the view. For example, with a width
            // of 1000 px and a tab 168 px wide, x 40 centers it at 84 and x 980 at 916.
            float halfWidth_ = tabWidth_ / 2;
            float centerX_ = x;
            if (x < halfWidth_) {
                centerX_ = halfWidth_;
            }
            if (centerX_ + halfWidth_ > getWidth()) {
                centerX_ = getWidth() - halfWidth_;
            }

            Rect rect_ = new Rect();
            // The background spans half a tab height either side of baseY minus half this text
            // height, so it surrounds text drawn on baseY instead of centering on the baseline.
            tmpPaint.getTextBounds(tmpTime, 0, tmpTime.length(), rect_);

            // 先画个背景板
            canvas.drawRect(centerX_ - halfWidth_, baseY - tabHeight_ / 2 - rect_.height() / 2, centerX_ + halfWidth_, baseY + tabHeight_ / 2 - rect_.height() / 2, paint);


            //绘制文字并做边界处理
            float baseline_ = baseY;

            // The date text is clamped separately from its tab, using its width as measured by the
            // line paint plus padding. x itself is moved so the text stays inside the view.
            float textX_ = (rc2.width() + padding * 2) / 2;
            if (x < textX_) {
                x = textX_;
            }
            if (x + textX_ > getWidth()) {
                x = getWidth() - textX_;
            }

            canvas.drawText(tmpTime, x, baseline_, tmpPaint);
        }
    }

    /**
     * 显示十字线和标注
     */
    public void showValuation(
            FinanceVoluationBean.VoluationItem valuation,
            String peName,
            float x,
            float y,
            String msg,
            float maxX,
            float maxY,
            float topY,
            float bottomY

    ) {
        // Turns on both the crosshair and the tabs. The card is shown even when valuation is null,
        // and in that case only a redraw follows.
        this.showInfo = true;
        this.valuation = valuation;
        this.pointX = x;
        this.pointY = y;
        this.infoText = msg;

        this.maxX = maxX;
        this.maxY = maxY;
        this.topY = topY;
        this.baseY = bottomY;

        contentView.setVisibility(VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) contentView.getLayoutParams();

        // The card goes to the side opposite the touch: a touch right of center aligns it left,
        // otherwise right. The opposite rule is cleared first because both rules live on the same
        // params.
        if (x > getWidth() / 2) {
            layoutParams.addRule(ALIGN_PARENT_RIGHT, 0);
            layoutParams.addRule(ALIGN_PARENT_LEFT);
        } else {
            layoutParams.addRule(ALIGN_PARENT_LEFT, 0);
            layoutParams.addRule(ALIGN_PARENT_RIGHT);
        }

        layoutParams.setMargins(0, (int) topY, 0, 0);
        contentView.setLayoutParams(layoutParams);

        if (valuation == null) {
            invalidate();
            return;
        }

        // Each field shows two dashes when its value is missing. This card date is formatted from
        // a Date, while the canvas date tab uses formatTimestamp.
        this.dateView.setText(valuation.getTimestamp() == null ? "--" : DateUtils.formatDate(new Date(valuation.getTimestamp()), "yyyy-MM-dd"));
        this.peNameView.setText(peName);
        this.peValueView.setText(valuation.getValue() == null ? "--" : NumberFormatUtil.formatDecimal(valuation.getValue(), 2));

        this.industryAverageValueView.setText(valuation.getValueOfIndustry() == null ? "--" : NumberFormatUtil.formatDecimal(valuation.getValueOfIndustry(), 2));


        this.percentValueView.setText(valuation.getPercentile() == null ? "--" : NumberFormatUtil.formatPercent(valuation.getPercentile(), 2));

        // Percentile bands: below 30, negatives included, is green; below 70 uses the FFB834
        // color; up to 100 is red. For example, 45 gets the FFB834 color and 100 red. Null, or
        // anything above 100, uses the theme text color.
        if (valuation.getPercentile() == null) {
            this.percentValueView.setTextColor(DisplayUtils.resolveAttrColor(R.attr.attr_fund_share_hold_text, getContext()));
        } else if (valuation.getPercentile() < 30) {
            this.percentValueView.setTextColor(getResources().getColor(R.color.grn));
        } else if (valuation.getPercentile() < 70) {
            this.percentValueView.setTextColor(getResources().getColor(R.color.colorFFB834));
        } else if (valuation.getPercentile() <= 100) {
            this.percentValueView.setTextColor(getResources().getColor(R.color.red));
        } else {
            this.percentValueView.setTextColor(DisplayUtils.resolveAttrColor(R.attr.attr_fund_share_hold_text, getContext()));
        }

        invalidate();
    }

    /**
     * 显示十字线
     */
    public void showCrosshair(
            float x,
            float y,
            float maxX,
            float maxY,
            float topY,
            float bottomY
    ) {
        // Sets only the crosshair flag, so a showInfo left on by showValuation keeps the tabs
        // drawn with the earlier item and text.
        this.crosshairVisible = true;
        this.pointX = x;
        this.pointY = y;
        this.maxX = maxX;
        this.maxY = maxY;
        this.topY = topY;
        this.baseY = bottomY;
        invalidate();
    }

    /**
     * hideValuation and hideCrosshair clear the same state: the card and both flags.
     */
    public void hideValuation() {
        contentView.setVisibility(GONE);
        showInfo = false;
        crosshairVisible = false;
        invalidate();
    }

    public void hideCrosshair() {
        contentView.setVisibility(GONE);
        showInfo = false;
        crosshairVisible = false;
        invalidate();
    }

    /**
     * Builds a new centered 10 sp text paint on each call. It is used for tab text, while the
     * member paint draws the lines and backgrounds.
     */
    public Paint getTextPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(ChartFormatUtil.sp2px(getContext(), 10.0f));
        paint.setColor(labelColor);
        ChartViewUtil.stylePaint(paint);
        return paint;
    }
}
