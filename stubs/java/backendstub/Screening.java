// Backend stand-in (test support, not app code): the screening scripts. health_question.php
// RCAT / ASTHAMA / COPD store one screening each in the table "screenings" (the field "request"
// tells the kind: RCAT is type AR); printPOB.php savePrintDoctorPOB stores a clinic POB in
// "clinic_pob"; rxvalues.php saveRx stores an Rx value in "rx". An unknown employee is answered
// "failed".
package backendstub;

import org.json.JSONObject;

public class Screening {

    static void register() {
        for (String request : new String[]{"RCAT", "ASTHAMA", "COPD"}) {
            BackendStub.route("health_question.php", request, form -> save("screenings", form, "mrId"));
        }
        BackendStub.route("printPOB.php", "savePrintDoctorPOB", form -> save("clinic_pob", form, "positioncode"));
        BackendStub.route("rxvalues.php", "saveRx", form -> save("rx", form, "positioncode"));
    }

    private static JSONObject save(String table, Form form, String employeeField) throws Exception {
        if (Store.employee(form.get(employeeField)) == null) {
            return BackendStub.reply("failed");
        }
        Store.table(table).add(form);
        return BackendStub.reply("success");
    }
}
