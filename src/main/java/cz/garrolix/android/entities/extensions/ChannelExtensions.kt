package cz.garrolix.android.entities.extensions

import cz.garrolix.android.common.util.PinInfo
import cz.garrolix.android.entities.playbase.Channel

fun Channel.isAllowed(): Boolean = allowed

/**
 * A PIN channel stays locked until the parental PIN is entered.
 */
fun Channel?.isLocked(pinInfo: PinInfo): Boolean = this?.locked == Channel.Locked.PIN && !pinInfo.isPinUnlocked
