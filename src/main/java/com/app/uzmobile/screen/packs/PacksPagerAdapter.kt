/*
 * Feeds the packs ViewPager from two parallel lists that addItem appends to together, so position
 * i yields the i-th fragment and its tab title. The page count is the number of fragments added.
 */
package com.app.uzmobile.screen.packs

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class PacksPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    var fragments: ArrayList<Fragment> = ArrayList()
    var titleList = arrayListOf<String>()

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence {
        return titleList[position]
    }

    fun addItem(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titleList.add(title)
    }
}
