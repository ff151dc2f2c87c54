/*
 * Callback through which the report fragments pass on the id of the doctor row the user tapped.
 */
package lorravio.pradeep.aspiranew.interfaces;

public interface OnDoctorSelected {
    public void onDoctSelected(String doctorId);
}
