/*
 * Turns the two integers from a MediaPlayer error callback into one readable line: a phrase for
 * the error kind, a bracketed phrase for the detail code, then the current track URL when a
 * playback interface is given.
 */
package com.lanvano.beatport.logging;

import android.media.MediaPlayer;

import com.lanvano.beatport.playback.mediaplayer.PlaybackInterface;

public class ErrorMessageBuilder {

    public static String buildMediaPlayerErrorMessage(int errorIndex, int errorCode, PlaybackInterface playbackInterface){
        StringBuilder sb = new StringBuilder();
        // Any kind not listed appends nothing, so an unlisted kind with MEDIA_ERROR_IO gives "
        // [File or network related operation errors.] " with a leading space.
        switch (errorIndex){
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                sb.append("An unknown error occurred");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                sb.append("The media server has stopped.");
                break;
            case 8000:
                sb.append("Media Prepare from sound error.");
                break;
        }
        sb.append(" [");

        switch (errorCode){
            case MediaPlayer.MEDIA_ERROR_IO:
                sb.append("File or network related operation errors.");
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                sb.append("Bitstream does not conform to the related coding standard or file spec.");
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                sb.append("Time out: An operation took too long to complete.");
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                sb.append("Your device does not support this codec.");
        }
        sb.append("] ");

        // With a null interface the result ends in "] ".
        if(playbackInterface != null){
            sb.append(playbackInterface.getCurrentTrackUrl());
        }

        return sb.toString();
    }
}
