/*
 * Lists sections, each row showing a title above a nested list of that section's items. Binding a
 * row gives its inner `RecyclerView` a vertical layout manager and a new `PackDetailsAdapter`
 * built from that section's item list.
 */
package com.app.uzmobile.screen.packdetails

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.app.uzmobile.R
import com.app.uzmobile.content.Section

class SectionsAdapter(context: Context, var items: List<Section>?) : RecyclerView.Adapter<SectionsAdapter.ViewHolder>() {
    var mContext: Context = context


    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        // A new layout manager and a new inner adapter are created on every bind, so a recycled
        // row is rebuilt for whichever section it now shows.
        holder?.items?.layoutManager = LinearLayoutManager(mContext)
        val packDetailsAdapter = PackDetailsAdapter(mContext, items?.get(position)?.items)
        holder?.items?.adapter = packDetailsAdapter
        holder?.title?.text = items?.get(position)?.name
    }

    override fun getItemCount(): Int {
        // The section list must be non-null when the list is measured.
        return items!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_section, parent, false))
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        var title: TextView? = itemView?.findViewById(R.id.title)
        var items: RecyclerView? = itemView?.findViewById(R.id.items)
    }

}
