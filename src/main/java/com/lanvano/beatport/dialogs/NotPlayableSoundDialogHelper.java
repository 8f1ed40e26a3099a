package com.lanvano.beatport.dialogs;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.lanvano.beatport.R;
import com.lanvano.beatport.models.Sound;

/**
 * A static class for showing a dialog indicating that the currently selected sound is not playable
 */
public class NotPlayableSoundDialogHelper {
    /**
     * Any status other than NotPlayableInRegion gets the generic streaming message; a null status
     * throws.
     */
    public static void showNotPlayableSoundDialog(Context context, Sound.PlayableStatus playableStatus){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.not_playable_sound_dialog_title);

        // The explanation depends on the reason why it is not playable
        if (playableStatus.equals(Sound.PlayableStatus.NotPlayableInRegion)) {
            builder.setMessage(R.string.Track_Unavailable_Regionally);
        } else {
            builder.setMessage(R.string.Track_Unavailable_To_Stream);
        }

        builder.setPositiveButton(android.R.string.ok, null);

        AlertDialog dialog = builder.create();
        // Lets a tap outside close the dialog, as well as the OK button, which does nothing else.
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }
}
