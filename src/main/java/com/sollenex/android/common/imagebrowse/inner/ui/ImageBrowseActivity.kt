/*
 * Shows a full-screen, swipeable gallery of images described by intent extras and lets the user
 * save the page on screen. onCreate runs setupWindow, readIntentExtras and setupViewPager in that
 * order, so the layout and the parsed URL list both exist before the pager is built. Each page
 * change goes through sendPageEvent, which keeps currentIndex and the "n/total" counter in step.
 * The save button asks the adapter for its current fragment. Closing either calls onBackPressed at
 * once or first plays a shrink-and-fade animation, and onBackPressed always ends with a fade
 * transition.
 */
package com.sollenex.android.common.imagebrowse.inner.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.base.util.ViewUtils
import com.sollenex.android.base.util.WindowUtils
import com.sollenex.android.common.imagebrowse.inner.ImageBrowseUtils
import com.sollenex.android.common.imagebrowse.inner.listener.AnimatorEndListener
import com.sollenex.android.common.imagebrowse.inner.listener.ImageBrowseCallbacks
import com.sollenex.android.common.imagebrowse.inner.listener.PageChangeListener
import com.sollenex.android.common.model.ImageViewPosition
import com.sollenex.android.common.widget.SNBViewPager
import com.sollenex.android.commonui.statusbar.StatusBarUtils
import com.sollenex.android.community.model.PicSize
import com.sollenex.temp.AppBaseActivity

import java.util.Locale

class ImageBrowseActivity : AppBaseActivity(), ImageBrowseCallbacks {

    /**
     * Parsed from the single "extra_urls" string; when it is null or empty, the page counter stays
     * hidden.
     */
    private var imageUrls: List<String>? = null
    private var imagePositions: List<ImageViewPosition>? = null
    private var imageSizes: List<PicSize>? = null
    /**
     * Starts as the position of "extra_current_url" in imageUrls, then follows the selected page
     * through sendPageEvent.
     */
    private var currentIndex: Int = 0
    private var fromStatus: Boolean = false
    private var hideSaveButton: Boolean = false
    /**
     * Defaults to true when the extra is absent; false hides the counter even when there are
     * several images.
     */
    private var showNumber: Boolean = true


