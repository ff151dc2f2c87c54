/*
 * Mutable row holder filled through setters. Each field stays null until its setter is called, and
 * the getters return whatever String was set, without conversion.
 */
package lorravio.pradeep.aspiranew.pojo;

/**
 * One row of the Spiro camps report: the doctor, patients screened and POB.
 */
public class ReportObj {
    private String id;
    private String doctorName;
    private String ps;
    private String pob;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getPs() {
        return ps;
    }

    public void setPs(String ps) {
        this.ps = ps;
    }

    public String getPob() {
        return pob;
    }

    public void setPob(String pob) {
        this.pob = pob;
    }
}
