/*
 * Robolectric tests of scanning a point's QR code and of sending a report about a point. The scan
 * is played by answering the scanner intent that the QR screen starts, with a SCAN_RESULT extra.
 * The QR screen then goes back to the Dispatcher, which opens a map or text screen for the scanned
 * point. Reports are checked in the stub server's REPORTS list, at the index equal to its size
 * before sending.
 */
package com.alvozo.android.fieramilano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.FairServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it-rIT")
public class QrSegnalaTest {

    /** From 'from' (map or text screen), asks for the QR code and plays the scanner, which reads 'link'. */
    private static QRCode scan(Activity from, Dispatcher dispatcher, String link) {
        // The first intent the QR screen starts for a result must carry the scanner's SCAN action.
        QRCode qr = Host.choose(from, R.id.qrcode, dispatcher);
        Intent scanner = shadowOf(qr).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        // The link comes back as the scanner would return it: as SCAN_RESULT with RESULT_OK.
        shadowOf(qr).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", link));
        Host.back(qr, dispatcher);
        return qr;
    }

    @Test
    public void pointsCodeFromTheMapCentresTheMapOnIt() throws Exception {
        Dispatcher dispatcher = MappaTest.openDispatcher("Normodotato", false);
        mappaServizi map = Host.next(dispatcher);
        // Scanning code R001 from the map must centre the next map on point 103.
        scan(map, dispatcher, "http://www.exhibition.example/fa?qr=R001");
        pinImage plan = MappaTest.plan(Host.next(dispatcher));
        Host.idleUntil(() -> plan.getIdPoi().equals("103"));
    }

    @Test
    public void pointsCodeFromTheTextShowsItsText() throws Exception {
        Dispatcher dispatcher = MappaTest.openDispatcher("Disabilità visive(ipovedenti)", false);
        DettaglioPunto start = Host.next(dispatcher);
        scan(start, dispatcher, "http://www.exhibition.example/fa?qr=PS01");
        assertEquals("Punto informazioni Porta Sud", PuntiTest.text(Host.next(dispatcher), R.id.dp_titolo));
    }

    @Test
    public void foreignLinkShowsNonfaAndTheCurrentPoint() throws Exception {
        Dispatcher dispatcher = MappaTest.openDispatcher("Disabilità visive(ipovedenti)", false);
        DettaglioPunto start = Host.next(dispatcher);
        DettaglioPunto current = start;
        // Another site's link, and the fair's own link with no code: no query, or a query with no '='.
        for (String link : new String[] {"http://www.elsewhere.example/fa?qr=PS01",
                "http://www.exhibition.example/fa", "http://www.exhibition.example/fa?qr"}) {
            // The toasts are reset on each pass, so the assert sees this link's toast and not the
            // one from the pass before.
            ShadowToast.reset();
            scan(current, dispatcher, link);
            assertEquals(start.getString(R.string.nonfa), ShadowToast.getTextOfLatestToast());
            // After a rejected link the Dispatcher reopens the current point, the start, and the
            // next pass scans from that screen.
            current = Host.next(dispatcher);
            assertEquals("Punto informazioni Porta Est", PuntiTest.text(current, R.id.dp_titolo));
        }
    }

    @Test
    public void marketPageThenTheScanIsAskedAgain() throws Exception {
        Dispatcher dispatcher = MappaTest.openDispatcher("Normodotato", false);
        mappaServizi map = Host.next(dispatcher);
        QRCode qr = Host.choose(map, R.id.qrcode, dispatcher);
        // Drains the first scanner request; accetta must then open the store page for the scanner
        // app.
        shadowOf(qr).getNextStartedActivityForResult();
        qr.accetta(null);
        Intent market = shadowOf(qr).getNextStartedActivityForResult().intent;
        assertEquals("market://details?id=com.google.zxing.client.android", market.getDataString());
        // Cancelling the store page makes the QR screen ask for the scan again.
        shadowOf(qr).receiveResult(market, Activity.RESULT_CANCELED, null);
        assertEquals("com.google.zxing.client.android.SCAN", shadowOf(qr).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void reportIsSentAndTheMapComesBack() throws Exception {
        Dispatcher dispatcher = MappaTest.openDispatcher("Normodotato", false);
        mappaServizi map = Host.next(dispatcher);
        Segnala report = Host.choose(map, R.id.segnala, dispatcher);
        assertEquals("Punto informazioni Porta Est", PuntiTest.text(report, R.id.segnala_punto));
        ((EditText) report.findViewById(R.id.segnala_email)).setText("anna@example.org");
        ((EditText) report.findViewById(R.id.segnala_cellulare)).setText("+39 333 1234567");
        ((EditText) report.findViewById(R.id.segnala_testo)).setText("Rampa bloccata & porta chiusa");
        // The new report will sit at index before, however many reports earlier tests stored.
        int before = FairServer.REPORTS.size();
        report.invia(null);
        // invia does not finish the screen at once, so the test waits until the report screen is
        // finishing.
        Host.idleUntil(report::isFinishing);

        Map<String, String> sent = FairServer.REPORTS.get(before);
        // The report carries the start point's id, 101, and the three fields as typed, with the &
        // kept intact on the way to the server.
        assertEquals("101", sent.get("id"));
        assertEquals("anna@example.org", sent.get("mail"));
        assertEquals("+39 333 1234567", sent.get("cellulare"));
        assertEquals("Rampa bloccata & porta chiusa", sent.get("testo"));
        assertEquals(report.getString(R.string.segnala_ok), ShadowToast.getTextOfLatestToast());

        Host.back(report, dispatcher);
        mappaServizi back = Host.next(dispatcher);
        // Back from the report, the map must be centred again on the reported point.
        Host.idleUntil(() -> MappaTest.plan(back).getIdPoi().equals("101"));
        Segnala again = Host.choose(back, R.id.segnala, dispatcher);
        // The email sent last time is filled in on the next report.
        assertEquals("anna@example.org", PuntiTest.text(again, R.id.segnala_email));
        again.finish();
        Host.back(again, dispatcher);
        assertTrue(dispatcher.isFinishing());
    }
}
