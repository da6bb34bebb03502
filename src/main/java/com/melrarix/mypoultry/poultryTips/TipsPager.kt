/*
 * Fragment page that shows one tip: an image resource and a text, both held in plain fields that
 * its creator sets before the view is built.
 */
package com.melrarix.mypoultry.poultryTips

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.melrarix.mypoultry.R

class TipsPager : Fragment() {

    /**
     * These values live only in the fields, not in the fragment's arguments.
     */
    var image = 0
    var content: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return instantiateItemView(container)
    }

    @SuppressLint("InflateParams")
    private fun instantiateItemView(container: ViewGroup?): View? {
        // attachToRoot is false because the fragment system adds the returned view itself; with no
        // attached activity the view is null.
        val view =
            activity?.layoutInflater?.inflate(
                R.layout.fragment_tips_pager,
                container,
                false
            )

        val imageView = view?.findViewById<ImageView>(R.id.ivTip)
        val textView = view?.findViewById<TextView>(R.id.tvTip)
        imageView?.setImageResource(image)
        textView?.text = content

        return view
    }
}
