package cl.valsaria.www.clockdriver;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Recibe las posiciones del GPS y las entrega a MainActivity.
 */
public class MyLocationListener implements LocationListener {

    private MainActivity mainActivity;

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onLocationChanged(Location loc) {
        mainActivity.setLocation(loc);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    // Sin GPS la localización es desconocida
    @Override
    public void onProviderDisabled(String provider) {
        mainActivity.setLocation(null);
    }
}
