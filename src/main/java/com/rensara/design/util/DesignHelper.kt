/*
 * Static style and resource helpers for the design views: theme color and ripple lookups, drawable
 * and color loading, corner rounding and dp conversion. All members live in the companion, so Java
 * callers reach them as static methods.
 */
package com.rensara.design.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.util.TypedValue
import android.view.View

class DesignHelper {
    companion object StyleHelper {

        /** The helper itself, for callers that write `DesignHelper.helper`. */
        @JvmStatic
        val helper: StyleHelper
            get() = this

        /**
         * 解析 style 引用资源文件
         */
        @JvmStatic
        fun resolveThemeColor(context: Context, value: Int): Int {
            val data = TypedValue()
            // value must be a theme attribute pointing at a color resource. References are
            // followed, and the final resource id is loaded as a color.
            context.theme.resolveAttribute(value, data, true)
            val resource = data.resourceId
            return getColorCompat(context = context, id = resource)
        }

        /**
         * 获取 style 涟漪效果背景
         */
        @JvmStatic
        fun getSelectableBackground(context: Context): Drawable? {
            val outValue = context.obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground))
            val value = outValue.getDrawable(0)
            // The typed array is recycled only after the drawable has been read from it.
            outValue.recycle()
            return value
        }

        /**
         * 应用 style 涟漪效果背景
         */
        @JvmStatic
        fun setSelectableBackground(view: View) {
            // From 6.0 the ripple goes on the foreground, keeping any background; earlier versions
            // replace the background with it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                view.foreground = getSelectableBackground(view.context)
            } else {
                view.background = getSelectableBackground(view.context)
            }
        }


        /**
         * 获取资源文件
         */
        @JvmStatic
        fun getDrawableCompat(context: Context, @DrawableRes id: Int): Drawable {
            return context.resources.getDrawable(id, context.theme)
        }

        /**
         * 获取颜色资源文件
         */
        @JvmStatic
        fun getColorCompat(context: Context, @ColorRes id: Int): Int {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.resources.getColor(id, context.theme)
            } else {
                context.resources.getColor(id)
            }
        }

        /**
         * 设置圆角
         */
        @JvmStatic
        fun applyCornerRadius(drawable: Drawable, corner: Float): Drawable {
            // Only gradient shapes can be rounded here, and other drawables come back unchanged.
            // The given drawable is modified directly and returned.
            if (drawable is GradientDrawable) {
                drawable.cornerRadius = corner
            }
            return drawable
        }

        /**
         * dp 转 px
         */
        @JvmStatic
        fun dpToPx(context: Context, dp: Float): Float {
            val scale = context.resources.displayMetrics.density
            // Adding 0.5 makes truncating the result to an int round to nearest: 3dp at density
            // 1.5 gives 4.5 + 0.5 = 5.0, which truncates to 5.
            return dp * scale + 0.5f
        }

        /**
         * Makes a list item clickable with the theme's selectable background.
         */
        @JvmStatic
        fun setupItemView(view: View) {
            view.isClickable = true
            setSelectableBackground(view)
        }
    }
}
