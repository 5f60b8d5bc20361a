/*
 * Binds a list of Detail records into chart package rows, showing each offering's name, its unused
 * amount to one decimal, and its expiry date inside the localized "til" string.
 */
package com.app.uzmobile.screen.chart

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.app.uzmobile.R
import com.app.uzmobile.content.Detail
import com.app.uzmobile.content.Unused
import java.text.SimpleDateFormat
import java.util.Date

class ChartAdapter(var mContext: Context) : RecyclerView.Adapter<ChartAdapter.ViewHolder>() {
    /**
     * Callers replace or edit this list directly, and the adapter never notifies itself, so a
     * caller must call notifyDataSetChanged after changing it.
     */
    var list = arrayListOf<Detail>()

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        holder?.name?.text = list[position].offeringName
        // Formats with the default locale, so 2.46 shows as 2.5 or 2,5 depending on the device.
        holder?.value?.text = "%.1f".format(list[position].unused)
        // expire is taken as seconds and multiplied by 1000 for Date's milliseconds; a null expire
        // throws from the !! operator.
        holder?.period?.text = mContext.getString(R.string.til,
                SimpleDateFormat("dd.MM.yyyy").format(Date(list[position].expire!!*1000)))
    }

    private fun getSum(vals: List<Unused>?): Float {
        var sum = 0f
        vals!!.forEach { sum = sum plus it.value?.toFloat() }
        return sum
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chartpack, parent, false))
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        var name: TextView? = itemView?.findViewById(R.id.pack_name)
        var value: TextView? = itemView?.findViewById(R.id.pack_value)
        val period: TextView? = itemView?.findViewById(R.id.pack_period)
    }
}

/**
 * Adds b to the receiver; a null b throws NullPointerException from the !! operator.
 */
infix fun Float.plus(b: Float?): Float {
    return b!! + this
}
