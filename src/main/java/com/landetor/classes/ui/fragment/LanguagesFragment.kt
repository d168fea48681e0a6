/*
 * Lists the configured language tags, each named in its own language (the tag "de" shows as
 * "Deutsch"). A tap saves the tag, leaves the list and recreates the activity.
 */
package com.landetor.classes.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.landetor.classes.R
import com.landetor.classes.di.DynamicModuleDependencies
import dagger.hilt.EntryPoints
import java.util.Locale

class LanguagesFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val languages = resources.getStringArray(R.array.languages)
        return ListView(requireContext()).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, languages.map { Locale(it).run { getDisplayLanguage(this) } })
            setOnItemClickListener { _, _, position, _ ->
                EntryPoints.get(requireActivity().application, DynamicModuleDependencies::class.java).userSettings().language = languages[position]
                // The list is popped before recreate, so the rebuilt activity restores the
                // previous screen, and attachBaseContext now applies the saved locale.
                findNavController().popBackStack()
                requireActivity().recreate()
            }
        }
    }
}
