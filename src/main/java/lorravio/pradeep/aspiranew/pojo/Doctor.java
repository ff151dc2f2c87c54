/*
 * Carries one doctor's four text values and writes them to a Parcel in the fixed order id, name,
 * speciality, town. The Parcel constructor reads them back in that same order through the public
 * constructor, so writeToParcel and Doctor(Parcel) must change together.
 */
package lorravio.pradeep.aspiranew.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A doctor of an activity's list: id, name, speciality, town. Passed between screens in an
 * ArrayList extra, so it is both Parcelable and Serializable.
 */
public class Doctor implements Parcelable, Serializable {
    private String doctId;
    private String doctorName;
    private String speciality;
    private String town;

    public Doctor(String doctId, String doctorName, String speciality, String town) {
        this.doctId = doctId;
        this.doctorName = doctorName;
        this.speciality = speciality;
        this.town = town;
    }

    /**
     * The read order must match writeToParcel. Java evaluates the four arguments left to right, so
     * the first string read becomes the id and the fourth the town.
     */
    protected Doctor(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    public static final Creator<Doctor> CREATOR = new Creator<Doctor>() {
        @Override
        public Doctor createFromParcel(Parcel in) {
            return new Doctor(in);
        }

        @Override
        public Doctor[] newArray(int size) {
            return new Doctor[size];
        }
    };

    public String getDoctId() {
        return doctId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getSpeciality() {
        return speciality;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(doctId);
        dest.writeString(doctorName);
        dest.writeString(speciality);
        dest.writeString(town);
    }
}
