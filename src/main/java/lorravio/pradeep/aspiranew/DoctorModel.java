/*
 * Holds four doctor strings, doctor_id, doctor_name, doctor_spec and doctor_city, each with a
 * getter and setter; it has no no-argument constructor.
 */
package lorravio.pradeep.aspiranew;

public class DoctorModel {

    private String doctor_id;
    private String doctor_name;
    private String doctor_spec;
    private String doctor_city;

    /**
     * Name comes first and id second, the reverse of the field order. Swapping them at a call site
     * still compiles but stores each value in the other field.
     */
    public DoctorModel(String doctor_name, String doctor_id, String doctor_spec, String doctor_city) {
        this.doctor_name = doctor_name;
        this.doctor_id = doctor_id;
        this.doctor_spec = doctor_spec;
        this.doctor_city = doctor_city;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public String getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getDoctor_spec() {
        return doctor_spec;
    }

    public void setDoctor_spec(String doctor_spec) {
        this.doctor_spec = doctor_spec;
    }

    public String getDoctor_city() {
        return doctor_city;
    }

    public void setDoctor_city(String doctor_city) {
        this.doctor_city = doctor_city;
    }
}
