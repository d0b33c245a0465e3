/*
 * Carries one control zone for Gson mapping. Each @SerializedName pins a field to one of the keys
 * zona_control, nombre, latitud, longitud and alcance, which are the keys the test server writes.
 * A Java field can therefore be renamed freely, but the annotation values must stay in step with
 * the JSON.
 */
package cl.valsaria.www.clockdriver;

import com.google.gson.annotations.SerializedName;

public class Zona_Control {
    @SerializedName("zona_control")
    private int zona_control;

    @SerializedName("nombre")
    private String nombre;

    @SerializedName("latitud")
    private double latitud;

    @SerializedName("longitud")
    private double longitud;

    // Radio de la zona en metros
    @SerializedName("alcance")
    private int alcance;

    public int getZona_control() {
        return zona_control;
    }

    public void setZona_control(int zona_control) {
        this.zona_control = zona_control;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public int getAlcance() {
        return alcance;
    }

    public void setAlcance(int alcance) {
        this.alcance = alcance;
    }
}
