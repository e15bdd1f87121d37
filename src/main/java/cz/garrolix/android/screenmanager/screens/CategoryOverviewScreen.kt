package cz.garrolix.android.screenmanager.screens

import androidx.fragment.app.Fragment
import cz.garrolix.android.screenmanager.Screen

/**
 * The screen of a category overview, which shows no clock in the toolbar. Nothing in this build
 * opens one; the main activity only tells it apart.
 */
abstract class CategoryOverviewScreen : Screen<Fragment>()
