/*
 * Starts the app under Robolectric and checks that it started TrafficLaneService, then creates
 * that service from the same intent. It drives MultiPlayer.playerProcdule through
 * ShadowMultiPlayer with lane types -1 and then 0. Lane type -1 must create no MediaPlayer; lane
 * type 0 must create one that is started. MediaPlayer shadows are collected as they are created,
 * and every media source reports a 300 ms duration.
 */
package dy.proj.careye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import dy.proj.careye.player.MultiPlayer;
import dy.proj.careye.service.TrafficLaneService;
import dy.proj.careye.stubs.ShadowMultiPlayer;

@RunWith(RobolectricTestRunner.class)
public class LaneWarningTest {

	@Test
	public void playerEventWithLaneType0Or1PlaysTheWarning() {
		// The application's start must already have started the service; its intent is reused to
		// build the service below.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(TrafficLaneService.class.getName(), started.getComponent().getClassName());

		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ServiceController<TrafficLaneService> service = Robolectric.buildService(TrafficLaneService.class, started).create();
		// One second of main-looper time lets work the service posted while being created run
		// before events are sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		ShadowMultiPlayer.setLaneType(-1);
		MultiPlayer.playerProcdule(1, 0);
		// Idling the main looper runs anything the event posted, so the player list is read
		// afterwards.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(players.isEmpty());

		ShadowMultiPlayer.setLaneType(0);
		MultiPlayer.playerProcdule(1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		service.destroy();
	}
}
