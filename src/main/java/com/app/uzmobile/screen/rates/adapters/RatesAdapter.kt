/*
 * Shows services in a RecyclerView, one row per service with its name and monthly cost. Taps on a
 * row or on its subscribe icon go to an AdapterCalback with the service and its position. The list
 * passed in is kept and changed in place by the add and refresh methods, and each of these redraws
 * the whole list.
 */
package com.app.uzmobile.screen.rates.adapters

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.app.uzmobile.R
import com.app.uzmobile.content.Service

class RatesAdapter(context: Context, items: MutableList<Service>, isUsd: Boolean = true) : RecyclerView.Adapter<RatesAdapter.ViewHolder>() {

    var list: MutableList<Service> = items
    var mIsUsd: Boolean = isUsd

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        var name: TextView? = itemView?.findViewById(R.id.name)
        var cost: TextView? = itemView?.findViewById(R.id.cost)
        var subscribe: ImageView? = itemView?.findViewById(R.id.subscribe)
    }


    /**
     * Looks the service up by position when the tap happens, and does nothing while no callback is
     * set.
     */
    private fun showDetails(position:Int){
        callback?.call(list[position],position)
    }

    val helveticaLight = Typeface.createFromAsset(context.assets, "HelveticaNeue.ttf")
    var mContext = context
    var callback: AdapterCalback? = null

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Appends to the current rows rather than replacing them, while refreshItems swaps the
     * contents.
     */
    fun setItems(items: List<Service>) {
        list.addAll(items)
        notifyDataSetChanged()
    }

    fun refreshItems(items: List<Service>) {
        list.clear()
        list.addAll(items)
        notifyDataSetChanged()
    }

    fun setItem(item: Service) {
        list.add(item)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {

        holder?.name?.text = list[position].name
        // A service without a monthly cost, or with one that is not a number, shows no cost; the
        // text is cleared so that a reused row keeps none from another service.
        val cost = list[position].monthlyCost ?: ""

        // The cost is checked as a double but formatted as a float, so "12.5" passes and is shown
        // through balance_val.
        if(isNumeric(cost))
        holder?.cost?.text = mContext.getString(R.string.balance_val,cost.toFloat())
        else holder?.cost?.text = ""
        // The whole row and the subscribe icon both open the same details callback.
        holder?.itemView?.setOnClickListener {showDetails(position)}
        holder?.subscribe?.setOnClickListener { showDetails(position) }
    }


    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RatesAdapter.ViewHolder = ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_rate, parent, false))

    fun isNumeric(input:String):Boolean{
        return try{
            input.toDouble()
            true
        } catch (ignored: NumberFormatException) {
            false
        }
    }
}
