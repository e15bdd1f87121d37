package cz.garrolix.android.screens.home

private const val HS_AUTO_REFRESH_DURATION = 1800_000L      // 30 min

/**
 * Milliseconds, like the auto-refresh constant: 2,000 ms is 2 seconds.
 */
private const val HS_REFRESH_DEBOUNCE = 2_000L
