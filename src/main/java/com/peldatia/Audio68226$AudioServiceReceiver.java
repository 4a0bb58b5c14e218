/*
 * Updates the owning Audio68226 screen from playback broadcasts. State changes set the play and
 * pause buttons, seek bar, elapsed time, blink timer and title. Position broadcasts move the seek
 * bar, and now-playing text and error messages become the track title. Every broadcast is ignored
 * unless the activity reports that the service is playing the activity's own playlist. The
 * receiver keeps the activity it was built with and reads and writes that activity's
 * package-private fields directly.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
* Handles broadcasts from the {@link AudioService}.
*/
public class Audio68226$AudioServiceReceiver	extends BroadcastReceiver 
{
	/**
	 * Set once in the constructor; onReceive works entirely through this activity's fields and
	 * methods.
	 */
	final Audio68226 activity;
	
	public Audio68226$AudioServiceReceiver(Audio68226 activity)
	{
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Audio68226 activity = this.activity;
		// This check guards every action: with no service, or with a different playlist in the
		// service, nothing on screen changes.
		if (activity.isPlayingPlaylist()) {
			if ("com.peldatia.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.peldatia.extra.STATE");
				
				// Enum.valueOf throws IllegalArgumentException for a name that is not a
				// PlaybackState constant, and NullPointerException when the extra is absent.
				PlaybackState state = PlaybackState.valueOf(stateString);
				switch (state) {
				case Preparing:
				{
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					
					// Preparing counts as playing, so the pause button is the one shown while the
					// track loads.
					activity.updatePlayPauseButtons(true);
					
					if (activity.progressHelper != null && activity.timeCurrentView != null) {
						// Stops the blink timer that the Paused case starts, and forces the time
						// view visible in case the timer left it hidden.
						activity.progressHelper.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				}

				case Playing:
				{
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.progressHelper != null && activity.timeCurrentView != null) {
						activity.progressHelper.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				}

				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressHelper != null) {
						// Paused is the only state that starts the timer; Preparing, Playing and
						// Stopped stop it.
						activity.progressHelper.start();
					}
					break;

				case Stopped:
					// The seek bar field may have been cleared by onStop, so it is looked up again
					// before being reset to 0.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					
					activity.updatePlayPauseButtons(false);
					if (activity.progressHelper != null && activity.timeCurrentView != null) {
						activity.progressHelper.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// The title is blanked on stop unless it currently shows the no_track text,
					// which is left in place.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				}
				// Whatever the new state, the list is redrawn so that rows reflect it.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.peldatia.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing position extra reads as 0, which resets the bar and shows the
					// formatted zero time.
					int position = intent.getIntExtra("com.peldatia.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					String currTime = TimeFormat.formatTime(position);
					activity.setCurrentTime(currTime);
				}
			}
			else if ("com.peldatia.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.peldatia.extra.NOW_PLAYING_TEXT");
				// Null or empty text falls back to the no_track string.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null && activity.audioService.getPlaybackState() == PlaybackState.Stopped) {
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				}
				activity.setTrackTitle(text);
			}
			else if ("com.peldatia.broadcast.TRACK_CHANGED".equals(action)) {
				// no action needed
			}
			else if ("com.peldatia.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.peldatia.extra.ERROR_MESSAGE");
				// A missing message leaves the current title as it is.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}

}