    /* view 绑定
     ************************************************************/
    private val viewPager: SNBViewPager by bindView(R.id.pager)
    private val imageNumberView: TextView by bindView(R.id.image_number)
    private val rootView: FrameLayout by bindView(R.id.root_view)
    private val saveButton: Button by bindView(R.id.btn_save)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setupWindow calls setContentView, so it has to run before anything touches the bound
        // views, and readIntentExtras has to fill the lists before setupViewPager hands them to
        // the adapter.
        setupWindow()
        readIntentExtras()
        setupViewPager()
    }

    private fun setupWindow() {
        // 窗口无状态栏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // 添加窗口的背景
        val gestureBackgroundDrawable = ColorDrawable(0)
        window.setBackgroundDrawable(gestureBackgroundDrawable)

        setContentView(R.layout.common_image_container)
        WindowUtils.setupImmersive(this)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.hide()
        }
    }

    private fun readIntentExtras() {
        fromStatus = intent.getBooleanExtra("extra_is_from_status", false)
        hideSaveButton = intent.getBooleanExtra("extra_hide_save_button", false)
        showNumber = intent.getBooleanExtra("extra_show_number", true)

        // The list is stored only when it is non-empty, so an empty extra leaves imagePositions
        // null, just as a missing one does.
        val positions = intent.getParcelableArrayListExtra<ImageViewPosition>("extra_image_position")
        if (!positions.isNullOrEmpty()) {
            imagePositions = intent.getParcelableArrayListExtra("extra_image_position")
        }
        val sizes = intent.getParcelableArrayListExtra<PicSize>("extra_image_size")
        if (!sizes.isNullOrEmpty()) {
            imageSizes = intent.getParcelableArrayListExtra("extra_image_size")
        }

        val allUrls = intent.getStringExtra("extra_urls")
        val currentUrl = intent.getStringExtra("extra_current_url")
        imageUrls = ImageBrowseUtils.parseUrls(allUrls)
        // The same index is passed to the adapter as its default index and used as the first page
        // shown.
        currentIndex = ImageBrowseUtils.indexOfUrl(imageUrls, currentUrl)
    }

    /**
     * Makes the status bar transparent for both themes; darkTheme is not used.
     */
    override fun applyStatusBar(darkTheme: Boolean) {
        StatusBarUtils.setTransparent(this)
    }

    private fun setupViewPager() {
        // The counter is hidden when there are no URLs, only one URL, or showNumber is false. For
        // example, a single URL gives INVISIBLE, which still keeps the counter's layout space.
        if (imageUrls.isNullOrEmpty()) {
            imageNumberView.visibility = View.INVISIBLE
        } else if (imageUrls!!.size == 1 || !showNumber) {
            imageNumberView.visibility = View.INVISIBLE
        }

        // 按状态栏高度下移页码
        ViewUtils.setMargins(imageNumberView, 0, StatusBarUtils.getStatusBarHeight(this), 0, 0)

        val adapter = ImageBrowseAdapter(supportFragmentManager, imagePositions, imageUrls!!, imageSizes, fromStatus, currentIndex)
        viewPager.adapter = adapter
        // A limit of 1 keeps one neighbouring page on each side created.
        viewPager.offscreenPageLimit = 1
        // The current item is set before the listener is added, so this first selection does not
        // reach the listener; that is why sendPageEvent is called by hand below.
        viewPager.currentItem = currentIndex
        viewPager.addOnPageChangeListener(object : PageChangeListener() {
            override fun onPageSelected(position: Int) {
                sendPageEvent(position)
            }
        })
        sendPageEvent(currentIndex)
        if (hideSaveButton) {
            saveButton.visibility = View.GONE
        } else {
            saveButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The current time in milliseconds gives each save a distinct file name.
                    val fileName = "exampleapp_" + System.currentTimeMillis()
                    val currentFragment = adapter.currentFragment
                    if (currentFragment != null) {
                        // Saving is refused with a toast while the page is still loading, and
                        // nothing happens when the adapter has no primary fragment yet.
                        if (currentFragment.isLoading()) {
                            ToastUtils.show(R.string.tip_image_loading)
                            return
                        }
                        // The file is saved from the fragment's original URL.
                        ImageBrowseUtils.saveImage(this@ImageBrowseActivity, currentFragment.getOriginUrl(), fileName)
                    }
                }
            })
        }
    }


    private fun sendPageEvent(index: Int) {
        currentIndex = index
        if (imageUrls != null) {
            // The counter is one-based, so index 2 of 5 images shows "3/5"; the fixed locale keeps
            // the digit format the same on every device.
            imageNumberView.text = String.format(Locale.CHINA, "%d/%d", currentIndex + 1, imageUrls!!.size)
        }
    }

    /* ImageBrowseCallbacks 的实现
     **************************************/

    override fun finishWithBack() {
        // Leaves without the shrink animation, but still with the fade transition that
        // onBackPressed sets.
        onBackPressed()
    }

    override fun initCustomTitle() {
        // Used here to start the animated exit.
        exitWithAnimation()
    }

    // 关闭时有一个缩小退出的动画
    private fun exitWithAnimation() {
        // Skipped once the activity is finishing, so a second request does not start another
        // animation and a second back press.
        if (!isFinishing) {
            // 页面背景缩小的效果
            val objectAnimatorX = ObjectAnimator.ofFloat(rootView, "scaleX", 1f, 0.5f)
            val objectAnimatorY = ObjectAnimator.ofFloat(rootView, "scaleY", 1f, 0.5f)
            val objectAnimatorAlpharYX = ObjectAnimator.ofFloat(rootView, "alpha", 1f, 0.2f)
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(objectAnimatorX, objectAnimatorY, objectAnimatorAlpharYX)
            animatorSet.interpolator = DecelerateInterpolator()
            animatorSet.duration = 100
            animatorSet.addListener(object : AnimatorEndListener() {
                override fun onAnimationEnd(animator: Animator) {
                    onBackPressed()
                }
            })
            animatorSet.start()
        }
    }

    override fun onBackPressed() {
        // The transition is overridden after super, so the fade applies to the close that super
        // has just started.
        super.onBackPressed()
        // 设置窗口淡出的效果
        overridePendingTransition(com.sollenex.android.R.anim.default_fade_in, com.sollenex.android.R.anim.image_fade_out)
    }

    /**
     * Returns false to the base activity's swipe-back check.
     */
    override fun supportsSwipeBack(): Boolean {
        return false
    }
}
