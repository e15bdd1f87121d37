package cz.garrolix.android.entities.extensions

import cz.garrolix.android.entities.playbase.Channel

fun Channel.isAllowed(): Boolean = allowed
