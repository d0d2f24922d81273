/*
 * Helpers that let each Robolectric test start fresh and wait for work that finishes later on the
 * main looper. Clearing the singletons must happen between tests, and ApplySnapshotChanges must be
 * registered before Espresso starts waiting for idle.
 */
package com.example

import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource
import androidx.lifecycle.ViewModelProvider
import com.example.data.AppDatabase
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric makes a new Application per test; the process-wide database and the view-model
 * factory's cached Application are forgotten so the next test starts on its own. The database is
 * not closed: the test's activity, still open here, may still read it.
 */
fun resetAppSingletons() {
    // Both fields are static, so set takes a null receiver; if a field is renamed,
    // getDeclaredField throws.
    AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }.set(null, null)
}

/** Runs the main looper until the condition holds (work launched in viewModelScope lands there). */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    // A condition that already holds returns at once; otherwise it throws IllegalStateException
    // once the timeout has passed, checked before each looper round.
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idle()
        // The pause lets threads other than main post their results.
        Thread.sleep(20)
    }
}

/**
 * Compose applies state written outside composition through a dispatcher that lives on the main
 * thread for the whole run; Robolectric clears that thread's queue between tests, and once a queued
 * dispatch is dropped those writes stay pending and Compose never counts as idle. Polled whenever
 * the tests wait for idle, this sends the pending changes itself.
 */
object ApplySnapshotChanges : IdlingResource {
    override fun getName() = "ApplySnapshotChanges"

    override fun isIdleNow(): Boolean {
        Snapshot.sendApplyNotifications()
        // Always idle, so Espresso never waits on this; the flush above is the whole effect.
        return true
    }

    override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) {}

    fun register() {
        // The object lives for the whole process, so repeated calls from many tests register it
        // only once.
        if (this !in IdlingRegistry.getInstance().resources) IdlingRegistry.getInstance().register(this)
    }
}
