/*
 * Builds a drop-down filter bar: a row of equal-width tabs above a content area, in which a
 * translucent mask and a popup panel open under the tabs. The constructor creates the tab row, a 1
 * px divider and the content frame, and setup() must then be called to add the tabs, the content
 * view, the mask and one popup view per tab. Clicking a tab shows its popup and hides the others;
 * clicking it again or tapping the mask calls closeMenu(), and selectedIndex records which tab is
 * open. In tabLayout, tabs and separators alternate, so a tab's child index is twice its position
 * and its popup sits at half that index in popupContainer.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;

import java.util.List;

/**
 * Warrant Separate DropDownMenu
 */
public class WarrantSeparateDropDownMenu extends LinearLayout {
    /**
     * Holds the tab's child index in tabLayout (0, 2, 4, ...), not its position among the tabs.
     */
    private int selectedIndex = -1;//选中的下标，-1表示未选中

    private int tabBackground = 0xffffffff;//tab背景颜色
    private int dividerColor = 0xffcccccc;//tab底部颜色

    private int separatorColor = 0xffcccccc;//两个tab的分割线颜色
    private int selectedTextColor = 0xff890c85;//tab选中后的文字颜色
    private int textColor = 0xff111111;//tab未选中时文字颜色
    private int maskColor = 0x88888888;//遮罩背景颜色
    private int textSize = 14;//字体大小，单位px
    private float popupHeightRatio = 0.5f;//打开菜单的高度比

    private int selectedIndicatorRes;//tab选中时的指示器icon
    private int indicatorRes;//tab未选中时的指示器icon

    private LinearLayout tabLayout;//顶部菜单区域
    private FrameLayout contentFrame;//内容区域
    private FrameLayout popupContainer;//菜单内容区域
    private View maskView;//遮罩区域
    private View contentView;//关联的内容视图

    public WarrantSeparateDropDownMenu(Context context) {
        this(context, null);
    }

    public WarrantSeparateDropDownMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Style attributes are read by their position in the DropDownMenu styleable, and any that are
     * absent keep the field defaults above; the three children go in at fixed indexes 0, 1 and 2.
     */
    public WarrantSeparateDropDownMenu(Context context, AttributeSet attrs, int attr) {
        super(context, attrs, attr);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DropDownMenu);
        dividerColor = a.getColor(9, dividerColor);
        separatorColor = a.getColor(0, separatorColor);
        selectedTextColor = a.getColor(7, selectedTextColor);
        textColor = a.getColor(8, textColor);
        tabBackground = a.getColor(2, tabBackground);
        maskColor = a.getColor(1, maskColor);
        textSize = a.getDimensionPixelSize(5, textSize);
        selectedIndicatorRes = a.getResourceId(4, selectedIndicatorRes);
        indicatorRes = a.getResourceId(6, indicatorRes);
        popupHeightRatio = a.getFloat(3, popupHeightRatio);
        a.recycle();
        LinearLayout.LayoutParams params;

        //init tab_menu
        tabLayout = new LinearLayout(context);
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tabLayout.setOrientation(HORIZONTAL);
        tabLayout.setPadding(0, 0, dpToPx(12), 0);
        tabLayout.setBackgroundColor(tabBackground);
        tabLayout.setLayoutParams(params);
        addView(tabLayout, 0);

        //init divider
        View divider = new View(getContext());
        divider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(dividerColor);
        addView(divider, 1);

