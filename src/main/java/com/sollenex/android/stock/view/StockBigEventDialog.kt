/*
 * Shows a list of big stock events in a dialog that has no title and a transparent background. The
 * list is filled through BigEventAdapter, which also receives the optional fragment. The views and
 * the adapter are created in onCreate, so data passed to setData before the dialog is first
 * created is dropped.
 */
package com.sollenex.android.stock.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.Window
import android.view.WindowManager
import com.sollenex.android.R
import com.sollenex.android.stock.model.StockBigEventData

class StockBigEventDialog : Dialog {

    private var fragment:Fragment? = null
    private var adapter: BigEventAdapter? = null
    private lateinit var recyclerView: RecyclerView

    /**
     * Delegates with theme 0, so the platform's default dialog theme applies.
     */
    constructor(context: Context, fragment: Fragment?) : this(context, 0) {
        this.fragment=fragment
    }
    constructor(context: Context) : this(context, 0)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The status bar is made translucent only on API 21 and above.
            if (Build.VERSION.SDK_INT >= 21) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
        }
        setContentView(R.layout.view_big_event_dialog)

        // recyclerView is lateinit and assigned only here, so initList must follow setContentView.
        recyclerView = findViewById<RecyclerView>(R.id.list)
        initList()
    }

    private fun initList() {
        adapter = BigEventAdapter(context, fragment = fragment)
        recyclerView.adapter = adapter
    }

    /**
     * Forwards the list to the adapter. The safe call makes this a no-op before onCreate has run.
     */
    fun setData(data:List<StockBigEventData>) {
        adapter?.setData(data)
    }
}
