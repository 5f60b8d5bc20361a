/*
 * Shows a list of services in a RecyclerView and opens the details screen for a tapped row. Each
 * row shows the service name in a font loaded from assets, plus an activity status. The list is
 * held by reference, so the adapter and whoever passed it in share the same list. setItems,
 * setItem and setChecked change that list and then tell the RecyclerView to rebind.
 */
package com.app.uzmobile.screen.services

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.app.uzmobile.R
import com.app.uzmobile.content.Service
import com.app.uzmobile.screen.rates.adapters.AdapterCalback
import com.app.uzmobile.screen.servicedetails.ServiceDetailsActivity

class ServiceAdapter(context: Context, items: MutableList<Service>) : RecyclerView.Adapter<ServiceAdapter.ViewHolder>() {

    var list: MutableList<Service> = items
    var mContext = context
    var callback: AdapterCalback? = null

    /**
     * Create Typeface from Assets
     */
    val helveticaLight = Typeface.createFromAsset(context.assets, "HelveticaNeue.ttf")


    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

        var name: TextView? = itemView?.findViewById(R.id.name)
        var status: TextView? = itemView?.findViewById(R.id.status)

        init {

            name?.typeface = helveticaLight
        }

    }


    override fun getItemCount(): Int {
        return list.size
    }


    /**
     * Appends rather than replaces, so calling it twice with the same items shows them twice.
     */
    fun setItems(items: List<Service>) {
        list.addAll(items)
        notifyDataSetChanged()
    }

    fun setItem(item: Service) {
        list.add(item)
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        val item = list[position]
        holder?.name?.text = item.name

        // Unchecked means inactive, so the row shows the not-active text in the off color.
        if (!item.isChecked) {
            holder?.status?.text = mContext.getString(R.string.service_not_active)
            holder?.status?.setTextColor(ContextCompat.getColor(mContext, R.color.status_off))
        } else {
            // A reused row may still show another service's status: back to the layout's own.
            holder?.status?.text = ""
            holder?.status?.setTextColor(ContextCompat.getColor(mContext, R.color.sucess))
        }

        holder?.itemView?.setOnClickListener {
            val intent = Intent(mContext, ServiceDetailsActivity::class.java)
            // Reads list[position] when the row is tapped and passes that Service in the Intent
            // under ServiceDetailsActivity.PACK.
            intent.putExtra(ServiceDetailsActivity.PACK, list[position])
            mContext.startActivity(intent)
        }

    }

    /**
     * Changes the flag on the shared Service object and rebinds only that row.
     */
    fun setChecked(check: Boolean, position: Int) {
        list[position].isChecked = check
        notifyItemChanged(position)
    }


    private fun showDetails(position: Int) {
        if (callback != null) {
            callback!!.call(list[position], position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_service, parent, false))
    }
}
