package lorravio.pradeep.aspiranew;

/**
 * Implemented by the host of the screening fragments; called once a patient has been printed and
 * sent or stored, so the host can add that patient's circle.
 */
public interface AddPatientsCircleListener {
    void patientAdded();
}
