package cz.garrolix.android.screens.detail

import androidx.fragment.app.Fragment

/**
 * What the event detail's navigation shows until the event is loaded.
 */
class EmptyFragment : Fragment()
