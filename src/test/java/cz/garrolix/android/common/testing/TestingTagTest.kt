/*
 * Checks that no two TestingTag entries share an id. It also checks that an id set as the tag on a
 * themed MaterialToolbar inside a FrameLayout is found by findViewWithTag, and that the found view
 * is that same toolbar.
 */
package cz.garrolix.android.common.testing

import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.appbar.MaterialToolbar
import cz.garrolix.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TestingTagTest {

    @Test
    fun everyIdFindsExactlyOneElement() {
        // The set of ids is as large as the entry list only if every id is unique.
        assertEquals(TestingTag.entries.size, TestingTag.entries.map { it.id }.toSet().size)

        // a themed material view (AAR classes and resources through aapt) tagged as the toolbar is
        val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme)
        // The toolbar only needs a parent for findViewWithTag to search from.
        val root = FrameLayout(context)
        val toolbar = MaterialToolbar(context).apply { tag = TestingTag.MENU_CLOSED.id }
        root.addView(toolbar)
        // assertSame checks identity, so an equal but different view would fail.
        assertSame(toolbar, root.findViewWithTag(TestingTag.MENU_CLOSED.id))
    }
}
