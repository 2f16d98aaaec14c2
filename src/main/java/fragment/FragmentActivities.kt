package fragment

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import dialog.MessageDialogBuilder

/**
 * Shows the fragment made by [factory] in the container [containerId] under [tag], unless a
 * fragment with that tag is already there.
 */
fun FragmentActivity.showFragment(
    containerId: Int,
    tag: String,
    addToBackStack: Boolean,
    factory: () -> Fragment
) {
    // The tag check keeps a repeated call, such as a second tap, from adding another copy.
    if (supportFragmentManager.findFragmentByTag(tag) != null) return
    // The factory runs only when no fragment holds the tag.
    val transaction = supportFragmentManager.beginTransaction().replace(containerId, factory(), tag)
    if (addToBackStack) transaction.addToBackStack(tag)
    // commit throws IllegalStateException once the activity has saved its state.
    transaction.commit()
}

/** Removes the fragment under [tag], if there is one. */
fun FragmentActivity.clearFragment(tag: String) {
    val fragment = supportFragmentManager.findFragmentByTag(tag) ?: return
    supportFragmentManager.beginTransaction().remove(fragment).commit()
}

/**
 * Hides the dialog under [tag] by a result: an empty result goes to the listener of that tag,
 * and the dialog is dismissed.
 */
fun FragmentActivity.dispatchResult(tag: String) {
    // The result is set before dismiss, so the listener registered for this tag still receives it.
    supportFragmentManager.setFragmentResult(tag, Bundle())
    (supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dismiss()
}

/** Builds the dialog and shows it under [tag]. */
fun FragmentActivity.showMessageDialog(tag: String, builder: MessageDialogBuilder) {
    builder.build().show(supportFragmentManager, tag)
}
