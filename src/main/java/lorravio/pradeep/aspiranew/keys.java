package lorravio.pradeep.aspiranew;

// Marker interface implemented by Utilities.MySharedPref.
public interface keys {
}
