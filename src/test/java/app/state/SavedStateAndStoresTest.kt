/*
 * Robolectric tests of parts that persist or inflate state: ExtendableSavedState through a Parcel,
 * generated layout bindings, the event store factory's name, and the preferences protobuf with its
 * corruption handlers. The file-level recoveringStore is a Context DataStore whose handler
 * replaces an unreadable file with preferences holding recovered=true. That lets the last test
 * tell the replacement apart from plain defaults.
 */
package app.state

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.customview.view.AbsSavedState
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.preferencesOf
import app.datastore.PreferenceMapProto
import app.datastore.createDataStore
import app.datastore.getPreferencesFile
import app.datastore.corruption.EmptyCorruptionHandler
import app.datastore.corruption.RethrowingCorruptionHandler
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import storage.events.EventStoreFactory
import ui.layout.DetailPageBinding
import ui.layout.FragmentHostBinding
import viewbinding.TextViewBinding

/**
 * Set only by the replacement, so reading it as true proves the handler ran.
 */
private val recovered = booleanPreferencesKey("recovered")
private val Context.recoveringStore by createDataStore(
    "recovering", ReplaceFileCorruptionHandler { preferencesOf(recovered to true) }
)

@RunWith(RobolectricTestRunner::class)
class SavedStateAndStoresTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun extendableSavedStateSurvivesAParcel() {
        val state = ExtendableSavedState(AbsSavedState.EMPTY_STATE)
        state.states.put("first", Bundle().apply { putString("k", "v") })
        state.states.put("second", Bundle().apply { putInt("n", 2) })
        // The parcel is written and then rewound to position 0 before reading. Without the rewind,
        // reading would start after the written data.
        val parcel = Parcel.obtain()
        state.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val read = ExtendableSavedState.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        assertEquals(2, read.states.size())
        assertEquals("v", read.states.get("first")!!.getString("k"))
        assertEquals(2, read.states.get("second")!!.getInt("n"))
    }

    @Test
    fun layoutBindingsInflateAndRefuseALayoutWithoutTheirViews() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val inflater = LayoutInflater.from(activity)
        val detail = DetailPageBinding.inflate(inflater, null, false)
        // Each binding field is the same view instance that findViewById returns from the root.
        assertEquals(detail.detailPage53, detail.root.findViewById(ui.layout.R.id.detail_page_53))
        val host = FragmentHostBinding.inflate(inflater, null, false)
        assertEquals(host.activityMain3, host.root.findViewById(ui.layout.R.id.activity_main_3))
        val parent = FrameLayout(activity)
        // With attach true, the root is added to parent as its first child. In this layout the
        // root is itself the text view, so root and text are the same object.
        val text = TextViewBinding.inflate(inflater, parent, true)
        assertEquals(text.root, parent.getChildAt(0))
        assertEquals(text.root, text.text)

        // bind on a view without the required ids throws NullPointerException, and the message
        // names the missing id by its full resource name.
        val error = assertThrows(NullPointerException::class.java) { DetailPageBinding.bind(FrameLayout(activity)) }
        assertEquals("Missing required view with ID: com.adobe.aero:id/detail_page_28", error.message)
    }

    @Test
    fun eventStoreFactoryNamesTheStoreOfTheContext() {
        // The store name is the package name followed by ".events".
        assertEquals("com.adobe.aero.events", EventStoreFactory.create { app }.get())
    }

    @Test
    fun corruptPreferencesFailOrAreReplacedByTheStoresHandler() {
        val error = assertThrows(CorruptionException::class.java) {
            // The bytes are not a valid message, and parseFrom wraps the protobuf error in a
            // CorruptionException.
            PreferenceMapProto.parseFrom(byteArrayOf(0x0a, 0x7f, 0x01).inputStream())
        }
        assertTrue(error.cause is androidx.datastore.preferences.protobuf.InvalidProtocolBufferException)
        // Both handlers let the CorruptionException through instead of returning a value.
        assertThrows(CorruptionException::class.java) { runBlocking { RethrowingCorruptionHandler<Int>().handleCorruption(error) } }
        assertThrows(CorruptionException::class.java) { runBlocking { EmptyCorruptionHandler<Int>().handleCorruption(error) } }
        // Empty input is not corrupt: it parses as a map with zero preferences.
        assertEquals(0, PreferenceMapProto.parseFrom(ByteArray(0).inputStream()).preferencesCount)

        // A store made with a replacing handler reads the replacement from a corrupt file.
        app.getPreferencesFile("recovering").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(0x0a, 0x7f, 0x01)) }
        // The corrupt file is read through the replacing handler, so the store yields recovered =
        // true.
        assertEquals(true, runBlocking { app.recoveringStore.data.first()[recovered] })
    }
}
