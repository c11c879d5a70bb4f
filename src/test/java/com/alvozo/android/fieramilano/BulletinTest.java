/*
 * Drives the Bulletin screen through Robolectric's location and media player shadows. Each test
 * chooses which providers are on and registers the stream URL it expects. It then waits for the
 * first created player to reach STARTED. The cases are a fresh GPS fix, a timeout that falls back
 * to the last known position, no provider at all, and a stream the player has no media info for.
 * Leaving the screen must end the player.
 */
package com.alvozo.android.fieramilano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it-rIT")
public class BulletinTest {
    /**
     * Filled by the create listener in creation order, so players.get(0) is the first player the
     * screen made.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    private static LocationManager location() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The device's part: the player knows the stream at 'url'. */
    private void playable(String url) {
        // MediaInfo takes the stream length in ms (60000) and a preparation delay (0).
        // playerFailureShowsTheToast leaves this step out so that playback fails.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private MediaPlayer playing() {
        // Both checks are needed: a player joins the list when it is created, before the screen
        // has prepared and started it.
        Host.idleUntil(() -> !players.isEmpty() && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
        return players.get(0);
    }

    @Test
    public void bulletinForThePosition() throws Exception {
        menuPrincipale menu = Host.start();
        menu.mnuInfomobility(null);
        ActivityController<Infomobility> info = Host.nextController(menu);
        // Only GPS is on, so the request goes to one provider, and the simulated GPS fix below is
        // the only one that can arrive.
        shadowOf(location()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The expected query carries the fix's latitude and longitude written to six decimals.
        String url = menu.getString(R.string.uriagg) + "?output=mp3&tabella=VME_TR_MAPS_FIERA&lang=it&lat=45.519722&lon=9.087045";
        playable(url);

        shadowOf(info.get()).clickMenuItem(R.id.news);
        Bulletin bulletin = Host.next(info.get());
        // Gives the screen time to register its location request before the fix is simulated.
        Host.settle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.519722);
        fix.setLongitude(9.087045);
        shadowOf(location()).simulateLocation(fix);
        MediaPlayer player = playing();
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        assertTrue(PuntiTest.text(bulletin, R.id.iltemposcorreinesorabile).startsWith("Notiziario del "));

        // Going back must release the player, which the shadow reports as END.
        bulletin.onBackPressed();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        info.pause().stop().destroy();
    }

    @Test
    public void noFixInTimeUsesTheLastKnownPosition() throws Exception {
        menuPrincipale menu = Host.start();
        shadowOf(location()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLatitude(45.5);
        last.setLongitude(9.1);
        shadowOf(location()).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        String url = menu.getString(R.string.uriagg) + "?output=mp3&tabella=VME_TR_MAPS_FIERA&lang=it&lat=45.500000&lon=9.100000";
        playable(url);
        Robolectric.buildActivity(Bulletin.class).setup();
        Host.settle();
        // Before the wait no fix has arrived, so no player exists yet.
        assertTrue(players.isEmpty());
        // Advancing the main looper by 5 s fires MyLocation's 5000 ms fallback. It takes the GPS
        // last known position 45.5, 9.1, which gives lat=45.500000&lon=9.100000 in the URL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(DataSource.toDataSource(url), shadowOf(playing()).getDataSource());
    }

    @Test
    public void bulletinWithNoPosition() throws Exception {
        menuPrincipale menu = Host.start();
        shadowOf(location()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With no provider on, the URL is the urinot base plus the Italian file name and carries
        // no coordinates.
        String url = menu.getString(R.string.urinot) + "notiziario_it.mp3";
        playable(url);
        ActivityController<Bulletin> controller = Robolectric.buildActivity(Bulletin.class).setup();
        Bulletin bulletin = controller.get();
        MediaPlayer player = playing();
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        // The heading's date is written as day, full Italian month name and year. Waiting with
        // endsWith allows for the heading being filled after the player has started.
        String today = new SimpleDateFormat("d MMMM yyyy", Locale.ITALIAN).format(new Date());
        Host.idleUntil(() -> PuntiTest.text(bulletin, R.id.iltemposcorreinesorabile).endsWith(today));
        assertEquals("Notiziario del " + today, PuntiTest.text(bulletin, R.id.iltemposcorreinesorabile));

        controller.pause().stop().destroy(); // e.g. the device turns: the player goes with the screen
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void playerFailureShowsTheToast() throws Exception {
        Host.start();
        shadowOf(location()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The listener collects players, but no media info is registered for any URL, so the
        // stream cannot play. The screen must show its failure toast and end the player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Robolectric.buildActivity(Bulletin.class).setup();
        Host.idleUntil(() -> "non sono riuscito a recuperare il notiziario".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }
}
