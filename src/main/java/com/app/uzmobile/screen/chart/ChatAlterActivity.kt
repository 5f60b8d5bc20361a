/*
 * Shows a circular progress chart filled with animation from three fixed percentage strings, then
 * adds one plain text label per value to the container layout.
 */
package com.app.uzmobile.screen.chart

import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import com.app.uzmobile.BaseActivity
import com.app.uzmobile.R
import com.app.uzmobile.widgets.CircleProgressbar
import java.util.Arrays

class ChatAlterActivity : BaseActivity() {
    var container: RelativeLayout? = null
    var chart: CircleProgressbar? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chart_alter)
        container = findViewById(R.id.container)
        chart = findViewById(R.id.chart)

        // The same list feeds both the chart and the labels, so their order matches.
        val list = Arrays.asList("50.0", "25.0", "12.0")

        chart?.setAllProgressWithAnimation(list)
        for (item in list) {
            val textView = TextView(this)
            textView.text = item
            container?.addView(textView)
        }
    }

}
