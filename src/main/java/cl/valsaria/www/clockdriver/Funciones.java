/*
 * Static digit check run before parsing company and terminal numbers.
 */
package cl.valsaria.www.clockdriver;

import android.support.annotation.NonNull;

public class Funciones {

    @NonNull
    public static boolean isNumeric(String str){

        if(str.length() > 0) {
            // Only digits match, so "-5" fails and "007" passes.
            if (str.matches("[0-9]*")) {
                return true;
            }
            return false;
        }else {
            return  false;
        }
    }
}
