/*
 * Company and terminal pair that Gson fills from the JSON keys "empresa" and "terminal". It can
 * travel between Android components as a Parcelable, written field by field and rebuilt through
 * CREATOR.
 */
package cl.valsaria.www.clockdriver;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Terminal implements Parcelable {
    @SerializedName("empresa")
    private int empresa;

    @SerializedName("terminal")
    private int terminal;

    public int getEmpresa() {
        return empresa;
    }

    public void setEmpresa(int empresa) {
        this.empresa = empresa;
    }

    public int getTerminal() {
        return terminal;
    }

    public void setTerminal(int terminal) {
        this.terminal = terminal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor; swapping one side
        // would exchange company and terminal.
        dest.writeInt(this.empresa);
        dest.writeInt(this.terminal);
    }

    protected Terminal(Parcel in) {
        this.empresa = in.readInt();
        this.terminal = in.readInt();
    }

    public Terminal(int empresa, int terminal) {
        this.empresa = empresa;
        this.terminal = terminal;
    }

    /**
     * Android finds this field by name to rebuild Terminal objects and arrays from a Parcel.
     */
    public static final Creator<Terminal> CREATOR = new Creator<Terminal>() {
        @Override
        public Terminal createFromParcel(Parcel source) {
            return new Terminal(source);
        }

        @Override
        public Terminal[] newArray(int size) {
            return new Terminal[size];
        }
    };
}
