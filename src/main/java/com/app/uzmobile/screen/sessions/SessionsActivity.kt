/*
 * Fetches the account's sessions, puts the current one first, and lists them through
 * SessionsAdapter. The adapter calls back here to delete one session or all the others. The list
 * request and the delete requests build the same header from the token, login and password stored
 * in prefs. They run on a new thread and deliver results on the main thread, because their
 * handlers touch views. Only the list request's subscription is kept, and it is cancelled in
 * onDestroy.
 */
package com.app.uzmobile.screen.sessions

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.widget.ImageView

import com.app.uzmobile.BaseActivity
import com.app.uzmobile.C
import com.app.uzmobile.MainActivity
import com.app.uzmobile.R
import com.app.uzmobile.api.ApiFactory
import com.app.uzmobile.content.BaseRequest
import com.app.uzmobile.content.Header
import com.app.uzmobile.content.JReceive
import com.app.uzmobile.content.JSend
import com.app.uzmobile.content.Query
import com.app.uzmobile.content.RequestType
import com.app.uzmobile.content.Session
import com.app.uzmobile.widgets.SimpleDividerItemDecoration

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class SessionsActivity : BaseActivity(), SessionsAdapterCallback {

    var adapter: SessionsAdapter? = null
    var list: RecyclerView? = null
    var back: ImageView? = null
    var subscription: Subscription? = null

    /**
     * Sends one separate delete request per session, and each row disappears when its own request
     * succeeds.
     */
    override fun deleteAll(subList: List<Session>) {
        for(item in subList) {
            call(item)
        }
    }

    override fun call(session: Session?) {
        // delete session
        deleteSession(session)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sessions)
        list = findViewById(R.id.list)
        list?.layoutManager = LinearLayoutManager(this)
        list?.addItemDecoration(SimpleDividerItemDecoration(this))

        back = findViewById(R.id.menu)
        back?.setOnClickListener({
            finish()
        })
        sessionsRequest()
    }

    override fun onDestroy() {
        subscription?.unsubscribe()
        super.onDestroy()
    }

    private fun sessionsRequest() {
        val header = Header()
        header.token = prefs.getString(C.TOKEN, "")
        header?.account?.serviceNumber = prefs.getString(C.LOGIN, "")
        header?.account?.pass = prefs.getString(C.PASSWORD, "")

        var query = Query<String>(null, RequestType.Token.name, null, "List")

        val request = BaseRequest(header, query)
        val jsend = JSend(request)

        val observable = ApiFactory.getInPayService()!!.sessionsRequest(jsend)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())

        // On success a fresh adapter is built from the response; on error only a log line is
        // written and the list stays empty.
        subscription = observable.subscribe({ res ->
            handleSessions(res)
        }, {
            Log.d("TAG", "error sessions")
        })
    }

    private fun handleSessions(res: JReceive<List<Session>>) {
        val items = reorderList(res.response?.query?.items!!.toMutableList())
        adapter = SessionsAdapter(this, items)
        adapter?.callback = this
        list?.adapter = adapter
    }

    // Moves the current session to the top with type 0; the others get type 1
    private fun reorderList(list: MutableList<Session>): MutableList<Session> {
        val current = prefs.getString(C.TOKEN, "")
        val size = list.size
        for (i in 0 until size) {
            // Example with tokens A, B, C and current token B: A gets type 1, B gets type 0 and
            // moves to the front giving B, A, C, then C gets type 1. Moving an item to index 0
            // shifts only earlier, already visited items, so the later indexes stay valid.
            if (list[i].token?.equals(current)!!) {
                list[i].type = 0
                val foundSess = list[i]
                list.removeAt(i)
                list.add(0, foundSess)
            } else {
                list[i].type = 1
            }
        }
        return list

    }


    private fun deleteSession(session: Session?) {
        val header = Header()
        header.token = prefs.getString(C.TOKEN, "")
        header?.account?.serviceNumber = prefs.getString(C.LOGIN, "")
        header?.account?.pass = prefs.getString(C.PASSWORD, "")

        val query = Query<Session>(null, RequestType.Token.name, null, "Del")
        // The server is told which session to drop by that session's token.
        query.value = session?.token
        val request = BaseRequest(header, query)
        val jsend = JSend(request)

        val obs = ApiFactory.getInPayService()!!.deleteSession(jsend)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
        // On success the row is removed from the adapter; on failure nothing happens and the row
        // stays.
        obs.subscribe(Action1<JReceive<String>> {
            adapter?.deleteItem(session)
        }, {
        })
    }

    /**
     * Clears every preference, including the token, login and password used to build the headers.
     */
    private fun removeData() {
        prefs.edit().clear().apply()
    }

    private fun startLoginActivity() {
        // Finishing this activity keeps Back from returning to this screen.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
