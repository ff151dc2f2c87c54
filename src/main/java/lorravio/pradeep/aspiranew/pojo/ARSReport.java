/*
 * Holds one report row as Strings set once in the constructor. Nothing is parsed or checked, so
 * counts keep whatever text the caller passed.
 */
package lorravio.pradeep.aspiranew.pojo;

/**
 * One row of the ARS camps report: the doctor, planned visits, visits achieved, balance and POB.
 */
public class ARSReport {
    private String id;
    private String plan;
    private String achieved;
    private String balance;
    private String pob;
    private String doctorName;
    private String doctorId;

    /**
     * All seven parameters are Strings, and the doctor's name and id come last, after the counts.
     * The compiler cannot catch arguments passed in the wrong position.
     */
    public ARSReport(String id, String plan, String achieved, String balance, String pob,
                     String doctorName, String doctorId) {
        this.id = id;
        this.plan = plan;
        this.achieved = achieved;
        this.balance = balance;
        this.pob = pob;
        this.doctorName = doctorName;
        this.doctorId = doctorId;
    }

    public String getPlan() {
        return plan;
    }

    public String getAchieved() {
        return achieved;
    }

    public String getBalance() {
        return balance;
    }

    public String getPob() {
        return pob;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getDoctorId() {
        return doctorId;
    }
}
