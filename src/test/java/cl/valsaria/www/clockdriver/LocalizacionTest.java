/*
 * Drives MainActivity through Robolectric's location manager, media player and main looper. Each
 * test launches through Inicio and feeds GPS fixes or battery broadcasts. It then runs the queued
 * main-thread work with idle or idleFor, and checks the screen text, the beep player and the
 * registered location listeners.
 */
package cl.valsaria.www.clockdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;

/** GPS, llegada a zonas de control y monitor del cargador. */
@RunWith(RobolectricTestRunner.class)
public class LocalizacionTest {

    private MainActivity main;
    private MediaPlayer beep;

    private void lanzar() throws Exception {
        // The create listener sees every MediaPlayer the app builds, so beep holds the last one
        // created during launch.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beep = player);
        main = Inicio.lanzar().get();
    }

    private ShadowLocationManager gps() {
        return shadowOf((LocationManager) main.getSystemService(LocationManager.class));
    }

    private String texto(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    // Entrega una posición del GPS, como la da el dispositivo
    private void posicion(double latitud, double longitud, float precision, float velocidad, int satelites, long hora) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(latitud);
        loc.setLongitude(longitud);
        loc.setAccuracy(precision);
        loc.setSpeed(velocidad);
        loc.setTime(hora);
        // Elapsed realtime comes from the Robolectric clock, which idleFor advances; hora only
        // sets the wall-clock time of the fix, and the arrival text is drawn from it.
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        // The satellite count travels in the extras under the key satellites, and that value is
        // what appears in txtSatellites.
        extras.putInt("satellites", satelites);
        loc.setExtras(extras);
        gps().simulateLocation(loc);
        // Running the main looper delivers the queued work, so the views are updated before the
        // asserts read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Deja pasar dos segundos: termina el beep (200 ms) y el intervalo mínimo del GPS (1 s)
    private void esperar() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void posicionMuestraPrecisionVelocidadYSatelitesYSinGPSDesconocida() throws Exception {
        Locale.setDefault(Locale.US);
        lanzar();

        posicion(-33.0, -70.0, 4.5f, 10f, 7, System.currentTimeMillis());
        // Accuracy is shown with three decimals. Speed is converted from m/s: 10 × 3.6 gives 36.00
        // km/h. The US locale fixes the decimal point.
        assertEquals("4.500", texto(R.id.txtAccuracy));
        assertEquals("36.00 km/h", texto(R.id.txtSpeed));
        assertEquals("7", texto(R.id.txtSatellites));

        // Una posición sin extras no trae satélites
        esperar();
        // This fix has no position or time set; 5 m/s × 3.6 gives the 18.00 km/h checked below.
        Location sinExtras = new Location(LocationManager.GPS_PROVIDER);
        sinExtras.setSpeed(5f);
        sinExtras.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps().simulateLocation(sinExtras);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("18.00 km/h", texto(R.id.txtSpeed));
        assertEquals("0", texto(R.id.txtSatellites));

        // Disabling the provider must turn the zone line into the unknown-location message.
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Localización Desconocida", texto(R.id.txtZona));
    }

    @Test
    public void sinPermisoLoPideYActivaElGPSAlConcederlo() throws Exception {
        main = Inicio.lanzar(false).get();
        // Launched without the permission, the activity registers no location listener; the result
        // for request code 1 with a grant must register one.
        assertTrue(gps().getLocationUpdateListeners().isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(gps().getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void llegadaAZonaSeAnunciaUnaVezPorEntrada() throws Exception {
        // A UTC default zone and a stored offset of -3 make the expected text independent of the
        // machine: the fix time minus three hours is 16:33:20.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        ContentValues zona = new ContentValues();
        zona.put("Zona_Control", 12);
        zona.put("Nombre", "Plaza Central");
        zona.put("Latitud", -33.4489);
        zona.put("Longitud", -70.6693);
        zona.put("Alcance", 100);
        // The zone row is written straight into the app's table before launch, so the column names
        // must match VALSARIA_ZONAS.
        new DBZonas(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("VALSARIA_ZONAS", null, zona);
        Inicio.config().edit().putInt("zona_horaria", -3).commit();
        long hora = 1766000000000L; // 19:33:20 UTC
        lanzar();
        esperar();

        // A 50 m del centro: dentro del alcance de 100 m
        posicion(-33.4485, -70.6693, 5f, 3f, 8, hora);
        // The shift of 0.0004 degrees of latitude is about 44 m, well inside the 100 m radius, so
        // the name, the arrival time and the beep appear.
        assertEquals("Plaza Central -> 16:33:20", texto(R.id.txtZona));
        assertTrue(beep.isPlaying());
        esperar();

        posicion(-33.4489, -70.6693, 5f, 3f, 8, hora + 60000);
        // A fix one minute later inside the same zone keeps 16:33:20 rather than 16:34:20, and the
        // beep is not replayed.
        assertEquals("Plaza Central -> 16:33:20", texto(R.id.txtZona));
        assertFalse(beep.isPlaying());
        esperar();

        // A unos 200 m: fuera, y de vuelta se anuncia otra vez
        posicion(-33.4471, -70.6693, 5f, 3f, 8, hora + 120000);
        esperar();
        posicion(-33.4489, -70.6693, 5f, 3f, 8, hora + 180000);
        // The fix at 0.0018 degrees from the centre is outside the radius. Re-entering three
        // minutes after hora gives 19:36:20 UTC, shown as 16:36:20, so the arrival time is taken
        // anew.
        assertEquals("Plaza Central -> 16:36:20", texto(R.id.txtZona));
        assertTrue(beep.isPlaying());
    }

    /**
     * A sticky ACTION_BATTERY_CHANGED broadcast carrying EXTRA_PLUGGED imitates plugging the
     * charger in or out; a value of 0 means running on battery.
     */
    private void cargador(int enchufe) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, enchufe));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cargadorMantieneLaPantallaYElGPSSoloConectado() throws Exception {
        lanzar();
        // The keep-screen-on flag is read from the parent layout of txtHora.
        View pantalla = (View) main.findViewById(R.id.txtHora).getParent();

        cargador(0);
        assertEquals("incomming sleep...", texto(R.id.txtEstadoCarga));
        assertFalse(pantalla.getKeepScreenOn());
        assertTrue(gps().getLocationUpdateListeners().isEmpty());

        cargador(BatteryManager.BATTERY_PLUGGED_USB);
        // The USB text ends with a space and the AC text does not; the asserts pin both exact
        // strings.
        assertEquals("running... ", texto(R.id.txtEstadoCarga));
        assertTrue(pantalla.getKeepScreenOn());
        assertFalse(gps().getLocationUpdateListeners().isEmpty());

        // Unplugging between the two plug types checks that the screen flag and the GPS return on
        // each new connection.
        cargador(0);
        cargador(BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals("running...", texto(R.id.txtEstadoCarga));
        assertTrue(pantalla.getKeepScreenOn());
        assertFalse(gps().getLocationUpdateListeners().isEmpty());
    }
}
