package cl.valsaria.www.clockdriver;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;

public class ZonasActivity extends AppCompatActivity {

    DBZonas dbZonas;
    SharedPreferences data_zonas;

    Button btt_Solicitar;
    EditText txt_Empresa;
    EditText txt_Terminal;
    TextView lbl_Mensaje;
    private boolean resultado_actualizacion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zonas);

        btt_Solicitar = findViewById(R.id.bttSolicitar);
        txt_Empresa = findViewById(R.id.txtEmpresa);
        txt_Terminal = findViewById(R.id.txtTerminal);

        lbl_Mensaje = findViewById(R.id.txtMensaje);

        dbZonas = new DBZonas(this);

        // Vamos a cargar los valores de las preferencias guardadas
        data_zonas = getSharedPreferences("clock_config", Context.MODE_PRIVATE);

        cargar_Parametros();

        btt_Solicitar.setOnClickListener(btt_Solicitar_OnClickListener);

    }

    View.OnClickListener btt_Solicitar_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // vamos a usar la funcion static de la clase para validar
            if(Funciones.isNumeric(txt_Empresa.getText().toString()) &&
                    Funciones.isNumeric(txt_Terminal.getText().toString())
                    )
            {

                // Convertir los valores a integer
                Integer emp = Integer.parseInt(txt_Empresa.getText().toString());
                Integer trm = Integer.parseInt(txt_Terminal.getText().toString());

                if(actualizar_Zonas_Control_xTerminal(emp,trm)) {
                    lbl_Mensaje.setText("Actualización satisfactoria");
                    actualizar_Parametros();
                }else {
                    lbl_Mensaje.setText("Actualización fallida");
                }

            }

        }
    };

    private void cargar_Parametros() {

        // Leemos la empresa y el terminal guardados en las preferencias.
        Integer emp = data_zonas.getInt("empresa", 0);
        Integer trm = data_zonas.getInt("terminal", 0);

        if(emp > 0){
            txt_Empresa.setText(String.format("%d", emp));
        }else {
            txt_Empresa.setText("");
        }

        if(trm > 0){
            txt_Terminal.setText(String.format("%d", trm));
        }else {
            txt_Terminal.setText("");
        }


    }

    private boolean actualizar_Parametros(){

        // Se guardan  los parametros en (shared_preferences)
        SharedPreferences.Editor edit_zonas = data_zonas.edit();

        if(Funciones.isNumeric(txt_Empresa.getText().toString())) {
            edit_zonas.putInt("empresa", Integer.parseInt( txt_Empresa.getText().toString() ));
        }
        if(Funciones.isNumeric(txt_Terminal.getText().toString())) {
            edit_zonas.putInt("terminal", Integer.parseInt( txt_Terminal.getText().toString() ));
        }

        edit_zonas.commit();

        return true;
    }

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
        client.excecute("http://" + data_zonas.getString("servidor", "203.0.113.7:8080") + "/ssgtp_request/sinavicon_zonas?" + data);

        // Respuesta
        return resultado_actualizacion;
    }

    @Override
    protected void onDestroy() {
        if(dbZonas != null) {
            dbZonas.close();
        }

        super.onDestroy();
    }
}
