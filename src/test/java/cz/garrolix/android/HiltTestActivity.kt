package cz.garrolix.android

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import dagger.hilt.android.AndroidEntryPoint

/**
 * An empty Hilt activity that hosts view models (and fragments) under test.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class HiltTestActivity : Hilt_HiltTestActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
    }
}
