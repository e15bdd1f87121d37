package cz.garrolix.android.screens.detail_content

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cz.garrolix.android.api_content.ContentResult
import cz.garrolix.android.common.mvvm.SingleLiveEvent
import cz.garrolix.android.content.adapter.EpisodeItem
import cz.garrolix.android.entities.content.Content
import cz.garrolix.android.repository.ContentRepository
import cz.garrolix.android.utils.collector.PlayCollectorData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The state every page of one content detail shares: the detail, its seasons (of a series), the
 * season picked and that season's episodes.
 */
@HiltViewModel
class RootDetailContentViewModel @Inject constructor(
    private val contentRepository: ContentRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    val playCollectorData: PlayCollectorData = savedStateHandle[RootDetailContentFragment.ARG_PLAY_COLLECTOR_DATA]!!

    val contentDetail = MutableLiveData<Content>()
    val seasons = MutableLiveData<List<Content>>()
    val selectedSeason = MutableLiveData<Content>()
    val episodes = MutableLiveData<List<EpisodeItem>>()
    val errorEvent = SingleLiveEvent.Data<String>()

    val contentValue: Content? get() = contentDetail.value

    init {
        savedStateHandle.get<String>(RootDetailContentFragment.ARG_CONTENT_ID)?.let(::getDetail)
    }

    /**
     * Loads the detail of contentId and shows it; a series also gets its seasons, keeping the
     * season picked when the new list still holds it, else the first.
     */
    fun getDetail(contentId: String) {
        viewModelScope.launch {
            when (val result = contentRepository.getDetail(contentId)) {
                is ContentResult.Success -> {
                    val detail = result.data
                    contentDetail.value = detail
                    if (detail.isSeries) {
                        val list = detail.subItems?.nodes.orEmpty()
                        seasons.value = list
                        if (list.none { it.id == selectedSeason.value?.id }) list.firstOrNull()?.let { selectedSeason.value = it }
                    }
                }
                is ContentResult.Error -> errorEvent.call(result.errorData.errorMessage)
            }
        }
    }

    /**
     * Loads the detail shown again, leaving the seasons as they are.
     */
    fun reloadDetailContentOnly() {
        val contentId = contentValue?.id ?: return
        viewModelScope.launch {
            when (val result = contentRepository.getDetail(contentId)) {
                is ContentResult.Success -> contentDetail.value = result.data
                is ContentResult.Error -> errorEvent.call(result.errorData.errorMessage)
            }
        }
    }

    fun getSeason(seasonId: String) {
        viewModelScope.launch {
            when (val result = contentRepository.getDetail(seasonId)) {
                is ContentResult.Success -> episodes.value = result.data.subItems?.nodes.orEmpty().map(::EpisodeItem)
                is ContentResult.Error -> errorEvent.call(result.errorData.errorMessage)
            }
        }
    }
}
