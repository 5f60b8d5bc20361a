/*
 * Shows one section's items as rows, choosing the layout per item from its numeric `itemId`.
 * `getItemViewType` turns the id into the view type, and `onCreateViewHolder` inflates either the
 * icon-and-text or the text-only layout for it. `onBindViewHolder` then fills whichever views that
 * layout provides: icon, name, value and joined text lines.
 */
package com.app.uzmobile.screen.packdetails

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.app.uzmobile.R
import com.app.uzmobile.content.Item
import com.squareup.picasso.Picasso

class PackDetailsAdapter(context: Context, var items: List<Item>?) : RecyclerView.Adapter<PackDetailsAdapter.ViewHolder>() {
    var mContext: Context = context

    override fun getItemViewType(position: Int): Int {
        // Requires a non-null list and an `itemId` that parses as an integer, e.g. "1002" becomes
        // view type 1002.
        return items?.get(position)?.itemId?.let { Integer.parseInt(it) }!!
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        // Type 1001, and any type not listed, gets `icon_text_item`, while 1002 and 2002 get
        // `text_item`.
        if (viewType == 1001) {
            return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.icon_text_item, parent, false))
        } else if (viewType == 1002 || viewType == 2002) {
            return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.text_item, parent, false))
        }

        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.icon_text_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        // The icon is loaded only when the inflated layout has the icon view.
        if (holder?.icon != null) {
            Picasso.with(mContext).load(items?.get(position)?.params?.iconName).into(holder?.icon);
        }
        holder?.name.let {
            it?.text = items?.get(position)?.params?.itemName
        }
        holder?.value.let {
            it?.text = items?.get(position)?.params?.value
        }

        putText(holder?.text, items?.get(position)?.params?.texts)

    }

    /**
     * Joins the strings with two line separators after each, so ["a","b"] becomes "a", blank line,
     * "b", blank line. A null list leaves the view with an empty string.
     */
    private fun putText(textView: TextView?, texts: List<String?>?) {
        val str = StringBuilder()
        if (texts != null)
            for (s in texts) {
                str.append(s + System.getProperty("line.separator") + System.getProperty("line.separator"))
            }
        textView?.text = str.toString()

    }

    override fun getItemCount(): Int {
        // The list must be non-null here.
        return items!!.size
    }

    /**
     * `findViewById` yields null when the inflated layout lacks the id, so every field is nullable
     * and binding null-guards each one.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

        var icon: ImageView? = itemView?.findViewById(R.id.ic_internet)
        var text: TextView? = itemView?.findViewById(R.id.text)
        var name: TextView? = itemView?.findViewById(R.id.text_internet)
        var value: TextView? = itemView?.findViewById(R.id.internet_payed)
    }
}
