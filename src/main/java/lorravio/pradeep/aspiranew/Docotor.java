/*
 * Holds four strings, doctId, dName, dHq and dPob, with a getter and setter for each and a
 * constructor that sets all four.
 */
package lorravio.pradeep.aspiranew;

public class Docotor
{

    public String getdName() {
        return dName;
    }

    public void setdName(String dName) {
        this.dName = dName;
    }

    public String getdHq() {
        return dHq;
    }

    public void setdHq(String dHq) {
        this.dHq = dHq;
    }

    public String getdPob() {
        return dPob;
    }

    public void setdPob(String dPob) {
        this.dPob = dPob;
    }

    public String getDoctId() {
        return doctId;
    }

    public void setDoctId(String doctId) {
        this.doctId = doctId;
    }

    public Docotor(){}

    String dName;
    String dHq;
    String dPob;
    String doctId;

    /**
     * Takes doctId first, unlike the field order; the no-argument constructor leaves every field
     * null.
     */
    public Docotor(String doctId, String dName, String dHq, String dPob) {
        this.doctId = doctId;
        this.dName = dName;
        this.dHq = dHq;
        this.dPob = dPob;
    }
}
