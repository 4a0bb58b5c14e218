/*
 * Turns playback-service broadcasts into updates of the activity's play/pause buttons, seek bar,
 * time labels and track title. onReceive branches on the intent action, but only while
 * isPlayingPlaylist() holds, meaning the service is bound and holds a playlist matching the one
 * this screen shows. Any other broadcast is dropped. The activity creates and registers this
 * receiver in onStart and unregisters it in onStop, so updates arrive only while the screen is
 * started.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio68228$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * This receiver reads and writes the activity's package-private fields directly (seekBar,
     * progressTimer, currentTimeView, audioService, statusText), so those fields must stay visible
     * within the package.
     */
    final Audio68228 activity;

    public Audio68228$AudioServiceReceiver(Audio68228 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts that arrive while the service plays a different playlist, or before the
        // service is bound, are ignored entirely, so they cannot repaint this screen's controls.
        if (this.activity.isPlayingPlaylist()) {
            if ("com.peldatia.broadcast.STATE_CHANGED".equals(action)) {
                String playbackStateString = intent.getStringExtra("com.peldatia.extra.STATE");
                // valueOf throws NullPointerException when the STATE extra is missing and
                // IllegalArgumentException when it is not an exact constant name, so the sender
                // must put the PlaybackState's name().
                PlaybackState state = PlaybackState.valueOf(playbackStateString);
                switch (state) {
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.progressTimer != null) {
                            // The current time blinks only while paused. Playing, Preparing and
                            // Stopped stop it and show the current time again.
                            this.activity.progressTimer.start();
                        }
                        break;
                    case Playing:
                        // Playing re-reads duration and position from the service through
                        // updateSeekBar before it shows the pause button.
                        this.activity.updateSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.progressTimer != null && this.activity.currentTimeView != null) {
                            this.activity.progressTimer.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Preparing:
                        if (this.activity.audioService != null) {
                            // A new track is starting, so the title comes from the service's
                            // now-playing text, and the bar and time text are reset to the start.
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.progressTimer != null && this.activity.currentTimeView != null) {
                            this.activity.progressTimer.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        // onStop clears seekBar, so the view may have to be looked up again before
                        // it can be reset to 0.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTimeText("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.progressTimer != null && this.activity.currentTimeView != null) {
                            this.activity.progressTimer.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it shows something other than the
                        // no_track string; a null title or one already showing no_track is left as
                        // it is.
                        if (!(this.activity.statusText == null || this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Every STATE_CHANGED, including states that reach default, notifies the adapter
                // so the list rows rebind against the playlist's new state.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.peldatia.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // The position uses the same unit as the seek bar's max, which updateSeekBar
                    // sets from getDuration; a missing extra gives position 0.
                    int seekPosition = intent.getIntExtra("com.peldatia.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seekPosition);
                    this.activity.setCurrentTimeText(TimeFormat.formatTime(seekPosition));
                    // When seekBar is null, this branch is skipped and the time text is not
                    // updated alone either.
                    return;
                }
            } else if ("com.peldatia.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.peldatia.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows no_track. Otherwise, if the service is Stopped and
                // the title shows real text, the new text is replaced by "", so a late text change
                // after a stop keeps the title blank.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = this.activity.getString(R.string.no_track);
                } else if (!(this.activity.audioService == null || this.activity.audioService.getPlaybackState() != PlaybackState.Stopped || this.activity.statusText == null || this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
                    nowPlaying = "";
                }
                this.activity.setTrackTitle(nowPlaying);
            } else if (!"com.peldatia.broadcast.TRACK_CHANGED".equals(action) && "com.peldatia.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.peldatia.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
