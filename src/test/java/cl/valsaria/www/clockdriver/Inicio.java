/*
 * Starts the app the way its launcher does: it reads the launch intent from the manifest and
 * builds that activity through every setup stage. Before that it can grant fine location
 * permission and registers media info for the beep. config opens the preferences file the app
 * reads, so tests can seed settings before lanzar and check them afterwards.
 */
package cl.valsaria.www.clockdriver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Arranca la aplicación como lo hace su usuario: la actividad de inicio del manifiesto. */
final class Inicio {

    static SharedPreferences config() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("clock_config", Context.MODE_PRIVATE);
    }

    static ActivityController<MainActivity> lanzar() throws Exception {
        return lanzar(true);
    }

    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> lanzar(boolean permisoGPS) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (permisoGPS) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // Robolectric's MediaPlayer cannot prepare a data source that has no registered info; here
        // the beep lasts 200 ms and has no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.beep_sound),
                new ShadowMediaPlayer.MediaInfo(200, 0));
        Intent inicio = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<MainActivity> clase = (Class<MainActivity>) Class.forName(inicio.getComponent().getClassName());
        return Robolectric.buildActivity(clase, inicio).setup();
    }
}
