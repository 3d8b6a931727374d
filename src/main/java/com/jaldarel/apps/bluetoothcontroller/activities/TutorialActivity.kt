/*
 * A three-page tutorial screen. A ViewPager2 backed by ScreenSlidePagerAdapter shows the slides,
 * and a page-change callback blends the pager background between per-slide colors during
 * scrolling. The same callback enlarges and darkens the current page's indicator dot and shows the
 * OK button only on the last page. onCreate must fill the colors array before initResources
 * registers that callback, because the callback indexes into it. The OK button sets the skipped
 * flag through SharedPreferencesHelper, then opens MainActivity or simply closes, depending on the
 * flag's earlier value.
 */
package com.jaldarel.apps.bluetoothcontroller.activities

import android.animation.ArgbEvaluator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.jaldarel.apps.bluetoothcontroller.R
import com.jaldarel.apps.bluetoothcontroller.adapters.ScreenSlidePagerAdapter
import com.jaldarel.apps.bluetoothcontroller.utils.SharedPreferencesHelper

class TutorialActivity : BaseActivity() {

    private lateinit var tutorialViewPager: ViewPager2
    private lateinit var tutorialViewPagerAdapter: FragmentStateAdapter
    private lateinit var tutorialOkButton: AppCompatButton
    /**
     * One color per page, indexed by page position, so its size must equal PAGES_COUNT.
     */
    private lateinit var colors: Array<Int>

    private val PAGES_COUNT = 3

    private val argbEvaluator = ArgbEvaluator()
    private val dots = mutableListOf<ImageView>()

    /**
     * The flag is read before it is set. If it was false, this is the first completion and the
     * user moves on to MainActivity. If it was already true, the activity only closes and returns
     * to whatever is beneath it.
     */
    private val tutorialOkButtonClick = View.OnClickListener {
        val isTutorialSkipped = SharedPreferencesHelper.isTutorialSkipped()
        SharedPreferencesHelper.setTutorialSkipped()
        if (!isTutorialSkipped) {
            launchMainActivity()
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)

        //Colors initialization
        val tutorialSlide1Color = ResourcesCompat.getColor(
            resources,
            R.color.tutorial_slide1, null
        )
        val tutorialSlide2Color = ResourcesCompat.getColor(
            resources,
            R.color.tutorial_slide2, null
        )
        val tutorialSlide3Color = ResourcesCompat.getColor(
            resources,
            R.color.tutorial_slide3, null
        )
        colors = arrayOf(
            tutorialSlide1Color,
            tutorialSlide2Color,
            tutorialSlide3Color
        )

        initResources()
    }

    private fun initResources() {
        tutorialViewPager = findViewById(R.id.tutorialViewPager)
        // The adapter gets the same PAGES_COUNT that sizes the dots and colors, so page positions
        // stay valid indexes into both.
        tutorialViewPagerAdapter = ScreenSlidePagerAdapter(this, PAGES_COUNT)
        tutorialViewPager.adapter = tutorialViewPagerAdapter
        initViewPagerPageChangeListener()
        tutorialOkButton = findViewById(R.id.tutorialOkButton)
        tutorialOkButton.setOnClickListener(tutorialOkButtonClick)
        initViewPagerIndicatorDots()
    }

    private fun initViewPagerIndicatorDots() {
        val indicatorContainer = findViewById<LinearLayout>(R.id.viewPagerDots)
        for (i in 1..PAGES_COUNT) {
            val dot = ImageView(this)
            dot.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_fiber_manual_record_black_24dp,
                    null
                )
            )
            // These sizes are raw pixels, not dp. The 24 matches the unselected size set in
            // onPageSelected.
            val params = LinearLayout.LayoutParams(24,24)
            params.setMargins(8, 0, 8, 0)
            indicatorContainer.addView(dot, params)
            dots.add(dot)
        }
    }

    private fun initViewPagerPageChangeListener() {
        tutorialViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // The color is blended from the current page's color toward the next page's by
                // positionOffset. For example, position 0 with offset 0.5 gives the midpoint
                // between the slide 1 and slide 2 colors. On position 2 both ends are colors[2],
                // so no index goes past the array. The literal 2 ties this to exactly three pages.
                val colorUpdate = argbEvaluator.evaluate(
                    positionOffset,
                    colors[position],
                    colors[if (position != 2) position + 1 else position]
                ) as Int
                tutorialViewPager.setBackgroundColor(colorUpdate)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                //Change dot on selected screen
                val selectedDot = dots[position]
                // Editing layoutParams in place does not re-measure the view; the requestLayout
                // call below applies the new size.
                selectedDot.layoutParams.height = 32
                selectedDot.layoutParams.width = 32
                selectedDot.setColorFilter(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.black, null
                    )
                )
                selectedDot.requestLayout()
                // Every other dot is reset to the small gray state, so only the selected dot stays
                // highlighted.
                for (i in 0..PAGES_COUNT - 1) {
                    if (i != position) {
                        val unselectedDot = dots[i]
                        unselectedDot.layoutParams.height = 24
                        unselectedDot.layoutParams.width = 24
                        unselectedDot.setColorFilter(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.arduinoGray1, null
                            )
                        )
                    }
                }

                //Change visibility of ok button when in third screen
                tutorialOkButton.visibility = if (position == 2) View.VISIBLE
                else View.GONE

                // Snaps the background exactly to the page color once a page settles, whatever the
                // last scroll blend left.
                tutorialViewPager.setBackgroundColor(colors[position])
            }
        })
    }

    /**
     * Calling finish removes the tutorial from the back stack, so Back from MainActivity does not
     * return here.
     */
    private fun launchMainActivity() {
        val mainActivityIntent = Intent(this, MainActivity::class.java)
        startActivity(mainActivityIntent)
        finish()
    }
}
