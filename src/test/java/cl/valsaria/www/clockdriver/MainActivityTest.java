/*
 * Checks MainActivity's clock, its GMT-offset button and its menu. Each test launches the app
 * through Inicio and reads the shared preferences the app writes.
 */
package cl.valsaria.www.clockdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.sql.Time;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void relojMuestraLaHoraConLaDiferenciaGMTGuardada() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Inicio.config().edit().putInt("zona_horaria", -3).commit();
        MainActivity main = Inicio.lanzar().get();

        // The time on screen must lie between the real times taken before and after the wait, each
        // moved back three hours for the -3 offset. The 600 ms sleep lets the clock's posted
        // update come due before idle runs it.
        long antes = System.currentTimeMillis() - 3 * 3600000L;
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        long despues = System.currentTimeMillis() - 3 * 3600000L;

        String hora = ((TextView) main.findViewById(R.id.txtHora)).getText().toString();
        // Time.valueOf turns HH:mm:ss into milliseconds from midnight in the default zone (UTC
        // here). That value is compared with the bounds taken modulo one day, 86 400 000 ms. The
        // lower bound is cut to whole seconds because the screen shows none.
        long mostrada = Time.valueOf(hora).getTime();
        long dia = 24 * 3600000L;
        assertTrue(hora, mostrada >= (antes / 1000 * 1000) % dia && mostrada <= despues % dia);
    }

    @Test
    public void botonGMTRotaGuardaYSeLeeAlReiniciar() throws Exception {
        MainActivity main = Inicio.lanzar().get();
        Button bttGMT = main.findViewById(R.id.bttGMT);
        assertEquals("Diferencia GMT 0", bttGMT.getText().toString());

        // Starting from 0, each click steps the offset to -3, -4, 0 and -3, and stores it under
        // zona_horaria. A default of 99 makes a missing key fail the assert.
        for (int zona : new int[]{-3, -4, 0, -3}) {
            bttGMT.performClick();
            assertEquals("Diferencia GMT " + zona, bttGMT.getText().toString());
            assertEquals(zona, Inicio.config().getInt("zona_horaria", 99));
        }

        Button reiniciado = Inicio.lanzar().get().findViewById(R.id.bttGMT);
        assertEquals("Diferencia GMT -3", reiniciado.getText().toString());
    }

    @Test
    public void menuAbreZonasYSalirCierra() throws Exception {
        ActivityController<MainActivity> app = Inicio.lanzar();
        MainActivity main = app.get();

        main.onOptionsItemSelected(new RoboMenuItem(R.id.mnZonasControl));
        assertEquals(ZonasActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.mnSalir));
        assertTrue(main.isFinishing());

        // Al cerrarse, el reloj y el GPS se detienen
        app.destroy();
        // After destroy, a 1.1 s wait followed by idle must leave the clock text unchanged, and no
        // location listener may remain.
        TextView hora = main.findViewById(R.id.txtHora);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        String ultima = hora.getText().toString();
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ultima, hora.getText().toString());
        assertTrue(shadowOf(main.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }
}
