/*
 * Inflates getLayoutId without attaching it to the container, then calls initViews once the view
 * exists. lazyInit runs only when a subclass or reload calls it.
 */
package com.dallatro.iqoriw.aone.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    val mContext: Context get() = requireContext()

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    abstract fun lazyInit()

    fun reload() = lazyInit()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = initViews()

    /**
     * The host must extend BaseActivity, or this cast throws ClassCastException.
     */
    fun showLoading(text: String) = (requireActivity() as BaseActivity).showLoading(text)

    fun hideLoading() = (requireActivity() as BaseActivity).hideLoading()
}
