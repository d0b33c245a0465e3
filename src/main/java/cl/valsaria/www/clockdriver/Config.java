/*
 * Holds the company, terminal and GMT offset that MainActivity reads from the "clock_config"
 * preferences at startup, and updates company and terminal on restart.
 */
package cl.valsaria.www.clockdriver;

public class Config {


    private Integer empresa;
    private Integer terminal;
    /**
     * Hours added to UTC; MainActivity multiplies it by 3600000, so -4 shifts times back 14400000
     * ms.
     */
    private Integer zona_horaria;


    public Integer getEmpresa() {
        return empresa;
    }

    public void setEmpresa(Integer empresa) {
        this.empresa = empresa;
    }

    public Integer getTerminal() {
        return terminal;
    }

    public void setTerminal(Integer terminal) {
        this.terminal = terminal;
    }

    public Integer getZona_horaria() {
        return zona_horaria;
    }

    public void setZona_horaria(Integer zona_horaria) {
        this.zona_horaria = zona_horaria;
    }
}
