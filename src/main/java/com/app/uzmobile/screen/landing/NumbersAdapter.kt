/*
 * Lists Account numbers in a RecyclerView and reports row taps through an optional Callback. Each
 * bound row formats its account number into a string resource and gets a click listener for that
 * account, while refreshItems swaps the backing list and rebinds every row.
 */
package com.app.uzmobile.screen.landing

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.app.uzmobile.R
import com.app.uzmobile.persistant.Account

class NumbersAdapter(var context: Context,
                     var items: List<Account>) : RecyclerView.Adapter<NumbersAdapter.ViewHolder>() {

    /**
     * Optional; while it is null, row taps do nothing.
     */
    var callback: Callback? = null

    fun refreshItems(items: List<Account>) {
        this.items = items
        this.notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int) =
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_number, parent, false))

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        val item = items[position]
        holder?.number?.text = context.getString(R.string.number, item.number)

        // The listener captures the Account bound at this moment and is replaced whenever the
        // holder is rebound to another position.
        holder?.itemView?.setOnClickListener {
            callback?.onClick(item)
        }
    }

    inner class ViewHolder(view: View?) : RecyclerView.ViewHolder(view) {
        var usefulImage: ImageView? = view?.findViewById(R.id.useful_image)
        var name: TextView? = view?.findViewById(R.id.name)
        var number: TextView? = view?.findViewById(R.id.number)
    }

    interface Callback {
        fun onClick(item: Account)
    }
}