        //init content_menu
        contentFrame = new FrameLayout(context);
        contentFrame.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentFrame, 2);
    }

    /**
     * Tab texts and popup views pair by position, so a size mismatch throws
     * IllegalArgumentException. Inside contentFrame the order is content view (0), mask (1), popup
     * container (2), so the mask and popup draw over the content.
     */
    public void setup(@NonNull List<String> tabTexts, @NonNull List<View> popupViews, @NonNull View contentView) {
        if (tabTexts.size() != popupViews.size()) {
            throw new IllegalArgumentException("params not match, tabTexts.size() should be equal popupViews.size()");
        }
        for (int i = 0; i < tabTexts.size(); ++i) {
            addTab(tabTexts, i);
        }
        this.contentView = contentView;
        contentFrame.addView(contentView, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        //init mask
        maskView = new View(getContext());
        maskView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        maskView.setBackgroundColor(maskColor);
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        contentFrame.addView(maskView, 1);
        maskView.setVisibility(GONE);

        // Any view already at index 2 is removed so the new popup container takes that slot.
        if (contentFrame.getChildAt(2) != null)
            contentFrame.removeViewAt(2);
        popupContainer = new FrameLayout(getContext());
        // Default popup height is the screen height times popupHeightRatio; 0.5 of a 2000 px
        // screen gives 1000 px.
        popupContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (DisplayUtils.getScreenHeight(getContext()) * popupHeightRatio)));
        popupContainer.setVisibility(GONE);
        contentFrame.addView(popupContainer, 2);

        //init popMenuViews
        for (int i = 0; i < popupViews.size(); ++i) {
            // Popups fill the width and wrap their height; onTabClicked() later hides all but the
            // selected one.
            popupViews.get(i).setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            popupContainer.addView(popupViews.get(i), i);
        }
    }

    /**
     * Swaps the view at index 0 so the mask and popup stay layered above it.
     */
    public void setContentView(View contentView) {
        contentFrame.removeView(this.contentView);
        contentFrame.addView(contentView, 0);
        this.contentView = contentView;
    }

    /**
     * Each tab is a TextView inside a centred wrapper with weight 1, so all tabs share the width
     * equally; the indicator icon sits right of the text, which is cut with an ellipsis when too
     * long.
     */
    private void addTab(List<String> tabTexts, final int i) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        linearLayout.setGravity(Gravity.CENTER);

        final TextView tab = new TextView(getContext());
        tab.setSingleLine();
        tab.setEllipsize(TextUtils.TruncateAt.END);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tab.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tab.setTextColor(textColor);
        tab.setCompoundDrawablePadding(dpToPx(1));
        tab.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(indicatorRes), null);
        tab.setText(tabTexts.get(i));
        tab.setPadding(dpToPx(5), dpToPx(12), dpToPx(5), dpToPx(12));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked(tab);
            }
        });
        linearLayout.addView(tab);
        tabLayout.addView(linearLayout);

        // A 0.5 dp separator follows every tab except the last, which is what puts the tabs at
        // even child indexes.
        if (i < tabTexts.size() - 1) {
            View view = new View(getContext());
            view.setLayoutParams(new LayoutParams(dpToPx(0.5f), LayoutParams.MATCH_PARENT));
            view.setBackgroundColor(separatorColor);
            tabLayout.addView(view);
        }
    }

    /**
     * Acts only while a menu is open: it sets the open tab's text, and actionType 0 restores the
     * normal colour while any other value uses the selected colour. It leaves the menu open.
     */
    public void updateTab(String text, int actionType) {
        if (selectedIndex != -1) {
            ViewGroup tabView = (ViewGroup) tabLayout.getChildAt(selectedIndex);
            ((TextView) tabView.getChildAt(0)).setText(text);

            //actionType为0时恢复未选中的文字颜色
            if (actionType == 0) {
                ((TextView) tabView.getChildAt(0)).setTextColor(textColor);
            } else {
                ((TextView) tabView.getChildAt(0)).setTextColor(selectedTextColor);
            }
        }
    }

    /**
     * Restores the open tab's normal indicator, hides the popup container and mask with the out
     * animations, and clears selectedIndex; with nothing open it does nothing.
     */
    public void closeMenu() {
        if (selectedIndex != -1) {
            ViewGroup tabView = (ViewGroup) tabLayout.getChildAt(selectedIndex);
            ((TextView) tabView.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(indicatorRes), null);
            popupContainer.setVisibility(GONE);
            popupContainer.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.warrant_separate_menu_out));
            maskView.setVisibility(GONE);
            maskView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.warrant_separate_mask_out));
            selectedIndex = -1;
        }
    }

    public boolean isMenuOpen() {
        return selectedIndex != -1;
    }

    private void onTabClicked(View view) {
        // tabs sit at even indexes, separators in between
        for (int i = 0; i < tabLayout.getChildCount(); i = i + 2) {
            ViewGroup tabView = (ViewGroup) tabLayout.getChildAt(i);
            if (view == tabView.getChildAt(0)) {
                // Clicking the open tab again closes the menu.
                if (selectedIndex == i) {
                    closeMenu();
                } else {
                    // The container and mask animate in only when going from closed to open;
                    // switching between tabs only swaps the popup shown.
                    if (selectedIndex == -1) {
                        popupContainer.setVisibility(VISIBLE);
                        popupContainer.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.warrant_separate_menu_in));
                        maskView.setVisibility(VISIBLE);
                        maskView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.warrant_separate_mask_in));
                    }
                    popupContainer.getChildAt(i / 2).setVisibility(VISIBLE);
                    // Child index 6 is the fourth tab, whose popup gets 0.6 of the screen height;
                    // every other tab uses popupHeightRatio.
                    if (i == 6) {
                        popupContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                (int) (DisplayUtils.getScreenHeight(getContext()) * 0.6)));
                    } else {
                        popupContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                (int) (DisplayUtils.getScreenHeight(getContext()) * popupHeightRatio)));
                    }
                    selectedIndex = i;
                    ((TextView) tabView.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(selectedIndicatorRes), null);
                }
            } else {
                ((TextView) tabView.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(indicatorRes), null);
                // Each tab that was not clicked gets its normal indicator and a hidden popup, so
                // at most one popup is visible.
                popupContainer.getChildAt(i / 2).setVisibility(GONE);
            }
        }
    }

    /**
     * Adds 0.5 before truncating, which rounds to the nearest pixel: 0.5 dp at density 3 is 1.5 +
     * 0.5, giving 2 px.
     */
    public int dpToPx(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()) + 0.5);
    }
}
