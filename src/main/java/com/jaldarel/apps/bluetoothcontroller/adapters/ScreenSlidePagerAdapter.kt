/*
 * Pages through tutorial slides in a ViewPager2, one fragment per position.
 */
package com.jaldarel.apps.bluetoothcontroller.adapters

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.jaldarel.apps.bluetoothcontroller.fragments.TutorialSlideFragment

class ScreenSlidePagerAdapter(activity: AppCompatActivity, val itemsCount: Int) :
    FragmentStateAdapter(activity) {
    /**
     * The count is fixed when the adapter is built.
     */
    override fun getItemCount(): Int = itemsCount

    /**
     * Each page's position is passed on so the fragment can choose its own slide content.
     */
    override fun createFragment(position: Int): Fragment {
        return TutorialSlideFragment.newInstance(position)
    }
}
