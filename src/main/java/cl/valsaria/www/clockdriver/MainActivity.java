package cl.valsaria.www.clockdriver;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {


    // Listener y local L
    private LocationManager mlocManager = null;
    private MyLocationListener mlocListener;

    TextView txtHora;
    TextView txtMnsjAct;
    TextView txtZona;
    private Time actual_hora;
    TextView txtSpeed;
    TextView txtEstadoCarga;
    TextView txtAccuracy;
    TextView txtSatellites;
    View view_main;

    private MediaPlayer sonido_beep;

    Timer tmr_Hora;
    private Integer zona_actual = -4;
    private Config clock_config;

    DBZonas dbZonas;
    private SharedPreferences configuracion;
    Boolean resultado_actualizacion;
    boolean entrada_a_Zona;
    // Aqui se guardaran las zonas de control
    ArrayList<Zona_Control> zonas = new ArrayList<>();

    Button bttZonas;
    Button bttGMT;

    // Evento que sera ejecutado por el botón de zonas de control.
    View.OnClickListener onCLick_actualizar_Zonas = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Procedemos a actualizar las zonas de control.

            if(actualizar_Zonas_Control_xTerminal(clock_config.getEmpresa(), clock_config.getTerminal())){
                txtMnsjAct.setText("Actualización satisfactoria");
                cargar_Zonas();
            }else {
                txtMnsjAct.setText("Actualización fallida");
            }

        }
    };

    // Este botón será utilizado para cambiar la zona horaria
    View.OnClickListener onClick_cambiar_GMT = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (zona_actual){
                case 0:
                    zona_actual = -3;
                    break;
                case -3:
                    zona_actual = -4;
                    break;
                case -4:
                    zona_actual = 0;
                    break;
                default:
                    break;
            }

            bttGMT.setText("Diferencia GMT " + String.valueOf(zona_actual));

            // Una vez establecido el valor de la zona horaria lo guardaremos en el archivo de configurción
            SharedPreferences.Editor editor = configuracion.edit();
            editor.putInt("zona_horaria", zona_actual);
            editor.commit();

        }
    };


    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Activar pantalla siempre (keepscreen)
        view_main = getLayoutInflater().inflate(R.layout.activity_main, null);
        view_main.setKeepScreenOn(true);

        // Indicamos al final de cargar la vista principal (activity_main) que le vamos a inyectar codigo propio de este activity.
        setContentView(view_main);

        // Creamos el objeto que usaremos para reproducir el beep.
        sonido_beep = MediaPlayer.create(this , R.raw.beep_sound);
        sonido_beep.start();

        // Esta es la estructura de la base de datos local
        dbZonas = new DBZonas(this);
        entrada_a_Zona = false;

        // [ Monitoreo de la fuente de energia ]
        registerReceiver(mBatInforReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));


        // -------------------------------------------------------------------------------
        // [ Cargar  las Zonas de Control y la configuración del dispositivo ]
        // -------------------------------------------------------------------------------

        cargar_Zonas();

        clock_config = new Config();
        configuracion = getSharedPreferences("clock_config", Context.MODE_PRIVATE);
        clock_config.setEmpresa(configuracion.getInt("empresa",0));
        clock_config.setTerminal(configuracion.getInt("terminal",0));
        clock_config.setZona_horaria(configuracion.getInt("zona_horaria",0));

        zona_actual = clock_config.getZona_horaria();

        txtHora = findViewById(R.id.txtHora);
        txtZona = findViewById(R.id.txtZona);
        txtSpeed = findViewById(R.id.txtSpeed);
        txtMnsjAct = findViewById(R.id.txtMnsjActualizacion);
        bttZonas = findViewById(R.id.bttZonas);
        bttGMT = findViewById(R.id.bttGMT);

        txtEstadoCarga = findViewById(R.id.txtEstadoCarga);
        txtAccuracy = findViewById(R.id.txtAccuracy);
        txtSatellites = findViewById(R.id.txtSatellites);

        bttZonas.setOnClickListener(onCLick_actualizar_Zonas);
        bttGMT.setOnClickListener(onClick_cambiar_GMT);

        // Creamos una instancia del programa del timer.
        tmr_Hora = new Timer();
        // La tarea o acción que será ejecutada
        TimeShow timeshow = new TimeShow();
        // Disparamos el evento.
        tmr_Hora.scheduleAtFixedRate(timeshow, 0, 500);

        bttGMT.setText("Diferencia GMT " + zona_actual);


        // [ Activando El GPS ]

        // Creamos el listener.
        mlocListener = new MyLocationListener();
        // Le indicamos a que objeto instanciado en mainActivity se deben entregar los valores GPS.
        mlocListener.setMainActivity(this);

        startGPS();
    }


    private BroadcastReceiver mBatInforReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // Obtenemos el tipo de conexión del cargador (USB o AC)

            int state = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            boolean isUsb = state == BatteryManager.BATTERY_PLUGGED_USB;
            boolean isAC = state == BatteryManager.BATTERY_PLUGGED_AC;
            if (!isAC){
                if(!isUsb){
                    // Va a desconectar el dispositivo
                    txtEstadoCarga.setText("incomming sleep...");
                    // Para que entre en reposo
                    view_main.setKeepScreenOn(false);
                    // Finaliza el monitoreo del sistema de posicionamiento global GPS
                    mlocManager.removeUpdates(mlocListener);

                }else {
                    txtEstadoCarga.setText("running... ");
                    // Activar pantalla siempre (keepscreen)
                    view_main.setKeepScreenOn(true);
                    startGPS();
                }
            }else {
                txtEstadoCarga.setText("running...");
                // Activar pantalla siempre (keepscreen)
                view_main.setKeepScreenOn(true);
                startGPS();
            }

        }
    };

    private void startGPS(){

        /* Use the LocationManager class to obtain GPS locations*/
        mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // [Solicitamos permisos para acceder al gps - tambien se pedira el permiso en la configuracion del manifest]
        // Sin el permiso el GPS se activa cuando el usuario lo concede (onRequestPermissionsResult)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }

        mlocManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 1000, 0,  mlocListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startGPS();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Al volver de la administración de zonas se leen la empresa, el terminal y las zonas guardadas
        clock_config.setEmpresa(configuracion.getInt("empresa",0));
        clock_config.setTerminal(configuracion.getInt("terminal",0));
        cargar_Zonas();
    }

    private boolean cargar_Zonas(){

        boolean estado = false;
        zonas.clear();

        // Las zonas de control que estan guardadas de forma local seran cargadas en un array de memoría.
        SQLiteDatabase db = dbZonas.getWritableDatabase();

        Cursor sql = db.query("VALSARIA_ZONAS", new String[] { "Zona_Control", "Nombre", "Latitud", "Longitud", "Alcance"},null,null,null,null,"Zona_Control ASC");

        if(sql.getCount()>0)
        {
            estado = true;
            sql.moveToFirst();
            do {
                Log.i("ZonasActivity"," Zonas : " + sql.getString(1) );

                Zona_Control zona = new Zona_Control();
                zona.setZona_control(sql.getInt(0));
                zona.setNombre(sql.getString(1));
                zona.setLatitud(sql.getDouble(2));
                zona.setLongitud(sql.getDouble(3));
                zona.setAlcance(sql.getInt(4));

                zonas.add(zona);

            }while (sql.moveToNext()
                    );
        }
        sql.close();

        return  estado;
    }


    public void setLocation(Location loc) {

        actualizar_Localizacion(loc);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Dar Vida al menu (Mostrarlo)
        getMenuInflater().inflate(R.menu.setting_app, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        // item.getItemId() devuelve el identificador del item que ha sido seleccionado.
        // R. es el archivo que contiene los recursos.
        int id = item.getItemId();
        //noinspection SimplifyableIfStatement
        if (id == R.id.mnZonasControl) {
            ejecutar_AdministracionZonas();
        }
        if(id==R.id.mnSalir){
            finalizar();
        }


        return super.onOptionsItemSelected(item);
    }
    public void finalizar() {

        this.finish();
    }


    public void ejecutar_AdministracionZonas(){

        // Cargar una nueva vista... LLamada inyectada por parametros, llamado al activity de administración de zonas de control.
        Intent i = new Intent(this, ZonasActivity.class);
        startActivity(i);
    }

    /**
     * Este método será utilizado para actualizar la posición, velocidad, la hora de llegada a una zo
     * onas de control y además detectar la presencia en ellas
     * @param loc Localización es la referencia del GPS
     */
    private void actualizar_Localizacion(Location loc){
        // Tomamos los datos que nos entrega el GPS
        if (loc != null)
        {
            // Obtener la precisión del gps
            txtAccuracy.setText(String.format("%.3f", loc.getAccuracy()));
            // Obtener la velocidad
            txtSpeed.setText(String.format("%.2f", loc.getSpeed() * 3.6) + " km/h");
            txtSatellites.setText(String.format("%d", loc.getExtras() != null ? loc.getExtras().getInt("satellites") : 0));

            // Obtener la hora del posicionamiento
            actual_hora = new Time(loc.getTime());

            // Obtener la zona de control // Esta es la zona en la que se esta posicionando actualmente.
            boolean en_Zona = false;
            for (Zona_Control zona : zonas) {

                // Crear el objeto zona (location)
                Location loc_zona = new Location("zona");
                loc_zona.setLatitude(zona.getLatitud());
                loc_zona.setLongitude(zona.getLongitud());

                // Validar si estamos dentro de alguna zona
                float distancia = loc.distanceTo(loc_zona);
                if (distancia < zona.getAlcance()) {
                    en_Zona = true;
                    if(!entrada_a_Zona) {
                        // Obtener la hora de entrada a la zona.
                        Time hora_entrada = new Time(loc.getTime() + zona_actual * 3600000);

                        // Escribir el nombre de la zona y la hora de entrada.
                        txtZona.setText(zona.getNombre() + " -> " + hora_entrada.toString() );
                        sonido_beep.start();

                        entrada_a_Zona = true;
                    }
                    break;
                }
            }

            if(!en_Zona){
                entrada_a_Zona = false;
            }

        }else {
            // Me quedo sin localización
            txtZona.setText("Localización Desconocida");
        }

    }

    @Override
    protected void onDestroy() {

        // Se detienen el reloj, el GPS y el monitoreo del cargador
        tmr_Hora.cancel();
        mlocManager.removeUpdates(mlocListener);
        unregisterReceiver(mBatInforReceiver);

        if (sonido_beep.isPlaying()) {
            sonido_beep.stop();
        }
        sonido_beep.release();

        if(dbZonas != null) {
            dbZonas.close();
        }

        super.onDestroy();
    }

    /**
     * Este es el evento que actualizará la hora en la ventana del dispositivo
     */
    class TimeShow extends TimerTask {
        @Override
        public void run() {
            // Vamos a usar el runOnUiThreat para crear una tarea.
            Runnable cambiarHora = new ActualHora();

            runOnUiThread(cambiarHora);

        }
    }

    /**
     * Esta es la tarea que se disparará una vez que queramos actualizar la hora de la pantalla.
     * Cada vez que se dispare este evento, seteamos una nueva hora, adicionando el offset del GMT
     */
    class ActualHora implements Runnable {
        @Override
        public void run() {
            Time hora = new Time((new Date().getTime()) + (zona_actual * 3600000));
            txtHora.setText(hora.toString());
        }
    }

    /**
     * Este método hará una solicitud al web services ssgtp y recibir todas las zonas de control que dicha terminal posee para funcionar.
     * La respuesta será en formato json, el parsed será un objeto java Collection<Zona_Control>
     * Si se logra terminar satisfactoriamente el almacenamiento local de las zonas, el método devuelve un true, en otro caso un false.
     * @param emp Id de la empresa
     * @param trm Id del terminal
     * @return Actualización realizada con éxito o fallida
     */
    public Boolean actualizar_Zonas_Control_xTerminal (Integer emp, Integer trm){

        resultado_actualizacion = false;

        // Vamos a instanciar un objeto http para generar el pedido al web services ssgtp
        HttpClient client = new HttpClient(new OnHttpRequestComplete() {
            @Override
            public void onComplete(Response status) {
                if (status.isSuccess()) {

                    // Realizar el mapping del resultado json al objeto Java usando GSON de google
                    Gson gson = new Gson();

                    // Delcaramos la colección a mapear y le pasamos el elemento inmediato será de la clase Zona_Control
                    Type collectionType = new TypeToken<Collection<Zona_Control>>(){}.getType();
                    Collection<Zona_Control> zonas = gson.fromJson(status.getResult(), collectionType);

                    // Guardar las zonas en la BDD local

                    if(zonas.size() > 0){
                        // Instanciamos el objeto que realiza la conexión con la base de datos
                        SQLiteDatabase db = dbZonas.getWritableDatabase();
                        // Eliminamos todos los registros
                        db.execSQL("DELETE FROM VALSARIA_ZONAS");

                        // Agregar los registros a la base de datos.
                        for (Zona_Control zona:zonas) {
                            // se agrega su contenido al cursor
                            ContentValues registro = new ContentValues();

                            registro.put("Zona_Control",zona.getZona_control());
                            registro.put("Nombre",zona.getNombre());
                            registro.put("Latitud",zona.getLatitud());
                            registro.put("Longitud",zona.getLongitud());
                            registro.put("Alcance",zona.getAlcance());

                            // Se insertan los valores en la BFD
                            db.insert("VALSARIA_ZONAS", null, registro);
                            Log.i("ZonasActivity","Nombre : " + zona.getNombre() );
                        }

                        db.close();

                        // La actualización fue satisfactoria
                        resultado_actualizacion = true;
                    }

                }
            }

        });

        String data = "&e=" + emp.toString() + "&t=" + trm.toString();
        // Ejecutamos el web services
        client.excecute("http://" + configuracion.getString("servidor", "203.0.113.7:8080") + "/ssgtp_request/sinavicon_zonas?" + data);

        // Respuesta
        return resultado_actualizacion;
    }

}
