package cz.garrolix.android.entities.extensions

import cz.garrolix.android.common.util.PinInfo
import cz.garrolix.android.entities.vod.VodEntry

/**
 * A parental-locked entry stays locked until the PIN is unlocked.
 */
fun VodEntry.isLocked(pinInfo: PinInfo): Boolean = locked && !pinInfo.isPinUnlocked
