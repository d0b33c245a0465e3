/*
 * Opens the local SQLite database VALSARIA_ZONAS at version 1. Both activities read its one table
 * of control zones, or clear and refill it from the web service.
 */
package cl.valsaria.www.clockdriver;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBZonas extends SQLiteOpenHelper {

    private static final String NOMBRE_BDD = "VALSARIA_ZONAS";
    private static final int VERSION_BDD = 1;

    public DBZonas(Context context) {
        super(context, NOMBRE_BDD, null, VERSION_BDD);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Alcance is a radius in metres, since MainActivity compares it with Location.distanceTo
        // results.
        db.execSQL("CREATE TABLE VALSARIA_ZONAS " +
                " ( Zona_Control INTEGER PRIMARY KEY, " +
                "   Nombre TEXT, " +
                "  Latitud REAL, " +
                "  Longitud REAL, " +
                "  Alcance INTEGER);");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int versionNueva) {

    }
}
