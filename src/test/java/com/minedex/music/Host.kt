/*
 * Test scaffolding that stands in for the device around the app. HostRule prepares the stub
 * server, the service binding and, optionally, a signed-in account before each test, and tears the
 * service down after it. AppTest chains HostRule outside the Compose rule, so that order holds
 * around the activity's whole life. idleUntil and waitForText poll against deadlines while letting
 * the main looper and background threads progress.
 */
package com.minedex.music

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.snapshots.ObserverHandle
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.media3.common.Player
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import com.minedex.music.api.ApiClient
import com.minedex.music.stub.MusicApiStub
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.time.Duration

/**
 * The host's part, which Android plays on a device: starts the stub API (once) and points the
 * app at it, creates PlaybackService and hands its binder to bindService, so that
 * MainActivity's MediaController connects. With [signIn], a new account's session is stored
 * before the app starts.
 */
class HostRule(private val signIn: Boolean = false) : ExternalResource() {
    private lateinit var controller: ServiceController<PlaybackService>
    private lateinit var applier: ObserverHandle
    /**
     * The service instance Robolectric created in before.
     */
    val service: PlaybackService get() = controller.get()
    /**
     * single throws unless the service reports exactly one session.
     */
    val player: Player get() = service.sessions.single().player
    var email = ""

    override fun before() {
        // Touching the lazy stub starts it on the first test of the run only; later tests reuse it
        // along with its accounts.
        stub
        // On a device Compose's GlobalSnapshotManager applies state written outside composition,
        // as the player's listeners do. Under Robolectric an earlier test can leave its shared
        // dispatcher stuck with its task dropped, so each test applies such writes itself.
        applier = Snapshot.registerGlobalWriteObserver { Handler(Looper.getMainLooper()).post(Snapshot::sendApplyNotifications) }
        val app = ApplicationProvider.getApplicationContext<Application>()
        val cn = ComponentName(app, PlaybackService::class.java)
        controller = Robolectric.buildService(PlaybackService::class.java).create()
        // Binding by hand with the media session action yields the binder a controller expects.
        // The shadow then returns that binder to any bindService call for this component.
        val binder = service.onBind(Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(cn))
        shadowOf(app).setComponentNameAndServiceForBindService(cn, binder)
        if (signIn) {
            // A fresh email for each test, since accounts persist in the shared stub.
            email = newEmail()
            runBlocking {
                // Registering and then logging in through ApiClient happens before MainActivity
                // starts, so signed-in tests begin on Library.
                ApiClient.register(email, "Tester", PASSWORD)
                ApiClient.login(email, PASSWORD)
            }
        }
    }

    override fun after() {
        // Destroying the service runs its onDestroy, which releases the player and session before
        // the next test builds new ones.
        controller.destroy()
        // Without this, the observer from every earlier test would keep posting.
        applier.dispose()
    }

    companion object {
        const val PASSWORD = "secret99"
        private var users = 0
        /**
         * Each call increments users, so emails never repeat within one run.
         */
        fun newEmail() = "user${++users}@minedex.test"

        val stub: MusicApiStub by lazy {
            // The property is set before any ApiClient call in the run, because every HostRule
            // touches stub before doing anything else.
            MusicApiStub().also { System.setProperty("minedex.api.base", it.base) }
        }
    }
}

/** A test of the app as a user meets it: the host's part, then MainActivity. */
@RunWith(RobolectricTestRunner::class)
@OptIn(ExperimentalTestApi::class)
abstract class AppTest(signIn: Boolean) {
    val host = HostRule(signIn)
    // Effects resume on the UI thread after a network call, as on a device; the default
    // unconfined dispatcher resumes them, and then recomposes, on the IO thread.
    val app = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())
    /**
     * host is the outer rule: its before runs before the activity launches, and its after runs
     * once the activity is closed.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(host).around(app)

    /** From Library, opens [album] and waits for its track [track]. */
    fun openAlbum(album: String, track: String) {
        // Waits for the list before tapping, since albums arrive from the network.
        app.waitForText(album)
        app.onNodeWithText(album).performClick()
        app.waitForText(track)
    }
}

/** Lets the players' threads and the main looper run until [done], in small steps. */
fun idleUntil(seconds: Long = 10, done: () -> Boolean) {
    // The deadline is wall-clock time. Each step advances the main looper by 10 ms of its own
    // clock and sleeps 2 ms, so the player and network threads can run.
    val end = System.nanoTime() + Duration.ofSeconds(seconds).toNanos()
    while (!done()) {
        // check throws IllegalStateException once the default 10 seconds pass without done
        // becoming true.
        check(System.nanoTime() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(2)
    }
}

/** Waits for network replies, which arrive on Dispatchers.IO, until [text] shows. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) = waitUntil(10_000) {
    // With substring set, partial matches count; the wait fails after 10 seconds.
    onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
}
