/*
 * Subclasses can read viewBinding from onInitDependencyInjection onward, because the binding is
 * created before either hook runs.
 */
package com.landetor.common.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import java.lang.reflect.ParameterizedType

/** Binds [layoutId] through B's static bind(View), then lets the screen inject and bind. */
abstract class BaseFragment<B : Any, VM : ViewModel>(@LayoutRes private val layoutId: Int) : Fragment() {
    lateinit var viewModel: VM
    lateinit var viewBinding: B

    abstract fun onInitDependencyInjection()
    abstract fun onInitDataBinding()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(layoutId, container, false)
        // B is read from the direct superclass's type arguments. The concrete fragment must
        // therefore extend BaseFragment itself with a concrete binding class; a deeper subclass or
        // a type variable in that position makes these casts fail.
        val bindingClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
        @Suppress("UNCHECKED_CAST")
        viewBinding = bindingClass.getMethod("bind", View::class.java).invoke(null, view) as B
        onInitDependencyInjection()
        onInitDataBinding()
        return view
    }

    fun requireCompatActivity() = requireActivity() as AppCompatActivity
}
