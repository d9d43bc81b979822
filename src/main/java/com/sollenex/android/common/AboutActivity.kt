/*
 * Shows the about screen: the installed version name, entries for network diagnosis and the update
 * check, and a terms sentence whose two embedded phrases open their URLs when tapped. onCreate
 * sets the layout before setupViews because the bindView properties at the end refer to ids in
 * that layout. In rc builds, tapping the logo enough times turns on developer mode through
 * AccountGate. initAppRouter picks the theme from AppEngine's night mode flag.
 */
package com.sollenex.android.common

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.rensara.framework.log.debug.Logger
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.BuildConfig
import com.sollenex.android.R
import com.sollenex.android.base.AccountGate
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.WebNavigator
import com.sollenex.android.base.util.SpannableUtils
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.common.setting.DiagnosticActivity
import com.sollenex.temp.AppBaseActivity

class AboutActivity : AppBaseActivity() {

    /**
     * The counter is never reset. Every tap from the fifth on calls enableDeveloperMode and shows
     * the toast again.
     */
    private var clickCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setTitle(R.string.about)
        setupViews()
    }

    private fun setupViews() {
        showVersionName()
        bindClickListeners()
    }

    private fun showVersionName() {
        // The value stays empty when the package lookup fails, so the version view is cleared
        // instead of keeping any layout text.
        var versionName: String = ""
        try {
            // Flags 0 asks only for basic info about this app's own package.
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            versionName = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.error("About page get version error: " + e.message)
        }

        mTvAppVersion.text = versionName
    }

    private fun bindClickListeners() {
        // rc 包中连续点击 logo 5 次开启 developer 模式
        if (BuildConfig.BUILD_TYPE.equals("rc", ignoreCase = true)) {
            mIvLogo.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    clickCount++
                    if (clickCount >= 5) {
                        AccountGate.getInstance().enableDeveloperMode(this@AboutActivity)
                        ToastUtils.showToast("已开启developer模式")
                    }

                }
            })
        }

        mTvNetwork.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@AboutActivity, DiagnosticActivity::class.java))
            }
        })

        mTvUpdate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                WebNavigator.getInstance().checkUpdate(this@AboutActivity, true)
            }
        })

        setupAgreementText()
    }

    private fun setupAgreementText() {
        val ss = getString(R.string.service_agreement)
        val ps = getString(R.string.privacy_protect)
        // Both phrases are inserted into one formatted sentence and then found again by their
        // text. If the format holds a phrase twice, only its first occurrence becomes a link.
        val whole = getString(R.string.text_service_privacy, ss, ps)

        val resultText = SpannableUtils.highlightText(
                SpannableStringBuilder(whole),
                ss,
                Typeface.NORMAL,
                object : ClickableSpan() {
                    override fun onClick(widget: View?) {
                        UrlRouter.openUrl(getString(R.string.service_agreement_url), this@AboutActivity)
                    }

                    // Overriding without calling super drops ClickableSpan's default link
                    // colouring. The phrase keeps the text colour and only gains an underline.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.isAntiAlias = true
                        ds.isUnderlineText = true
                    }
                })

        // This builds on the builder returned above, so both links end up in one text.
        val resultText2 = SpannableUtils.highlightText(
                resultText,
                ps,
                Typeface.NORMAL,
                object : ClickableSpan() {
                    override fun onClick(widget: View?) {
                        UrlRouter.openUrl(getString(R.string.privacy_protext_url), this@AboutActivity)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.isAntiAlias = true
                        ds.isUnderlineText = true
                    }
                })
        mTvTerms.text = resultText2
        // LinkMovementMethod routes taps to the ClickableSpans. Without it their onClick would not
        // fire.
        mTvTerms.movementMethod = LinkMovementMethod.getInstance()
        // The transparent highlight hides the tint the TextView draws over a pressed link.
        mTvTerms.highlightColor = resources.getColor(android.R.color.transparent)

    }

    /**
     * In night mode the night theme is set and the base implementation is skipped. Otherwise only
     * the base version runs.
     */
    override fun initAppRouter() {
        val accountManager = AppEngine.getInstance()
        if (accountManager.isNightMode()) {
            setTheme(R.style.SNB_Theme_Night)
        } else {
            super.initAppRouter()
        }
    }

    // view
    private val mTvAppVersion: TextView by bindView(R.id.app_version)
    private val mIvLogo: ImageView by bindView(R.id.logo)
    private val mTvNetwork: TextView by bindView(R.id.network_diagnosis)
    private val mTvUpdate: TextView by bindView(R.id.check_update)
    private val mTvTerms: TextView by bindView(R.id.service_agreement)
}
