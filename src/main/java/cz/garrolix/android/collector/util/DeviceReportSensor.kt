package cz.garrolix.android.collector.util

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The device data sent with statistics reports.
 */
@Singleton
class DeviceReportSensor @Inject constructor()
