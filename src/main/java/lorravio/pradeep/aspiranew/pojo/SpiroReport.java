/*
 * Plain holder for a doctor's name, a camp count and a pob value, all kept as strings. The
 * constructor sets all three, and each has a getter and a setter; pob is declared after the
 * accessors but works like the other two.
 */
package lorravio.pradeep.aspiranew.pojo;

public class SpiroReport {
    private String drName;
    private String campscount;

    public SpiroReport(String drName, String campscount, String pob) {
        this.drName = drName;
        this.campscount = campscount;
        this.pob = pob;
    }

    public String getDrName() {
        return drName;
    }

    public void setDrName(String drName) {
        this.drName = drName;
    }

    public String getCampscount() {
        return campscount;
    }

    public void setCampscount(String campscount) {
        this.campscount = campscount;
    }

    public String getPob() {
        return pob;
    }

    public void setPob(String pob) {
        this.pob = pob;
    }

    private String pob;

}
