/*
 * Pager adapter that keeps fragments and their tab titles in two parallel lists, filled together
 * by addFragment so one position indexes both.
 */
package com.melrarix.mypoultry.poultryTips

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class TipsAdapter(manager: FragmentManager) : FragmentStatePagerAdapter(manager) {
    override fun getItem(position: Int): Fragment {
        // Hands back the stored instance rather than creating one; an index outside the list
        // throws.
        return myFragmentList[position]
    }

    override fun getCount(): Int {
        return myFragmentList.size
    }

    fun addFragment(fragment: Fragment, title: String) {
        myFragmentList.add(fragment)
        myFragmentTitleList.add(title)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return myFragmentTitleList[position]
    }

    private val myFragmentList = ArrayList<Fragment>()
    private val myFragmentTitleList = ArrayList<String>()

}
