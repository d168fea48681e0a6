/*
 * Holds a shared event; MainActivity consumes a request by setting the value back to null.
 */
package com.landetor.common.ui.communication.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.landetor.common.ui.communication.viewevents.NavigationUserEvents

class InterFragmentCommunicationModel : ViewModel() {
    val moduleNavigation = MutableLiveData<NavigationUserEvents?>()
}
