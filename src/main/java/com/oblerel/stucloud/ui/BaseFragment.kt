package com.oblerel.stucloud.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View

/**
 * Fragments fill their views in finishCreateView, called once the view is created.
 */
abstract class BaseFragment : Fragment() {

    abstract fun finishCreateView(bundle: Bundle?)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        finishCreateView(savedInstanceState)
    }
}
