/*
 * Observers stop with the fragment's view, so this can be called only while a view exists.
 */
package com.landetor.common.ui.extensions

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData

fun <T> Fragment.observe(liveData: LiveData<T>, action: (T) -> Unit) = liveData.observe(viewLifecycleOwner) { action(it) }
