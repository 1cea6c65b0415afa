/*
 * Dismiss listener that, whenever its dialog closes, calls unlockOrientation on the PlayerFragment
 * it was created with.
 */
package ua.lormelor.lormelor.fragments;

import android.content.DialogInterface;

class PlayerDismissListener implements DialogInterface.OnDismissListener {

    final PlayerFragment playerFragment;

    PlayerDismissListener(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        playerFragment.unlockOrientation();
    }
}
