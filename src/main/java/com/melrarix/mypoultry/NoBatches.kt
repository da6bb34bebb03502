package com.melrarix.mypoultry

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

/**
 * Shown in the main screen's container while the logged-in user has no active batch. It only
 * says that the + button adds one.
 */
class NoBatches : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_no_batches, container, false)
    }
}
