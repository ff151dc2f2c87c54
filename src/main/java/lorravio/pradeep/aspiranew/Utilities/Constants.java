/*
 * Holds app-wide static values: a mutable finish flag and two string constants.
 */
package lorravio.pradeep.aspiranew.Utilities;

public class Constants {

    public static boolean isFinished = false;

    /*
     * Shared preference constants
     */
    public static final String SHAREDPREFERECNE_NAME = "aspira";

    public static final String READWRITEPERMISSIONS = "READ_WRITE_V9";

}
