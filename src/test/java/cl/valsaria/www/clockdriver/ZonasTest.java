/*
 * Runs the zone download against a local HTTP server from stubs.ServidorZonas. Before each test,
 * the server's address goes into the app's servidor preference, and the server is stopped after
 * the test. The data file holds two zones for company 7, terminal 3, and one zone for terminal 4,
 * so the saved rows show which terminal was queried. zonasGuardadas reads VALSARIA_ZONAS directly,
 * and mensaje clicks the zones button and returns the status line.
 */
package cl.valsaria.www.clockdriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import stubs.ServidorZonas;

/** Descarga de zonas de control desde el stand-in del web service ssgtp. */
@RunWith(RobolectricTestRunner.class)
public class ZonasTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();
    private HttpServer ssgtp;
    private Path datos;

    @Before
    public void iniciarServidor() throws Exception {
        datos = carpeta.newFile("zonas.txt").toPath();
        Files.write(datos, Arrays.asList(
                "7;3;11;Terminal Norte;-33.4372;-70.6506;150",
                "7;3;12;Plaza Central;-33.4489;-70.6693;100",
                "7;4;13;Otra Terminal;-33.5;-70.6;100"));
        // Port 0 lets the system choose a free port, which is read back through getAddress when
        // the preference is written.
        ssgtp = ServidorZonas.iniciar(0, datos);
        Inicio.config().edit().putString("servidor", "127.0.0.1:" + ssgtp.getAddress().getPort()).commit();
    }

    @After
    public void detenerServidor() {
        // A delay of 0 closes the server at once, so the next test can bind its own.
        ssgtp.stop(0);
    }

    private static String zonasGuardadas() {
        Cursor c = new DBZonas(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT Zona_Control, Nombre FROM VALSARIA_ZONAS ORDER BY Zona_Control", null);
        StringBuilder zonas = new StringBuilder();
        while (c.moveToNext()) zonas.append(c.getInt(0)).append(' ').append(c.getString(1)).append(';');
        c.close();
        return zonas.toString();
    }

    private static String mensaje(MainActivity main) {
        // The click finishes the download before it returns, because HttpClient blocks until the
        // reply, so the message is already set when it is read.
        main.findViewById(R.id.bttZonas).performClick();
        return ((TextView) main.findViewById(R.id.txtMnsjActualizacion)).getText().toString();
    }

    @Test
    public void botonZonasDescargaLasDelTerminalGuardadoYLasVigila() throws Exception {
        // Company 7, terminal 3 matches zones 11 and 12 only; zone 13 belongs to terminal 4 and
        // must not be saved.
        Inicio.config().edit().putInt("empresa", 7).putInt("terminal", 3).commit();
        MainActivity main = Inicio.lanzar().get();

        assertEquals("Actualización satisfactoria", mensaje(main));
        assertEquals("11 Terminal Norte;12 Plaza Central;", zonasGuardadas());

        // Las zonas recién descargadas son las que se vigilan, sin reiniciar
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        // The fix sits on Plaza Central's centre. Only the text before " -> " is compared, because
        // the time shown follows the current clock.
        loc.setLatitude(-33.4489);
        loc.setLongitude(-70.6693);
        loc.setTime(System.currentTimeMillis());
        loc.setExtras(new Bundle());
        shadowOf((LocationManager) main.getSystemService(LocationManager.class)).simulateLocation(loc);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Plaza Central", ((TextView) main.findViewById(R.id.txtZona)).getText().toString().split(" -> ")[0]);
    }

    @Test
    public void botonZonasFallidoConservaLasZonas() throws Exception {
        Inicio.config().edit().putInt("empresa", 7).putInt("terminal", 3).commit();
        MainActivity main = Inicio.lanzar().get();
        mensaje(main);

        // Terminal sin zonas en el servicio
        Inicio.config().edit().putInt("terminal", 9).commit();
        // A new launch lets the activity read terminal 9. The server has no rows for it and
        // answers []. The app must report failure and keep the zones from the first download.
        main = Inicio.lanzar().get();
        assertEquals("Actualización fallida", mensaje(main));
        assertEquals("11 Terminal Norte;12 Plaza Central;", zonasGuardadas());

        // Servicio caído
        ssgtp.stop(0);
        // With the server stopped the connection fails, HttpClient returns success false, and the
        // saved zones stay as they were.
        assertEquals("Actualización fallida", mensaje(main));
        assertEquals("11 Terminal Norte;12 Plaza Central;", zonasGuardadas());
    }

    @Test
    public void solicitarDescargaGuardaElTerminalYSinDatosNoPide() throws Exception {
        // Only the company is stored, so ZonasActivity must show 7 and an empty terminal field.
        Inicio.config().edit().putInt("empresa", 7).commit();
        ActivityController<MainActivity> app = Inicio.lanzar();
        MainActivity main = app.get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.mnZonasControl));
        // The intent captured from the menu is replayed to build ZonasActivity, as the app would
        // start it.
        ZonasActivity zonas = Robolectric.buildActivity(ZonasActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView empresa = zonas.findViewById(R.id.txtEmpresa);
        TextView terminal = zonas.findViewById(R.id.txtTerminal);
        TextView mensaje = zonas.findViewById(R.id.txtMensaje);
        assertEquals("7", empresa.getText().toString());
        assertEquals("", terminal.getText().toString());

        // Con un campo vacío no se pide nada
        zonas.findViewById(R.id.bttSolicitar).performClick();
        assertEquals("", mensaje.getText().toString());
        assertEquals("", zonasGuardadas());

        terminal.setText("4");
        zonas.findViewById(R.id.bttSolicitar).performClick();
        // Requesting terminal 4 saves only zone 13 and stores both numbers in the preferences.
        assertEquals("Actualización satisfactoria", mensaje.getText().toString());
        assertEquals("13 Otra Terminal;", zonasGuardadas());
        assertEquals(7, Inicio.config().getInt("empresa", 0));
        assertEquals(4, Inicio.config().getInt("terminal", 0));

        // De vuelta en la pantalla principal se usan el terminal y las zonas recién guardados
        app.pause().stop().restart().resume();
        assertEquals("Actualización satisfactoria", mensaje(main));
        assertEquals("13 Otra Terminal;", zonasGuardadas());
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(-33.5);
        loc.setLongitude(-70.6);
        loc.setExtras(new Bundle());
        shadowOf((LocationManager) main.getSystemService(LocationManager.class)).simulateLocation(loc);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Otra Terminal", ((TextView) main.findViewById(R.id.txtZona)).getText().toString().split(" -> ")[0]);
    }

    @Test
    public void terminalSeLeeDeUnBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("terminal", new Terminal(7, 3));
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // The parcel is rewound before reading, and readBundle needs Terminal's class loader to
        // rebuild the Parcelable.
        parcel.setDataPosition(0);

        Terminal leido = parcel.readBundle(Terminal.class.getClassLoader()).getParcelable("terminal");
        assertEquals(7, leido.getEmpresa());
        assertEquals(3, leido.getTerminal());
        parcel.recycle();
    }
}
