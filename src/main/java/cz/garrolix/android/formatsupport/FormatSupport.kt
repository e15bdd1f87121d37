package cz.garrolix.android.formatsupport

class H264FormatSupport {
    enum class Profile { BASELINE, MAIN, HIGH }
}

class H265FormatSupport {
    enum class Profile { MAIN, MAIN10 }
}
