package cz.garrolix.android.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.garrolix.android.common.model.optional.Optional
import cz.garrolix.android.common.mvvm.SingleLiveEvent
import cz.garrolix.android.screens.settings.data.OptionWrapper

/**
 * State of an options screen: the rows, the multi-option sheet shown (None when hidden) and
 * one-off messages.
 */
abstract class BaseOptionsViewModel : ViewModel() {
    val options = MutableLiveData<List<OptionWrapper?>>()
    val messageEvent = SingleLiveEvent.Data<String>()
    val bottomSheetOptions = MutableLiveData<Optional<OptionWrapper.MultiOption>>(Optional.None())

    abstract fun loadOptions()

    abstract fun refreshSingleOptions(key: String, value: Any?)
}
