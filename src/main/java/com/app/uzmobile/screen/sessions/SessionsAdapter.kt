/*
 * Lists sessions in a RecyclerView whose view type comes from each Session's type: 0 for the
 * current session, 1 for the others and 2 for a delete-all row. The list is laid out as the
 * current session, then the delete-all row, then the rest. Both delete methods keep that shape by
 * dropping the delete-all row once only one session remains. Clicks are passed to the callback.
 */
package com.app.uzmobile.screen.sessions

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.app.uzmobile.R
import com.app.uzmobile.content.Session

class SessionsAdapter(context: Context, items: MutableList<Session>) : RecyclerView.Adapter<SessionsAdapter.SessionViewHolder>() {

    var context: Context = context

    var list: MutableList<Session> = items

    var callback: SessionsAdapterCallback? = null

    init {
        // With a single session there is nothing else to delete, so no delete-all row is added;
        // otherwise the row goes right after the first item, at index 1.
        if(list.size > 1) {
            val item = Session()
            item.description = context.getString(R.string.delete_all)
            item.type = 2 // type used for deleting all button
            list.add(1, item)
        }
    }

    inner class SessionViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        var name: TextView? = itemView?.findViewById(R.id.name)
        var del: ImageView? = itemView?.findViewById(R.id.del)
        var current: TextView? = itemView?.findViewById(R.id.current)
        var delete: TextView? = itemView?.findViewById(R.id.title)
    }


    fun deleteItem(position: Int) {
        list.removeAt(position)
        // A size of 2 means only the first session and the delete-all row remain, so the row at
        // index 1 goes too.
        if(list.size == 2) {
            list.removeAt(1)
        }
        notifyDataSetChanged()
    }

    fun deleteItem(item: Session?) {
        item?.let { list.remove(it) }
        if(list.size == 2) {
            list.removeAt(1)
        }
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: SessionViewHolder?, position: Int) {

        holder?.name?.text = list.get(position).description
        holder?.delete?.text = list.get(position).description
        holder?.del?.setOnClickListener({
            if(callback != null) {
                callback!!.call(list.get(position))
            }
        })


        // Only holders that found an R.id.title view get the whole-row click. That click deletes
        // everything from index 2 on, which is every session after the delete-all row.
        if(holder?.delete != null) {
            holder?.itemView?.setOnClickListener({
                if (callback != null) {
                    callback!!.deleteAll(list.subList(2, list.size))
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): SessionViewHolder {
        if (viewType == 0) {
            return SessionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_session, parent, false))
        }else if (viewType == 1) {
            return SessionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_session, parent, false))
        }else if (viewType == 2) {
            return SessionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_delete_sessions, parent, false))
        }else {
            return SessionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_session, parent, false))
        }
    }

    override fun getItemCount(): Int { return list.size}

    override fun getItemViewType(position: Int): Int {
        return list.get(position).type!!
    }
}
