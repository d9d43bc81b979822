/*
 * A placeholder page that shows either an empty-state or a network-error image and text. Its
 * content sits behind a lazy stub. Attributes are read in the constructor, but the image and text
 * views exist only after the first setVisibility(VISIBLE), which inflates the stub and binds them.
 * Until then, changing viewMode or the listener only stores the value, and both are applied when
 * the views appear.
 */
package com.rensara.design

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.rensara.design.util.inflate2

/**
 * 错误页面 [viewMode] 0 空状态,1 网络异常
 * @property imageDrawableEmpty 空状态图片
 * @property imageDrawableNetwork 网络异常图片
 * @property descEmpty 描述文案
 * @property descNetwork 网络异常描述文案
 * @property extra 附加文案
 * @property fadeDuration 页面淡出时长
 * @property extraListener 附加文案点击响应
 */
class SnowballEmptyView : FrameLayout {

    companion object

    private val viewStub: SnowballViewStub
    private var imageView: ImageView? = null
    private var descTextView: TextView? = null
    private var extraTextView: TextView? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, defStyleAttr = 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // With attach true the inflater returns this view itself, so the stub is looked up among
        // the newly added children.
        viewStub = context.inflate2<View>(layoutRes = R.layout.design_stub_error_view, group = this, attach = true).findViewById(R.id.stub_error_view)
        readAttributes(context = context, attrs = attrs)
    }

    /**
     * 当前展示内容,0 空状态,1 网络异常
     */
    var viewMode = 0
        set(value) {
            field = value
            // Rebinding only happens once the stub has inflated; before that the views are null
            // and the call does nothing.
            updateViews()
        }

    /**
     * 空状态图片
     */
    var imageDrawableEmpty: Drawable? = null

    /**
     * 网络异常图片
     */
    var imageDrawableNetwork: Drawable? = null

    /**
     * 描述文案
     */
    var descEmpty: String? = null

    /**
     * 网络异常描述文案
     */
    var descNetwork: String? = null

    /**
     * 附加文案
     */
    var extra: String? = null


    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        context.theme.obtainStyledAttributes(attrs, R.styleable.SnowballEmptyView, 0, R.style.DesignTheme).apply {
            try {
                descEmpty = getString(R.styleable.SnowballEmptyView_text_empty)
                descNetwork = getString(R.styleable.SnowballEmptyView_text_network)
                extra = getString(R.styleable.SnowballEmptyView_text_extra)

                imageDrawableEmpty = getDrawable(R.styleable.SnowballEmptyView_image_empty)
                imageDrawableNetwork = getDrawable(R.styleable.SnowballEmptyView_image_network)
            } finally {
                this.recycle()
            }
        }


    }

    private fun updateViews() {
        when (viewMode) {
            // Modes other than 0 and 1 leave the current image and texts as they are.
            0 -> {
                imageView?.setImageDrawable(imageDrawableEmpty)
                descTextView?.text = descEmpty
                extraTextView?.text = extra
            }
            1 -> {
                imageView?.setImageDrawable(imageDrawableNetwork)
                descTextView?.text = descNetwork
                extraTextView?.text = extra
            }
        }
    }


    /**
     * Showing the view inflates its stub once and binds the image and texts of the current mode.
     */
    override fun setVisibility(visibility: Int) {
        // hasInflate makes inflation happen once. Later VISIBLE calls do not rebind, so text or
        // drawable fields changed afterwards appear only on the next viewMode assignment.
        if (visibility == View.VISIBLE && !viewStub.hasInflate) {
            viewStub.inflate()?.let {
                imageView = it.findViewById(R.id.design_empty_image)
                descTextView = it.findViewById(R.id.design_empty_desc)
                extraTextView = it.findViewById(R.id.design_empty_extra)
                // A listener set before inflation is attached here, since the setter found no view
                // to attach it to.
                extraListener?.let { listener -> extraTextView?.setOnClickListener(listener) }
                updateViews()
            }
        }
        // Visibility of this container itself is applied after its content exists.
        super.setVisibility(visibility)
    }

    var extraListener: OnClickListener? = null
        set(value) {
            field = value
            // Passing null removes any listener already on the view.
            extraTextView?.setOnClickListener(field)
        }

    var fadeDuration = 300L
        set(value) {
            if (field == value) return
            field = value
        }
}
