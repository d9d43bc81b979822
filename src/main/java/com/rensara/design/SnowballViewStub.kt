/*
 * A zero-size, non-drawing placeholder view. On inflate() it replaces itself in its parent with
 * the layout named by its inflate_layout attribute or inflateViewRes, taking over its index and
 * layout params. It inflates at most once and keeps only a weak reference to the result.
 */
package com.rensara.design

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.support.annotation.LayoutRes
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.lang.ref.WeakReference

/**
 * 统一懒加载替代ViewStub
 */
class SnowballViewStub : View {


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, defStyleAttr = 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        context.theme.obtainStyledAttributes(attrs, R.styleable.SnowballViewStub, 0, R.style.DesignTheme).run {
            try {
                inflateViewRes = getResourceId(R.styleable.SnowballViewStub_inflate_layout, 0)
            } finally {
                this.recycle()
            }
        }
        this.setWillNotDraw(true)
    }




    /**
     * 设置懒加载view
     */
    @LayoutRes
    var inflateViewRes: Int = 0
        set(value) {
            // Changes after inflation are ignored.
            if (!hasInflate) {
                field = value
            }
        }

    /**
     * 已经膨胀过
     */
    var hasInflate: Boolean = false
        private set


    /**
     * Weak, so getView can return null once the inflated view is dropped and collected.
     */
    private var viewRef: WeakReference<View>? = null

    /**
     * 拿到膨胀后的view
     */
    fun getView(): View? {
        return viewRef?.get()
    }

    /**
     * Puts the layout in the stub's place in its parent, once; the inflated view, or null without a
     * layout or a parent.
     */
    fun inflate(): View? {
        val parent = parent as? ViewGroup
        // Before a successful inflation getView is null, so having no layout or no parent yields
        // null.
        if (hasInflate || inflateViewRes == 0 || parent == null) {
            return getView()
        }
        val view = LayoutInflater.from(context).inflate(inflateViewRes, parent, false)
        // The index is read before removal so the new view takes the stub's exact slot.
        val index = parent.indexOfChild(this)
        parent.removeViewInLayout(this)
        parent.addView(view, index, layoutParams)
        hasInflate = true
        viewRef = WeakReference(view)
        return view
    }

    /**
     * Left empty, so the stub's visibility can't be changed through this method.
     */
    @Deprecated(message = "不使设置可见", replaceWith = ReplaceWith(expression = "finalize()"))
    override fun setVisibility(visibility: Int) {

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Always measures to 0x0 so it takes no space before inflation.
        setMeasuredDimension(0, 0)
    }


    override fun dispatchDraw(canvas: Canvas) {}

    @SuppressLint("MissingSuperCall")
    override fun draw(canvas: Canvas) {}


}
