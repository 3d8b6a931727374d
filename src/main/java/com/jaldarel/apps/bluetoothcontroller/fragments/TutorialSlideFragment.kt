/*
 * Builds one tutorial page from a position argument. newInstance stores the position in the
 * fragment's arguments, and onCreateView reads it back to pick the image, title and subtitle at
 * that index of three parallel arrays.
 */
package com.jaldarel.apps.bluetoothcontroller.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jaldarel.apps.bluetoothcontroller.R

/**
 * One tutorial page: the picture, title and subtitle of its zero-based position.
 */
class TutorialSlideFragment : Fragment() {

    companion object {
        private const val POSITION = "position"
        /**
         * The three arrays must stay parallel and equally long; with three entries each, valid
         * positions are 0 to 2, and any other throws ArrayIndexOutOfBoundsException in
         * onCreateView.
         */
        private val images = arrayOf(R.drawable.slide01, R.drawable.slide02, R.drawable.slide03)
        private val titles = arrayOf(R.string.tutorial_slide1_title, R.string.tutorial_slide2_title, R.string.tutorial_slide3_title)
        private val subtitles = arrayOf(R.string.tutorial_slide1_subtitle, R.string.tutorial_slide2_subtitle, R.string.tutorial_slide3_subtitle)

        /**
         * The position travels in the arguments bundle, which Android keeps when it recreates the
         * fragment through its no-argument constructor.
         */
        fun newInstance(position: Int) = TutorialSlideFragment().apply {
            arguments = Bundle().apply { putInt(POSITION, position) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_tutorial_slide, container, false)
        // requireArguments throws IllegalStateException for an instance not made by newInstance.
        val position = requireArguments().getInt(POSITION)
        view.findViewById<ImageView>(R.id.slideImage).setImageResource(images[position])
        view.findViewById<TextView>(R.id.slideTitle).setText(titles[position])
        view.findViewById<TextView>(R.id.slideSubtitle).setText(subtitles[position])
        return view
    }
}
