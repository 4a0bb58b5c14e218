/*
 * Starts SetRingtoneService with the intent a screen would send and reads the one broadcast it
 * answers with. For each ringtone type the test checks that a bundled asset track becomes a
 * readable default, and that a missing file answers with an error.
 */
package com.peldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

/**
 * SetRingtoneService through the intent that a screen sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

	private final Host host = new Host();

	private String set(String file, int type) {
		Intent intent = new Intent(Host.application(), SetRingtoneService.class);
		intent.putExtra(SetRingtoneService.AUDIO_ITEM, new AudioItem(file, "Tone", "", PlayerType.ASSET));
		intent.putExtra(SetRingtoneService.AUDIO_FOLDER, "Audio68226/playlist_487280_408968_68226");
		intent.putExtra(SetRingtoneService.RINGTONE_TYPE, type);
		// The list from this first call is dropped, and the check after the start expects exactly
		// one broadcast.
		Host.broadcasts();
		host.start(SetRingtoneService.class, intent);
		List<Intent> sent = Host.broadcasts();
		assertEquals(1, sent.size());
		return sent.get(0).getAction();
	}

	@Test
	public void aBundledTrackBecomesTheDefaultOfEachKind() throws Exception {
		int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
		for (int i = 0; i < types.length; i++) {
			// For i = 0 this sets track1.ogg as the ringtone, then track2.ogg as the notification
			// and track3.ogg as the alarm.
			assertEquals(SetRingtoneService.RINGTONE_SET, set("track" + (i + 1) + ".ogg", types[i]));
			Uri uri = RingtoneManager.getActualDefaultRingtoneUri(Host.application(), types[i]);
			assertNotNull(uri);
			// Reading up to 64 bytes proves that the new default URI opens onto real content.
			assertTrue(Host.application().getContentResolver().openInputStream(uri).read(new byte[64]) > 0);
		}
	}

	@Test
	public void aTrackThatCantBeReadIsAnError() {
		assertEquals(SetRingtoneService.ERROR, set("missing.ogg", RingtoneManager.TYPE_ALARM));
		ShadowContentResolver media = shadowOf(Host.application().getContentResolver());
		// The test expects as many deleted URIs as insert statements, so a failed set leaves none
		// of the media rows it added.
		assertEquals(media.getInsertStatements().size(), media.getDeletedUris().size());
	}
}
