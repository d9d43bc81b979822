/*
 * Renders one share option per RecyclerView row for the Lego adapter. getViewHolder inflates the
 * share layout into a ShareViewHolder, and onBindData casts the holder and model before bind fills
 * in the icon and name. Clicking a row reports the model's type to the delegate's listener; if no
 * listener is set, the click does nothing. ShareModel is the row data, and its equals and hashCode
 * cover all three fields.
 */
package com.rensara.design.share

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.smilehacker.lego.annotation.LegoField
import com.smilehacker.lego.annotation.LegoIndex
import com.smilehacker.lego.LegoComponent
import com.rensara.design.R
import com.rensara.design.util.DesignHelper
import com.rensara.design.util.ViewInflater

class ShareItemDelegate : LegoComponent() {

    var listener: OnItemClickListener? = null

    override fun getViewHolder(container: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(container)
    }

    override fun onBindData(holder: RecyclerView.ViewHolder, model: Any?) {
        // These casts throw ClassCastException if the adapter hands over any other holder or model
        // type.
        bind(holder as ShareViewHolder, model as ShareModel)
    }

    fun createViewHolder(container: ViewGroup): ShareViewHolder {
        return ShareViewHolder(ViewInflater.inflate(container.context, R.layout.design_component_share, container, false))
    }

    fun bind(viewHolder: ShareViewHolder, model: ShareModel) {
        viewHolder.iconView.setImageResource(model.iconRes)

        viewHolder.nameView.text = model.name

        // The listener is read at click time, not bind time, so a listener set after binding still
        // receives clicks.
        viewHolder.itemView.setOnClickListener {
            listener?.onItemSelected(model.type)
        }
    }

    class ShareModel {

        @LegoIndex
        @JvmField
        var type: String = ""
        @LegoField
        @JvmField
        var name: String = ""
        @LegoField
        @JvmField
        var iconRes: Int = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ShareModel) return false
            return type == other.type && name == other.name && iconRes == other.iconRes
        }

        override fun hashCode(): Int {
            // Combines the fields with the usual 31 multiplier, so models that are equal by equals
            // also hash equally.
            return (type.hashCode() * 31 + name.hashCode()) * 31 + iconRes
        }

        override fun toString(): String {
            return "Model(type=$type, name=$name, iconRes=$iconRes)"
        }
    }

    class ShareViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val iconView: ImageView = itemView.findViewById(R.id.iv_image)
        val nameView: TextView = itemView.findViewById(R.id.tv_name)

        init {
            // Runs once per holder, when it is created, not again on each rebind.
            DesignHelper.helper.setupItemView(itemView)
        }
    }

    interface OnItemClickListener {
        fun onItemSelected(type: String)
    }
}
