/*
 * Supplies a view pager with fragments from a fixed list, and the page count follows the list's
 * size.
 */
package com.app.uzmobile.screen.rates.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

class PagerAdapter(fm: FragmentManager, list: List<Fragment>) : FragmentStatePagerAdapter(fm) {

    var items: List<Fragment> = list

    override fun getCount(): Int {
        return items.size
    }


      /**
       * Position 1 maps to the second fragment, and 0 or any other position maps to the first.
       */
      override fun getItem(position: Int): Fragment {

        return if (position == 0) items[0]
        else if (position == 1) items[1]
        else items[0]
    }


}
