/*
 * Finishes setup once the audio service is bound. It stores the service, refreshes the seek bar,
 * stops the timer and shows the paused state, then reconciles playlists. If the service holds a
 * non-empty playlist equal to the activity's, the activity and its adapter adopt the service's
 * instance; if the service holds none, it takes the activity's. On first load, the playlist is
 * merged and the list adapter bound, and the mode indicators are updated last.
 */
package com.peldatia;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection
    implements ServiceConnection
{
    PlayerServiceConnection(Audio68231 audio)
    {
        this.audio = audio;
    }

    public void onServiceConnected(ComponentName name, IBinder service)
    {
        audio.audioService = (AudioService)((LocalBinder)service).getService();
        audio.serviceConnected = true;
        audio.refreshSeekBar();
        audio.timer.stop();
        if (audio.audioService.getPlaybackState() == PlaybackState.Paused)
            audio.updatePlayPauseButtons(false);
        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0)
            {
                // A non-empty service playlist that does not match is left alone, and the activity
                // keeps its own playlist.
                if (audio.playlist.matches(servicePlaylist))
                {
                    // Sharing one instance means changes the service makes to the playlist are
                    // seen by the activity and the adapter.
                    audio.playlist = servicePlaylist;
                    audio.audioService.notifyPlaylistChanged();
                    PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
            } else
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.notifyPlaylistChanged();
            }
            if (audio.firstLoad)
            {
                audio.mergePlaylist(audio.playlist);
                audio.bindListAdapter(audio.getListView());
            }
        }
        audio.updateModeIndicators();
    }

    /**
     * Only the flag is cleared; audioService keeps its old reference.
     */
    public void onServiceDisconnected(ComponentName name)
    {
        audio.serviceConnected = false;
    }

    final Audio68231 audio;
}
