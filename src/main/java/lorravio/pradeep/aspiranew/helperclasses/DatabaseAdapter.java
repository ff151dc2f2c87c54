/*
 * Keeps field-visit records in a local SQLite database named aspira.db and reads them back one row
 * at a time. The nested DatabaseHelper holds every table and column name and builds the schema.
 * The outer class reaches the database through that one helper in each method, and most methods
 * close it again before they return. Each visit record type has an insert, a row count, a getter
 * that returns a single row as a fixed-size String array with COL_1 at index 0, and a delete keyed
 * by that COL_1. The POB clinic and rx value records also write child rows of SKU names and
 * quantities, which are keyed by the parent's COL_1 and deleted together with it.
 */
package lorravio.pradeep.aspiranew.helperclasses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import lorravio.pradeep.aspiranew.DoctorModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one DatabaseHelper and exposes one insert, count, read and delete method per table, and
 * each method opens and closes the database on its own. No method holds a connection between
 * calls, so calls can come in any order.
 */
public class DatabaseAdapter {

    /**
     * Shared by every method; getWritableDatabase and getReadableDatabase on it open or reuse the
     * one aspira.db connection, and mDatabaseHelper.close() shuts that connection so the next call
     * reopens it.
     */
    DatabaseHelper mDatabaseHelper;
    /**
     * Every insert method returns this field, and no method assigns it, so the value a caller gets
     * back is the same on every call and is not the new row's id.
     */
    private long result = 1001;
    public String quer_insert = "select max(COL_1) from";

    /**
     * Used to build the helper and as the context for the toasts that getAllDoctorsData and
     * getAllData show.
     */
    Context mContext;



    /**
     * Creating the adapter opens nothing; the database file is created or upgraded by the helper
     * on the first getWritableDatabase or getReadableDatabase call, which then runs onCreate or
     * onUpgrade.
     */
    public DatabaseAdapter(Context context) {

        mContext=context;
        mDatabaseHelper = new DatabaseHelper(mContext);
    }





    // fills the values for each entry but does not write them to any table
    public long insertData(String[] emp_Name, String[] position_code, String[] emp_designation, String[] patientseen_day, String[] reg_date, String[] dr_code,
                           String[] visit, String[] employee_code, String[] town, String[] dr_Name, String[] speciality){

        SQLiteDatabase sqLiteDatabase = mDatabaseHelper.getWritableDatabase();

        // One ContentValues is reused for every index, and each pass overwrites the same keys, so
        // after the loop it holds only the values of the last index.
        ContentValues contentValues = new ContentValues();

        // The loop bound comes from emp_Name alone; every other array must have at least as many
        // elements, or indexing it throws ArrayIndexOutOfBoundsException. An empty emp_Name skips
        // the loop.
        int i = emp_Name.length;

        for (int j=0;j<i;j++){

            contentValues.put(DatabaseHelper.POSITION_CODE, position_code[j]);
            contentValues.put(DatabaseHelper.EMPLOYEE_CODE,employee_code[j]);
            contentValues.put(DatabaseHelper.EMP_NAME,emp_Name[j]);
            contentValues.put(DatabaseHelper.EMP_DESIGATION,emp_designation[j]);
            contentValues.put(DatabaseHelper.DOCTOR_NAME,dr_Name[j]);
            contentValues.put(DatabaseHelper.SPECIALITY,employee_code[j]);
            contentValues.put(DatabaseHelper.TOWN,town[j]);
            contentValues.put(DatabaseHelper.PATIENTSEEN_DAY,patientseen_day[j]);
            contentValues.put(DatabaseHelper.REG_DATE,reg_date[j]);
            contentValues.put(DatabaseHelper.DR_CODE,dr_code[j]);
            contentValues.put(DatabaseHelper.VISIT,visit[j]);

        }

        // Closing the SQLiteDatabase object here releases the connection opened at the top of the
        // method.
        sqLiteDatabase.close();

        return result;

    }


    /**
     * Adds one row with the given SKU name and PTS value strings to skusAndpts_list; COL_1 is
     * assigned by AUTOINCREMENT.
     */
    public long insertSkuPtsData(String skuNames, String ptsValues){


        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(DatabaseHelper.SKU_NAME,skuNames);
        values.put(DatabaseHelper.PTS_VALUES,ptsValues);

        // insertOrThrow throws android.database.SQLException on failure instead of returning -1,
        // so a failed insert leaves the method before the close below.
        database.insertOrThrow(DatabaseHelper.SKUPTS_TABLE,null,values);

        database.close();
        return result;


    }



    // this method is used for inserting the data to the  rcat activity local table
    public long insertRCATACTIVITYData(String mr_id, String dr_id, String mob_no, String gender,
                                       String age, String pnif, String score, String impression,
                                        String visitno, String q1,String q2, String q3, String q4,
                                        String q5, String q6, String address, String request, String url, String activityid){


        // Opens the writable database; the file and tables are created first if this is the first
        // access.
        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        // Keys are the column-name constants from DatabaseHelper; a null argument is stored as SQL
        // NULL, since every column is TEXT with no NOT NULL rule.
        ContentValues values = new ContentValues();

        values.put(DatabaseHelper.RC_MR_ID,mr_id);
        values.put(DatabaseHelper.RC_DOCTOR_ID, dr_id);
        values.put(DatabaseHelper.RC_MOBILE_NO,mob_no);
        values.put(DatabaseHelper.RC_GENDER,gender);
        values.put(DatabaseHelper.RC_AGE,age);
        values.put(DatabaseHelper.RC_PNIF, pnif);
        values.put(DatabaseHelper.RC_SCORE,score);
        values.put(DatabaseHelper.RC_IMPRESSION,impression);
        values.put(DatabaseHelper.RC_VISIT_No,visitno);
        values.put(DatabaseHelper.RC_Q_ONE,q1);
        values.put(DatabaseHelper.RC_Q_TWO,q2);
        values.put(DatabaseHelper.RC_Q_THREE,q3);
        values.put(DatabaseHelper.RC_Q_FOUR,q4);
        values.put(DatabaseHelper.RC_Q_FIVE,q5);
        values.put(DatabaseHelper.RC_Q_SIX,q6);
        values.put(DatabaseHelper.RC_ADRESS,address);
        values.put(DatabaseHelper.RC_REQUEST,request);
        values.put(DatabaseHelper.RC_URL,url);
        values.put(DatabaseHelper.RC_ACTIVITY_ID,activityid);

        // COL_1 is not in values, so SQLite assigns the next AUTOINCREMENT key, which
        // getRcatActivityData later returns at index 0 and deleteRcatActRow takes as its argument.
        database.insertOrThrow(DatabaseHelper.TABLE_RCATA_ACTIVITY,null,values);

        database.close();

        return result;
    }

    /**
     * Returns how many rows rcata_activity holds, or 0 when it is empty.
     */
    public int rcatCount(){

        Cursor cursor;
        int count = 0;
        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        // SQLite column names are case-insensitive, so Col_1 here matches COL_1. COL_1 is an
        // INTEGER PRIMARY KEY and is never NULL, so count(Col_1) equals the row count. The alias
        // cnt is what getColumnIndex looks up below.
        cursor = database.rawQuery("select count(Col_1) as cnt from rcata_activity",null);

        // An aggregate with no GROUP BY yields exactly one row, so this loop runs once and count
        // keeps that row's value.
        while (cursor.moveToNext()){

            count = cursor.getInt(cursor.getColumnIndex("cnt"));

        }
        cursor.close();
        // The cursor is closed before the helper so its data is released while the connection is
        // still open.
        mDatabaseHelper.close();

        return count;

    }

// this method is used for retrieving the rcat activity locally saved data in the database , and return this value into the activity
    public String[] getRcatActivityData(){

        // Returns one stored rcat row as strings; the caller reads fields by fixed index, so the
        // slot order below must match whatever parses this array.
        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        // 30 slots are allocated but only indexes 0 to 19 are filled; the rest stay null. If the
        // table is empty, every slot is null.
        String[] rcatdata = new String[30];

        // The projection must name every column read below, because getColumnIndex returns -1 for
        // a column not in the cursor. COL_1 is written as a literal because DatabaseHelper has no
        // constant for it.
        Cursor cursor = database.query(DatabaseHelper.TABLE_RCATA_ACTIVITY,new String[]{"COL_1", DatabaseHelper.RC_MR_ID,
                DatabaseHelper.RC_DOCTOR_ID, DatabaseHelper.RC_MOBILE_NO, DatabaseHelper.RC_GENDER,
                DatabaseHelper.RC_AGE, DatabaseHelper.RC_PNIF, DatabaseHelper.RC_SCORE,
                DatabaseHelper.RC_IMPRESSION, DatabaseHelper.RC_VISIT_No, DatabaseHelper.RC_Q_ONE,
                DatabaseHelper.RC_Q_TWO, DatabaseHelper.RC_Q_THREE, DatabaseHelper.RC_Q_FOUR,
                DatabaseHelper.RC_Q_FIVE, DatabaseHelper.RC_Q_SIX, DatabaseHelper.RC_ADRESS,
                DatabaseHelper.RC_REQUEST,DatabaseHelper.RC_URL,DatabaseHelper.RC_ACTIVITY_ID},
                null,null,null,null,null);

        // Each row overwrites the same slots, so the array ends with the last row the cursor
        // returns; with rows whose COL_1 is 3 and then 5, index 0 ends as "5". No ORDER BY is
        // given, so that is SQLite's return order.
        while (cursor.moveToNext()){

            // getString on the INTEGER key returns its text form, such as "5", so a caller must
            // parse it before passing it to deleteRcatActRow.
            rcatdata[0] = cursor.getString(cursor.getColumnIndex("COL_1"));
            rcatdata[1] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RC_MR_ID));
            rcatdata[2] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RC_DOCTOR_ID));
            rcatdata[3] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RC_MOBILE_NO));
            rcatdata[4] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RC_GENDER));
            rcatdata[5] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RC_AGE));
            rcatdata[6] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RC_PNIF));
            rcatdata[7] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RC_SCORE));
            rcatdata[8] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RC_IMPRESSION));
            rcatdata[9] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RC_VISIT_No));
            rcatdata[10] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RC_Q_ONE));
            rcatdata[11] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RC_Q_TWO));
            rcatdata[12] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RC_Q_THREE));
            rcatdata[13] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RC_Q_FOUR));
            rcatdata[14] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RC_Q_FIVE));
            rcatdata[15] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RC_Q_SIX));
            rcatdata[16] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RC_ADRESS));
            rcatdata[17] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RC_REQUEST));
            rcatdata[18] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RC_URL));
            rcatdata[19] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RC_ACTIVITY_ID));

        }

        cursor.close();

        mDatabaseHelper.close();

        return rcatdata;
    }

// this method is for deleting a row if posted to server successfully
    public boolean deleteRcatActRow(int primaryId){

        // Deletes the rcat row whose COL_1 equals primaryId.
        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        // primaryId is an int, so the built statement holds only a number, for example "delete
        // from rcata_activity where COL_1 = 5".
        String query = "delete from rcata_activity where COL_1 = " + primaryId;

        // delete the given record from the database table
        database.execSQL(query);

        mDatabaseHelper.close();

        // Returns true whether or not a row matched; execSQL does not report how many rows it
        // removed.
        return true;

    }

    // this method is used for inserting the data to the  astama frag activity local table
    public long insertASTAMAFragData(String mr_id, String dr_id, String mob_no, String gender,
                                       String weight, String height, String age,
                                     String total_yes,String total_no, String impression,
                                     String visitno, String q1,String q2, String q3,String q4,
                                     String fev,String fev1,String fev1_fev,
                                     String address, String request, String url, String activityid){


        // Same pattern as insertRCATACTIVITYData, with weight, height, yes and no totals, four
        // questions and three FEV values in place of pnif, score and six questions.
        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(DatabaseHelper.AS_MR_ID,mr_id);
        values.put(DatabaseHelper.AS_DOCTOR_ID, dr_id);
        values.put(DatabaseHelper.AS_MOBILE_NO,mob_no);
        values.put(DatabaseHelper.AS_GENDER,gender);
        values.put(DatabaseHelper.AS_WEIGHT,weight);
        values.put(DatabaseHelper.AS_HEIGHT, height);
        values.put(DatabaseHelper.AS_AGE,age);
        values.put(DatabaseHelper.AS_TOTAL_YES,total_yes);
        values.put(DatabaseHelper.AS_TOTAL_NO,total_no);
        values.put(DatabaseHelper.AS_IMPRESSION,impression);
        values.put(DatabaseHelper.AS_VISIT_NO,visitno);
        values.put(DatabaseHelper.AS_Q_ONE,q1);
        values.put(DatabaseHelper.AS_Q_TWO,q2);
        values.put(DatabaseHelper.AS_Q_THREE,q3);
        values.put(DatabaseHelper.AS_Q_FOUR,q4);
        values.put(DatabaseHelper.AS_FEV,fev);
        values.put(DatabaseHelper.AS_FEV1,fev1);
        values.put(DatabaseHelper.AS_FEV1_FEV,fev1_fev);
        values.put(DatabaseHelper.AS_ADRESS,address);
        values.put(DatabaseHelper.AS_REQUEST,request);
        values.put(DatabaseHelper.AS_URL,url);
        values.put(DatabaseHelper.AS_ACTIVITY_ID,activityid);

        // SQLite assigns COL_1, which getAstamaFragData returns at index 0 for
        // deleteAstamaFragRow.
        database.insertOrThrow(DatabaseHelper.TABLE_ASTAMAFRAG_DATA,null,values);

        database.close();

        return result;
    }

    /**
     * Row count of astamafrag_data, 0 when empty; Col_1 matches COL_1 because SQLite names ignore
     * case.
     */
    public int astamaFragCount(){

        Cursor cursor;
        int count = 0;
        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        cursor = database.rawQuery("select count(Col_1) as cnt from astamafrag_data",null);

        // The count query always returns one row, so this runs once.
        while (cursor.moveToNext()){

            count = cursor.getInt(cursor.getColumnIndex("cnt"));

        }

        // Here the helper is closed before the cursor, but count has already been copied out, so
        // the order does not change the result.
        mDatabaseHelper.close();

        cursor.close();


        return count;
    }

    // this method is used for retrieving the astama frag activity locally saved data in the database , and return this value into the activity
    public String[] getAstamaFragData(){

        // Returns the last stored asthma row as a String array indexed in the projection's order.
        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        // Indexes 0 to 22 are filled, 23 to 29 stay null; an empty table gives all nulls.
        String[] astamadata = new String[30];

        // AS_ACTIVITY_ID and AS_POB_ACTIVITYID share the same name string but belong to different
        // tables, so this query is not affected by the POB table.
        Cursor cursor = database.query(DatabaseHelper.TABLE_ASTAMAFRAG_DATA,new String[]{"COL_1", DatabaseHelper.AS_MR_ID,
                        DatabaseHelper.AS_DOCTOR_ID, DatabaseHelper.AS_MOBILE_NO, DatabaseHelper.AS_GENDER,
                        DatabaseHelper.AS_WEIGHT, DatabaseHelper.AS_HEIGHT, DatabaseHelper.AS_AGE,
                        DatabaseHelper.AS_TOTAL_YES, DatabaseHelper.AS_TOTAL_NO, DatabaseHelper.AS_IMPRESSION,
                        DatabaseHelper.AS_VISIT_NO, DatabaseHelper.AS_Q_ONE, DatabaseHelper.AS_Q_TWO,
                        DatabaseHelper.AS_Q_THREE, DatabaseHelper.AS_Q_FOUR, DatabaseHelper.AS_FEV,
                        DatabaseHelper.AS_FEV1,DatabaseHelper.AS_FEV1_FEV,DatabaseHelper.AS_ADRESS,
                        DatabaseHelper.AS_REQUEST,DatabaseHelper.AS_URL,DatabaseHelper.AS_ACTIVITY_ID},
                null,null,null,null,null);

        // Later rows overwrite earlier ones, so only the last row the cursor returns is kept.
        while (cursor.moveToNext()){

            astamadata[0] = cursor.getString(cursor.getColumnIndex("COL_1"));
            astamadata[1] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_MR_ID));
            astamadata[2] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_DOCTOR_ID));
            astamadata[3] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_MOBILE_NO));
            astamadata[4] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_GENDER));
            astamadata[5] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_WEIGHT));
            astamadata[6] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_HEIGHT));
            astamadata[7] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_AGE));
            astamadata[8] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_TOTAL_YES));
            astamadata[9] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_TOTAL_NO));
            astamadata[10] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_IMPRESSION));
            astamadata[11] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_VISIT_NO));
            astamadata[12] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_Q_ONE));
            astamadata[13] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_Q_TWO));
            astamadata[14] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_Q_THREE));
            astamadata[15] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_Q_FOUR));
            // The FEV values sit at 16, 17 and 18 here, one place earlier than in getCopdFragData,
            // which has a fifth question before them.
            astamadata[16] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_FEV));
            astamadata[17] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_FEV1));
            astamadata[18] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_FEV1_FEV));
            astamadata[19] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_ADRESS));
            astamadata[20] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_REQUEST));
            astamadata[21] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_URL));
            astamadata[22] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_ACTIVITY_ID));

        }

        cursor.close();

        mDatabaseHelper.close();

        return astamadata;

    }


    // this method is for deleting a row if posted to server successfully
    public boolean deleteAstamaFragRow(int primaryId){

        // Deletes the asthma row whose COL_1 equals primaryId; matching no row is not an error.
        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        String query = "delete from astamafrag_data where COL_1 = "+primaryId;

        // delete the given record from the database table
        database.execSQL(query);

        mDatabaseHelper.close();

        // Always true; callers cannot tell from this whether a row was removed.
        return true;

    }


    // this method is used for inserting the data to the  copd frag activity local table
    public long insertCOPDFRAGData(String mr_id, String dr_id, String mob_no, String gender,
                                     String weight, String height, String age,
                                   String total_yes,String total_no, String impression,
                                   String visitno, String q1,String q2, String q3,String q4, String q5,
                                   String fev,String fev1,String fev1_fev,
                                   String address, String request, String url, String activityid){


        // Same layout as insertASTAMAFragData plus a fifth question; every value goes to a
        // c_-prefixed column of copdfrag_data.
        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(DatabaseHelper.COPD_MR_ID,mr_id);
        values.put(DatabaseHelper.COPD_DOCTOR_ID, dr_id);
        values.put(DatabaseHelper.COPD_MOBILE_NO,mob_no);
        values.put(DatabaseHelper.COPD_GENDER,gender);
        values.put(DatabaseHelper.COPD_WEIGHT,weight);
        values.put(DatabaseHelper.COPD_HEIGHT, height);
        values.put(DatabaseHelper.COPD_AGE,age);
        values.put(DatabaseHelper.COPD_TOTAL_YES,total_yes);
        values.put(DatabaseHelper.COPD_TOTAL_NO,total_no);
        values.put(DatabaseHelper.COPD_IMPRESSION,impression);
        values.put(DatabaseHelper.COPD_VISIT_NO,visitno);
        values.put(DatabaseHelper.COPD_Q_ONE,q1);
        values.put(DatabaseHelper.COPD_Q_TWO,q2);
        values.put(DatabaseHelper.COPD_Q_THREE,q3);
        values.put(DatabaseHelper.COPD_Q_FOUR,q4);
        values.put(DatabaseHelper.COPD_Q_FIVE,q5);
        values.put(DatabaseHelper.COPD_FEV,fev);
        values.put(DatabaseHelper.COPD_FEV1,fev1);
        values.put(DatabaseHelper.COPD_FEV1_FEV,fev1_fev);
        values.put(DatabaseHelper.COPD_ADRESS,address);
        values.put(DatabaseHelper.COPD_REQUEST,request);
        values.put(DatabaseHelper.COPD_URL,url);
        values.put(DatabaseHelper.COPD_ACTIVITY_ID,activityid);

        // COL_1 is assigned by SQLite and later read back at index 0 by getCopdFragData.
        database.insertOrThrow(DatabaseHelper.TABLE_COPDFRAG_DATA,null,values);

        database.close();

        return result;
    }

    // this method is used for retrieving the copd frag activity locally saved data in the database , and return this value into the activity
    public String[] getCopdFragData(){

        // Returns the last stored COPD row as a String array in projection order.
        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        // Indexes 0 to 23 are filled here; 24 to 29 remain null.
        String[] copddata = new String[30];

        Cursor cursor = database.query(DatabaseHelper.TABLE_COPDFRAG_DATA,new String[]{"COL_1", DatabaseHelper.COPD_MR_ID,
                        DatabaseHelper.COPD_DOCTOR_ID, DatabaseHelper.COPD_MOBILE_NO, DatabaseHelper.COPD_GENDER,
                        DatabaseHelper.COPD_WEIGHT, DatabaseHelper.COPD_HEIGHT, DatabaseHelper.COPD_AGE,
                        DatabaseHelper.COPD_TOTAL_YES, DatabaseHelper.COPD_TOTAL_NO, DatabaseHelper.COPD_IMPRESSION,
                        DatabaseHelper.COPD_VISIT_NO, DatabaseHelper.COPD_Q_ONE, DatabaseHelper.COPD_Q_TWO,
                        DatabaseHelper.COPD_Q_THREE, DatabaseHelper.COPD_Q_FOUR, DatabaseHelper.COPD_Q_FIVE, DatabaseHelper.COPD_FEV,
                        DatabaseHelper.COPD_FEV1,DatabaseHelper.COPD_FEV1_FEV,DatabaseHelper.COPD_ADRESS,
                        DatabaseHelper.COPD_REQUEST,DatabaseHelper.COPD_URL,DatabaseHelper.COPD_ACTIVITY_ID},
                null,null,null,null,null);

        // Each row replaces the previous one in the same slots, so the result is the last row the
        // cursor returns, or all nulls for an empty table.
        while (cursor.moveToNext()){

            copddata[0] = cursor.getString(cursor.getColumnIndex("COL_1"));
            copddata[1] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COPD_MR_ID));
            copddata[2] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COPD_DOCTOR_ID));
            copddata[3] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COPD_MOBILE_NO));
            copddata[4] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COPD_GENDER));
            copddata[5] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COPD_WEIGHT));
            copddata[6] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COPD_HEIGHT));
            copddata[7] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COPD_AGE));
            copddata[8] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COPD_TOTAL_YES));
            copddata[9] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COPD_TOTAL_NO));
            copddata[10] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COPD_IMPRESSION));
            copddata[11] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COPD_VISIT_NO));
            copddata[12] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COPD_Q_ONE));
            copddata[13] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COPD_Q_TWO));
            copddata[14] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COPD_Q_THREE));
            copddata[15] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COPD_Q_FOUR));
            copddata[16] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COPD_Q_FIVE));
            // Because COPD_Q_FIVE occupies 16, the FEV values sit at 17, 18 and 19, one slot later
            // than in the asthma array.
            copddata[17] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COPD_FEV));
            copddata[18] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COPD_FEV1));
            copddata[19] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COPD_FEV1_FEV));
            copddata[20] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COPD_ADRESS));
            copddata[21] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COPD_REQUEST));
            copddata[22] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COPD_URL));
            copddata[23] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COPD_ACTIVITY_ID));

        }

        cursor.close();

        mDatabaseHelper.close();

        return copddata;

    }


    /**
     * Row count of copdfrag_data; 0 when the table is empty.
     */
    public int copdFragCount(){

        Cursor cursor;
        int count = 0;
        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        // count over the primary key equals the number of rows, since that key is never NULL.
        cursor = database.rawQuery("select count(Col_1) as cnt from copdfrag_data",null);

        while (cursor.moveToNext()){

            count = cursor.getInt(cursor.getColumnIndex("cnt"));

        }

        mDatabaseHelper.close();

        cursor.close();

        return count;

    }

    // this method is for deleting a row if posted to server successfully
    public boolean deleteCopdFragRow(int primaryId){

        // Deletes the COPD row with the given COL_1; the statement is built from an int, so it
        // carries only a number.
        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        String query = "delete from copdfrag_data where COL_1 = "+primaryId;

        // delete the given record from the database table
        database.execSQL(query);

        mDatabaseHelper.close();

        return true;

    }

    /**
     * Writes one POB clinic parent row, then one child row per entry of skunames keyed by the
     * parent's COL_1. skuname and skuqty are stored in the parent as given, apart from the arrays.
     */
    public long insertASPOBCLINICData(String positionCode, String dr_id, String pobval,
                                      String impression, String pobType, String skuname, String skuqty,
                                      String Url, String[] skunames, String[] skuqtyss, String activityId){


        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(DatabaseHelper.AS_POSITION_CODE,positionCode);
        values.put(DatabaseHelper.AS_DR_ID, dr_id);
        values.put(DatabaseHelper.AS_POB_VALUE,pobval);
        // The impression argument is stored in the request column, and getPobData returns it at
        // index 4.
        values.put(DatabaseHelper.AS_POB_REQUEST,impression);
        values.put(DatabaseHelper.AS_POB_TYPE,pobType);
        values.put(DatabaseHelper.AS_SKUNAME,skuname);
        values.put(DatabaseHelper.AS_SKUQTY,skuqty);
        values.put(DatabaseHelper.AS_POB_URL,Url);
        values.put(DatabaseHelper.AS_POB_ACTIVITYID,activityId);

        // insertOrThrow returns the new row id or throws, so a failed parent insert stops here and
        // no child rows are written.
        long idx = database.insertOrThrow(DatabaseHelper.AS_POB_ClINIC_TABLE,null,values);

        // Child rows are written only when the returned row id is non-zero and skunames is not
        // null; a null skunames leaves a parent with no children.
        if (idx!=0){

            if (skunames!=null){

                // Reads the key back as the COL_1 of the last row the cursor returns from
                // pob_clinic_table, which is then stored in each child row.
                int lastId = getlastInsertId(DatabaseHelper.AS_POB_ClINIC_TABLE);

                // skuqtyss must have at least as many elements as skunames; insertPOBchildData
                // indexes both with the same counter.
                insertPOBchildData(lastId,skunames,skuqtyss);
            }

        }

        database.close();

        return result;
    }

    /**
     * Deletes a POB parent row and every child row that carries its key, so children are not left
     * pointing at a missing parent.
     */
    public boolean deletePobClinicRow(int primaryId){

        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        String query = "delete from pob_clinic_table where COL_1 = "+primaryId;

        // Child rows keep the parent key in as_pob_array, not in their own COL_2 key.
        String querys = "delete from pob_clinic_table_child where as_pob_array = "+primaryId;

        // delete the given record and its child records
        database.execSQL(query);

        database.execSQL(querys);

        mDatabaseHelper.close();

        return true;

    }

    /**
     * Row count of pob_clinic_table; child rows are counted separately by pobClinicChildCount.
     */
    public int pobClinicCount(){

        Cursor cursor;
        int count = 0;
        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        cursor = database.rawQuery("select count(Col_1) as cnt from pob_clinic_table",null);

        while (cursor.moveToNext()){

            count = cursor.getInt(cursor.getColumnIndex("cnt"));

        }

        mDatabaseHelper.close();

        cursor.close();


        return count;

    }

    /**
     * Counts the child rows that belong to the POB parent with COL_1 equal to posId; 0 when there
     * are none.
     */
    public int pobClinicChildCount(int posId){

        Cursor cursor;
        int count = 0;
        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        // as_pob_array is a TEXT column holding the int key; SQLite converts the numeric literal
        // to text for the comparison, so a key stored as 7 matches posId 7.
        cursor = database.rawQuery("select count(as_pob_array) as cnt from pob_clinic_table_child where as_pob_array = "+ posId,null);

        while (cursor.moveToNext()){

            count = cursor.getInt(cursor.getColumnIndex("cnt"));

        }

        mDatabaseHelper.close();

        cursor.close();


        return count;

    }

    /**
     * Returns the last POB parent row as strings; index 0 is the COL_1 key that
     * getPobChildSkuname, getPobChildSkuQty, pobClinicChildCount and deletePobClinicRow take.
     */
    public String[] getPobData(){

        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        // Only indexes 0 to 9 are filled; the array is sized 30 like the other getters, and the
        // remaining slots are null.
        String[] copddata = new String[30];

        Cursor cursor = database.query(DatabaseHelper.AS_POB_ClINIC_TABLE,new String[]{"COL_1",
                        DatabaseHelper.AS_POSITION_CODE, DatabaseHelper.AS_DR_ID,
                        DatabaseHelper.AS_POB_VALUE, DatabaseHelper.AS_POB_REQUEST,
                        DatabaseHelper.AS_POB_TYPE, DatabaseHelper.AS_SKUNAME,
                        DatabaseHelper.AS_SKUQTY, DatabaseHelper.AS_POB_URL,
                        DatabaseHelper.AS_POB_ACTIVITYID},null,null,
                null,null,null);

        // Rows overwrite the same slots, so only the last returned row remains.
        while (cursor.moveToNext()){

            copddata[0] = cursor.getString(cursor.getColumnIndex("COL_1"));
            copddata[1] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_POSITION_CODE));
            copddata[2] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_DR_ID));
            copddata[3] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_POB_VALUE));
            copddata[4] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_POB_REQUEST));
            copddata[5] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_POB_TYPE));
            copddata[6] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_SKUNAME));
            copddata[7] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_SKUQTY));
            copddata[8] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_POB_URL));
            copddata[9] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_POB_ACTIVITYID));


        }

        cursor.close();

        mDatabaseHelper.close();

        return copddata;


    }

    /**
     * Returns the SKU names of every child row whose as_pob_array equals pobId, one list entry per
     * row; an id with no children gives an empty list.
     */
    public ArrayList<String> getPobChildSkuname(int pobId){

        ArrayList<String > skuname = new ArrayList<>();

        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        // No ORDER BY is given, so entries follow SQLite's return order; getPobChildSkuQty runs
        // the same filter to fetch the quantities.
        Cursor cursor = database.rawQuery("select as_sku_array from pob_clinic_table_child where as_pob_array = "+pobId,null);

        while (cursor.moveToNext()){

            // DatabaseHelper.AS_SKUNAME_ARRAY names the same column that the query selects, so
            // getColumnIndex finds it.
            skuname.add(cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_SKUNAME_ARRAY)));

        }

        cursor.close();

        mDatabaseHelper.close();

        return skuname;

    }

    /**
     * Returns the quantity strings of every child row of the given POB parent; an empty list when
     * none exist.
     */
    public ArrayList<String> getPobChildSkuQty(int pobId){

        ArrayList<String > skuqty = new ArrayList<>();

        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        Cursor cursor = database.rawQuery("select as_skuqty_array from pob_clinic_table_child where as_pob_array = "+pobId,null);

        while (cursor.moveToNext()){

            skuqty.add(cursor.getString(cursor.getColumnIndex(DatabaseHelper.AS_SKUQTY_ARRAY)));

        }

        cursor.close();

        mDatabaseHelper.close();

        return skuqty;

    }


    // this method is used for inserting the data to the  rx value local table
    public long insertRXVALUEData(String position_code, String dr_id, String date, String value,
                                   String type, String request, String skuname, String skuQty,
                                   String url, String[] skuNames, String[] skuQtys, String activityId){


        // Same flow as insertASPOBCLINICData: one parent row in rx_value_table, then child rows
        // for skuNames and skuQtys keyed by the parent's COL_1.
        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(DatabaseHelper.RX_POSITION_CODE,position_code);
        values.put(DatabaseHelper.RX_DR_ID, dr_id);
        values.put(DatabaseHelper.RX_DATE,date);
        values.put(DatabaseHelper.RX_VALUE,value);
        values.put(DatabaseHelper.RX_TYPE,type);
        values.put(DatabaseHelper.RX_REQUEST,request);
        values.put(DatabaseHelper.RX_URL,url);
        values.put(DatabaseHelper.RX_SKUNAME,skuname);
        values.put(DatabaseHelper.RX_SKUQTY,skuQty);
        values.put(DatabaseHelper.RX_ACTIVITY_ID,activityId);

        // Throws if the parent cannot be inserted, so no child rows are written without a parent.
        long idx = database.insertOrThrow(DatabaseHelper.RX_VALUE_TABLE,null,values);

        if (idx!=0){

            // Child rows are skipped when skuNames is null; skuQtys must then be at least as long
            // as skuNames.
            if (skuNames!=null){

                // The parent key is read back as the last COL_1 the cursor returns from
                // rx_value_table and written into each child's rx_primary column.
                int lastId = getlastInsertId(DatabaseHelper.RX_VALUE_TABLE);

                insertRXVALUEChildData(lastId,skuNames,skuQtys);
            }

        }

        database.close();

        return result;
    }


    /**
     * Removes an rx parent row and its child rows, which are matched by rx_primary.
     */
    public boolean deleteRxValueRow(int primaryId){

        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        String query = "delete from rx_value_table where COL_1 = "+primaryId;

        String querys = "delete from rx_value_table_child where rx_primary = "+primaryId;

        // delete the given record and its child records
        database.execSQL(query);

        database.execSQL(querys);

        mDatabaseHelper.close();

        return true;

    }

    /**
     * Row count of rx_value_table; child rows are not included.
     */
    public int RxValueCount(){

        Cursor cursor;
        int count = 0;
        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        cursor = database.rawQuery("select count(Col_1) as cnt from rx_value_table",null);

        while (cursor.moveToNext()){

            count = cursor.getInt(cursor.getColumnIndex("cnt"));

        }

        mDatabaseHelper.close();

        cursor.close();


        return count;

    }

    /**
     * Counts the rx child rows whose rx_primary equals posId; rx_primary is TEXT, and SQLite
     * compares it with the numeric literal as text.
     */
    public int RxValueChildCount(int posId){

        Cursor cursor;
        int count = 0;
        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        cursor = database.rawQuery("select count(rx_primary) as cnt from rx_value_table_child where rx_primary = "+ posId,null);

        while (cursor.moveToNext()){

            count = cursor.getInt(cursor.getColumnIndex("cnt"));

        }

        mDatabaseHelper.close();

        cursor.close();


        return count;

    }


    // this method is used for retrieving the rx value locally saved data in the database , and return this value into the activity
    public String[] getRxValueData(){

        // Returns the last stored rx row; the order of slots differs from getPobData, with URL at
        // 7 and the SKU name, quantity and activity id at 8 to 10.
        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        // Indexes 0 to 10 are filled; the other slots of the 30 are null, and all are null for an
        // empty table.
        String[] copddata = new String[30];

        Cursor cursor = database.query(DatabaseHelper.RX_VALUE_TABLE,new String[]{"COL_1",
                        DatabaseHelper.RX_POSITION_CODE, DatabaseHelper.RX_DR_ID, DatabaseHelper.RX_DATE,
                        DatabaseHelper.RX_VALUE, DatabaseHelper.RX_TYPE, DatabaseHelper.RX_REQUEST,
                        DatabaseHelper.RX_URL, DatabaseHelper.RX_SKUNAME, DatabaseHelper.RX_SKUQTY,
                        DatabaseHelper.RX_ACTIVITY_ID},
                null,null,null,null,null);

        // Each row overwrites the same slots, so the array holds the last row the cursor returns.
        while (cursor.moveToNext()){

            copddata[0] = cursor.getString(cursor.getColumnIndex("COL_1"));
            copddata[1] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RX_POSITION_CODE));
            copddata[2] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RX_DR_ID));
            copddata[3] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RX_DATE));
            copddata[4] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RX_VALUE));
            copddata[5] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RX_TYPE));
            copddata[6] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RX_REQUEST));
            copddata[7] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RX_URL));
            copddata[8] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RX_SKUNAME));
            copddata[9] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RX_SKUQTY));
            copddata[10] = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RX_ACTIVITY_ID));

        }

        cursor.close();

        mDatabaseHelper.close();

        return copddata;

    }


    /**
     * Returns the SKU names of the rx child rows for the parent key pobId, in SQLite's return
     * order; empty when there are none.
     */
    public ArrayList<String> getRxChildSkuname(int pobId){

        ArrayList<String > skuname = new ArrayList<>();

        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        Cursor cursor = database.rawQuery("select rx_sku_array from rx_value_table_child where rx_primary = "+pobId,null);

        while (cursor.moveToNext()){

            skuname.add(cursor.getString(cursor.getColumnIndex(DatabaseHelper.RX_SKUNAME_ARRAY)));

        }

        cursor.close();

        mDatabaseHelper.close();

        return skuname;

    }

    /**
     * Returns the quantities of the rx child rows for the given parent key; same filter as
     * getRxChildSkuname, so both lists cover the same rows.
     */
    public ArrayList<String> getRxChildSkuQty(int pobId){

        ArrayList<String > skuqty = new ArrayList<>();

        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        Cursor cursor = database.rawQuery("select rx_skuqty_array from rx_value_table_child where rx_primary = "+pobId,null);

        while (cursor.moveToNext()){

            skuqty.add(cursor.getString(cursor.getColumnIndex(DatabaseHelper.RX_SKUQTY_ARRAY)));

        }

        cursor.close();

        mDatabaseHelper.close();

        return skuqty;

    }


    // returns the COL_1 value of the last row in the given table
    private int getlastInsertId(String tableName){

        // Stays 0 when the table has no rows, so an empty table yields a key of 0.
        int lastId = 0;
        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        // Every COL_1 value in the table is fetched, because there is no ORDER BY, LIMIT or max();
        // the loop keeps the last one the cursor returns.
        Cursor cursor = database.query(tableName,
                new String[]{"COL_1"},null,null,
                null,null,null);

        while (cursor.moveToNext()){

            lastId = cursor.getInt(cursor.getColumnIndex("COL_1"));

        }

        // Only the cursor is closed here; the connection stays with the calling insert method,
        // which closes it afterwards.
        cursor.close();

        return lastId;

    }


    /**
     * Inserts one child row per element of skuNames into pob_clinic_table_child, each tagged with
     * primaryId in as_pob_array.
     */
    private boolean insertPOBchildData(int primaryId, String[] skuNames, String[] skuQty){


        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        // One ContentValues is reused; each pass overwrites all three keys before the insert, so
        // no value carries over from the previous element.
        ContentValues childValues = new ContentValues();

        // The count comes from skuNames; skuQty shorter than this throws
        // ArrayIndexOutOfBoundsException partway, after the earlier rows are already inserted.
        int skuLen = skuNames.length;

        // For primaryId 7, skuNames {"A","B"} and skuQty {"2","5"}, this writes two rows: (7, A,
        // 2) and (7, B, 5), each with its own COL_2 key.
        for (int x=0;x<skuLen;x++){

            childValues.put(DatabaseHelper.AS_POB_PRIMARY,primaryId);
            childValues.put(DatabaseHelper.AS_SKUNAME_ARRAY,skuNames[x]);
            childValues.put(DatabaseHelper.AS_SKUQTY_ARRAY,skuQty[x]);

            database.insertOrThrow(DatabaseHelper.AS_POB_ClINIC_TABLE_CHILD,null,childValues);

        }

        // This close happens before the calling insert method reaches its own close.
        database.close();

        return true;

    }

    /**
     * Inserts one child row per element of skuNames into rx_value_table_child, tagging each with
     * primaryId in rx_primary.
     */
    private boolean insertRXVALUEChildData(int primaryId, String[] skuNames, String[] skuQty){


        SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

        // Reused ContentValues; every key is set again on each pass, so rows do not share leftover
        // values.
        ContentValues childValues = new ContentValues();

        // skuQty must hold at least skuLen entries, or the loop throws after inserting the rows
        // before the short index.
        int skuLen = skuNames.length;

        for (int x=0;x<skuLen;x++){

            childValues.put(DatabaseHelper.RX_PRIMARY,primaryId);
            childValues.put(DatabaseHelper.RX_SKUNAME_ARRAY,skuNames[x]);
            childValues.put(DatabaseHelper.RX_SKUQTY_ARRAY,skuQty[x]);

            database.insertOrThrow(DatabaseHelper.RX_VALUE_TABLE_CHILD,null,childValues);

        }

        database.close();

        return true;

    }


    // this method is used for inserting the doctors list
    public long insertDoctorsData(ArrayList<String> dNames, ArrayList<String> dIds, ArrayList<String> dSpecial, ArrayList<String> dTowns){

        // Rows are added to whatever doctors_list already holds; deleteDoctotsData empties the
        // table when the list must be replaced rather than extended.
        SQLiteDatabase sqLiteDatabase = mDatabaseHelper.getWritableDatabase();

        // One ContentValues serves every row; all four keys are overwritten before each insert.
        ContentValues contentValues = new ContentValues();

        // dIds, dSpecial and dTowns must have at least dNames.size() elements, or get(j) throws
        // IndexOutOfBoundsException; an empty dNames inserts nothing.
        int i = dNames.size();

        for (int j=0;j<i;j++){

            contentValues.put(DatabaseHelper.D_ID, dIds.get(j));
            contentValues.put(DatabaseHelper.D_NAME,dNames.get(j));
            contentValues.put(DatabaseHelper.D_SPECIALITY,dSpecial.get(j));
            contentValues.put(DatabaseHelper.D_TOWN,dTowns.get(j));

            // Each iteration inserts one doctor row, so with three names the table gains three
            // rows with new COL_1 keys.
            sqLiteDatabase.insertOrThrow(DatabaseHelper.DOCTORS_TABLE, null, contentValues);

        }

        sqLiteDatabase.close();

        return result;

    }


    /**
     * Empties doctors_list and returns true regardless of how many rows were removed.
     */
    public boolean deleteDoctotsData(){

        // getReadableDatabase normally returns the same writable connection, which is why the
        // delete below can run on it.
        SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();

        // this deletes all the rows of the table
        database.delete(DatabaseHelper.DOCTORS_TABLE, null, null);

        database.close();

        return true;

    }

    /**
     * Empties skusAndpts_list; together with insertSkuPtsData this leaves a single row, which
     * getAllskuData and getAllptsData then return.
     */
    public boolean deleteSKUData(){

        SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();

        // this deletes all the rows of the table
        database.delete(DatabaseHelper.SKUPTS_TABLE, null, null);

        database.close();

        return true;

    }


    /**
     * Builds one DoctorModel per row of doctors_list; an empty table gives an empty list.
     */
    public List<DoctorModel> getAllDoctorsData(){
        List<DoctorModel> doctorsList = new ArrayList<>();

        // Toast.makeText needs a thread with a Looper, so this method must run where a toast can
        // be shown, such as the main thread.
        Toast.makeText(mContext, "fetching data from the local database", Toast.LENGTH_SHORT).show();

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        // Only the four doctor columns are fetched; COL_1 is not needed for the model.
        Cursor cursor = db.query(DatabaseHelper.DOCTORS_TABLE,
                new String[]{DatabaseHelper.D_ID, DatabaseHelper.D_NAME, DatabaseHelper.D_SPECIALITY, DatabaseHelper.D_TOWN},
                null, null, null, null, null);

        StringBuffer stringBuffer = new StringBuffer();
        while (cursor.moveToNext()){

            String dr_id = cursor.getString(cursor.getColumnIndex(DatabaseHelper.D_ID));
            String dr_name = cursor.getString(cursor.getColumnIndex(DatabaseHelper.D_NAME));
            String dr_specialisation = cursor.getString(cursor.getColumnIndex(DatabaseHelper.D_SPECIALITY));
            String dr_town = cursor.getString(cursor.getColumnIndex(DatabaseHelper.D_TOWN));

            // Arguments are passed as name, id, speciality, town, which is not the order the
            // columns are read in.
            DoctorModel model = new DoctorModel(dr_name,dr_id,dr_specialisation,dr_town);

            doctorsList.add(model);
        }

        cursor.close();
        db.close();
        return doctorsList;
    }

    /**
     * Returns the sku_name of the last row the cursor returns from skusAndpts_list, or the empty
     * string when the table has no rows.
     */
    public String getAllskuData(){

        String sku_name = "";

        SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();

        Cursor cursor = database.query(DatabaseHelper.SKUPTS_TABLE,
                new String[]{DatabaseHelper.SKU_NAME},null,null,null,null,null);

        // Each row overwrites sku_name, so with several rows only the last one survives.
        while (cursor.moveToNext()){

            sku_name = cursor.getString(cursor.getColumnIndex(DatabaseHelper.SKU_NAME));

        }

        cursor.close();

        return sku_name;

    }

    /**
     * Returns the pts_values of the last row the cursor returns, or the empty string for an empty
     * table; it runs its own query, separate from getAllskuData.
     */
    public String getAllptsData(){

        String pts_name = "";

        SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();

        Cursor cursor = database.query(DatabaseHelper.SKUPTS_TABLE,
                new String[]{DatabaseHelper.PTS_VALUES},null,null,null,null,null);

        // As in getAllskuData, later rows replace earlier ones, so a single-row table gives that
        // row's value.
        while (cursor.moveToNext()){

            pts_name = cursor.getString(cursor.getColumnIndex(DatabaseHelper.PTS_VALUES));

        }

        cursor.close();

        return pts_name;
    }



    public void getAllData() {
        Toast.makeText(mContext, "message from the db helper", Toast.LENGTH_SHORT).show();

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = db.query(DatabaseHelper.TABLE_NAME_AS_HEALTH_QUESTION_FEEDBACK,
                new String[]{DatabaseHelper.EMP_NAME,DatabaseHelper.EMP_DESIGATION,
                        DatabaseHelper.DOCTOR_NAME,DatabaseHelper.DOCTORID,DatabaseHelper.SPECIALITY},
                null, null, null, null, null);

        StringBuffer stringBuffer = new StringBuffer();

        while (cursor.moveToNext()) {

            stringBuffer.append(cursor.getString(cursor.getColumnIndex(DatabaseHelper.EMP_NAME)));

            stringBuffer.append(cursor.getString(cursor.getColumnIndex(DatabaseHelper.EMP_DESIGATION)));

            stringBuffer.append(cursor.getString(cursor.getColumnIndex(DatabaseHelper.DOCTOR_NAME)));

            stringBuffer.append(cursor.getString(cursor.getColumnIndex(DatabaseHelper.DOCTORID)));

            stringBuffer.append(cursor.getString(cursor.getColumnIndex(DatabaseHelper.SPECIALITY)));
        }

        cursor.close();
        db.close();
    }




    /**
     * Opens aspira.db and creates or upgrades its schema; its constants are the only source of
     * table and column names for the outer class.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "aspira.db";
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that hold an older
         * file, and onUpgrade drops every table with its stored rows.
         */
        private static final int DATABASE_VERSION = 2;
        /**
         * Primary-key column of the health question feedback table; the other tables use COL_1
         * written as a literal in their CREATE statements.
         */
        public static final String ID = "id";
        public static final String EMP_NAME= "Emp_Name";
        private static final String POSITION_CODE = "Position_Code";
        public static final String EMPLOYEE_CODE = "Employee_Code";
        public static final String EMP_DESIGATION= "Emp_Designation";
        public static final String TOWN= "Town";
        public static final String DOCTOR_NAME = "Doctor_Name";
        public static final String SPECIALITY = "Speciality";
        public static final String PATIENTSEEN_DAY = "Patientseen_day";
        private static final String REG_DATE = "Reg_Date";
        public static final String DR_CODE = "dr_code";
        public static final String VISIT = "visit";

        // this is for Prescription sku name and quantities table fields
        private static final String AS_SKUNAME_ARRAY = "as_sku_array";
        private static final String AS_SKUQTY_ARRAY = "as_skuqty_array";

        private static final String TABLE_NAME_AS_DOCTORS_CLINCK_SBO = "as_doctors_clinck_sbo";
        private static final String TABLE_NAME_AS_HEALTH_QUESTION_FEEDBACK = "as_health_question_feedback";
        private static final String DOCTORID = "doctorID";
        private static final String FEEDBACK_ID = "feedback_id";
        private static final String MOBILENO = "mobileNo";
        private static final String AGE = "age";
        private static final String GENDER = "gender";
        private static final String TOTALNOOFYES = "totalNoofyes";
        private static final String TOTALNOOFNO = "totalNoofno";
        private static final String HEIGHT = "height";
        private static final String WEIGHT = "weight";
        private static final String FEV = "fev";
        private static final String FEV1 = "fev1";
        private static final String FEV1_FVE = "fev1_ve";
        private static final String IMPRESSION = "impression";
        private static final String SCORE = "score";
        private static final String FOUR = "four";
        private static final String THREE = "three";
        private static final String TWO = "two";
        private static final String ONE = "one";
        private static final String FIVE = "five";
        private static final String SIX = "six";
        private static final String ADDRESS = "Address";
        private static final String PNIF = "Pnif";
        private static final String TYPE = "type";
        private static final String VISITNO = "visitno";
        public static final String D_ID = "doctor_id";
        public static final String D_NAME = "doctor_name";
        public static final String D_TOWN = "doctor_town";
        public static final String D_SPECIALITY = "doctor_speciality";

        public static final String PTS_VALUES = "pts_values";
        public static final String SKU_NAME = "sku_name";

        // table for rcat activity
        private static final String TABLE_RCATA_ACTIVITY = "rcata_activity";
        /**
         * Shares the name activity_id only within rcata_activity, so it does not clash with the
         * as_ and c_ activity columns of other tables.
         */
        private static final String RC_ACTIVITY_ID= "activity_id";
        private static final String RC_MR_ID = "mrId";
        /**
         * Holds the same name string as D_ID, but in a different table, so the two never meet in
         * one query.
         */
        private static final String RC_DOCTOR_ID = "doctor_id";
        private static final String RC_MOBILE_NO = "mobile_no";
        private static final String RC_GENDER = "gender";
        private static final String RC_AGE = "age";
        private static final String RC_PNIF = "pnif";
        private static final String RC_SCORE ="score";
        private static final String RC_IMPRESSION = "impression";
        private static final String RC_VISIT_No = "visit_no";
        private static final String RC_Q_ONE = "q_one";
        private static final String RC_Q_TWO ="q_two";
        private static final String RC_Q_THREE ="q_three";
        private static final String RC_Q_FOUR ="q_four";
        private static final String RC_Q_FIVE ="q_five";
        private static final String RC_Q_SIX ="q_six";
        private static final String RC_ADRESS ="address";
        private static final String RC_REQUEST ="request";
        private static final String RC_URL ="url";

        // table for astama activity
        private static final String TABLE_ASTAMAFRAG_DATA = "astamafrag_data";
        /**
         * Same name string as AS_POB_ACTIVITYID; the two live in different tables, so each column
         * is unique within its own table.
         */
        public static final String AS_ACTIVITY_ID= "as_activity_id";
        private static final String AS_MR_ID = "as_mrId";
        private static final String AS_DOCTOR_ID = "as_doctor_id";
        private static final String AS_MOBILE_NO = "as_mobile_no";
        private static final String AS_GENDER = "as_gender";
        private static final String AS_WEIGHT = "as_weight";
        private static final String AS_HEIGHT = "as_height";
        private static final String AS_AGE = "as_age";
        private static final String AS_TOTAL_YES ="as_totalyes";
        private static final String AS_TOTAL_NO = "as_totalno";
        private static final String AS_IMPRESSION = "as_impression";
        private static final String AS_VISIT_NO = "as_visit_no";
        private static final String AS_Q_ONE = "as_q_one";
        private static final String AS_Q_TWO ="as_q_two";
        private static final String AS_Q_THREE ="as_q_three";
        /**
         * The stored column name is as__four; queries use this constant, so it matches wherever it
         * is used.
         */
        private static final String AS_Q_FOUR ="as__four";
        private static final String AS_FEV ="as_fev";
        private static final String AS_FEV1 ="as_fev1";
        private static final String AS_FEV1_FEV ="as_fev1_fev";
        private static final String AS_ADRESS ="as_address";
        private static final String AS_REQUEST ="as_request";
        private static final String AS_URL ="as_url";

        // table for COPD activity
        private static final String TABLE_COPDFRAG_DATA = "copdfrag_data";
        public static final String COPD_ACTIVITY_ID= "c_activity_id";
        private static final String COPD_MR_ID = "c_mrId";
        private static final String COPD_DOCTOR_ID = "c_doctor_id";
        private static final String COPD_MOBILE_NO = "c_mobile_no";
        private static final String COPD_GENDER = "c_gender";
        private static final String COPD_WEIGHT = "c_weight";
        private static final String COPD_HEIGHT = "c_height";
        private static final String COPD_AGE = "c_age";
        private static final String COPD_TOTAL_YES ="c_totalyes";
        private static final String COPD_TOTAL_NO = "c_totalno";
        private static final String COPD_IMPRESSION = "c_impression";
        private static final String COPD_VISIT_NO = "c_visit_no";
        private static final String COPD_Q_ONE = "c_q_one";
        private static final String COPD_Q_TWO ="c_q_two";
        private static final String COPD_Q_THREE ="c_q_three";
        private static final String COPD_Q_FOUR ="c_q_four";
        private static final String COPD_Q_FIVE ="c_q_five";
        private static final String COPD_FEV ="c_fev";
        private static final String COPD_FEV1 ="c_fev1";
        private static final String COPD_FEV1_FEV ="c_fev1_fev";
        private static final String COPD_ADRESS ="c_address";
        private static final String COPD_REQUEST ="c_request";
        private static final String COPD_URL ="c_url";

        // table for POB clinic data
        private static final String AS_POB_ClINIC_TABLE = "pob_clinic_table";
        private static final String AS_POSITION_CODE = "as_position_code";
        private static final String AS_DR_ID = "as_dr_id";
        private static final String AS_POB_VALUE = "as_pob_value";
        private static final String AS_POB_REQUEST = "as_pob_request";
        private static final String AS_POB_TYPE = "as_pob_type";
        private static final String AS_SKUNAME = "as_pob_skuname";
        private static final String AS_SKUQTY = "as_pob_skuqty";
        /**
         * Same name string as AS_ACTIVITY_ID, but stored in pob_clinic_table.
         */
        public static final String AS_POB_ACTIVITYID= "as_activity_id";
        private static final String AS_POB_URL ="as_pob_url";

        // this is for POB clinic sku name and quantities table fields
        private static final String AS_POB_ClINIC_TABLE_CHILD = "pob_clinic_table_child";
        /**
         * Child column that holds the parent pob_clinic_table COL_1; the delete, count and child
         * getters in the outer class filter on it.
         */
        private static final String AS_POB_PRIMARY = "as_pob_array";

        //prescription value table fields declaration
        private static final String RX_VALUE_TABLE = "rx_value_table";
        public static final String RX_ACTIVITY_ID= "rx_activity_id";
        private static final String RX_POSITION_CODE = "rx_position_code";
        private static final String RX_DR_ID = "rx_dr_id";
        private static final String RX_VALUE = "rx_value";
        private static final String RX_DATE = "rx_date";
        private static final String RX_TYPE = "rx_pob_type";
        private static final String RX_REQUEST = "rx_request";
        private static final String RX_SKUNAME = "rx_skuName";
        private static final String RX_SKUQTY = "rx_skuQty";
        private static final String RX_URL ="rx_url";

        /**
         * Child table of rx_value_table; each row holds one SKU name and quantity plus the parent
         * key in rx_primary.
         */
        private static final String RX_VALUE_TABLE_CHILD = "rx_value_table_child";
        /**
         * Child column that holds the parent rx_value_table COL_1 as TEXT.
         */
        private static final String RX_PRIMARY = "rx_primary";
        private static final String RX_SKUNAME_ARRAY = "rx_sku_array";
        private static final String RX_SKUQTY_ARRAY = "rx_skuqty_array";

        // this is doctors field table
        private static final String DOCTORS_TABLE = "doctors_list";

        /**
         * Table of SKU names and PTS values that getAllskuData and getAllptsData read.
         */
        private static final String SKUPTS_TABLE = "skusAndpts_list";

        // creating the doctors table
        private static final String CREATE_TABLE_DOCTORS = "Create table if not exists "+DOCTORS_TABLE
                +"(COL_1 INTEGER PRIMARY KEY AUTOINCREMENT, "+D_ID+" TEXT,"+
                D_NAME+" TEXT"+", "+ D_SPECIALITY+
                " TEXT,"+D_TOWN+" TEXT)";

        // creating the health question feedback table that getAllData reads
        private static final String CREATE_HEALTH_QUESTION_FEEDBACK_TABLE = "Create table if not exists "+TABLE_NAME_AS_HEALTH_QUESTION_FEEDBACK
                +"("+ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+EMP_NAME+" TEXT,"+EMP_DESIGATION+" TEXT,"+
                DOCTOR_NAME+" TEXT,"+DOCTORID+" TEXT,"+SPECIALITY+" TEXT)";

        // creating the sku pts table
        private static final String CREATE_TABLE_SKUS_PTS = "Create table if not exists "+SKUPTS_TABLE
                +"(COL_1 INTEGER PRIMARY KEY AUTOINCREMENT, "+SKU_NAME+" TEXT,"+
                PTS_VALUES+" TEXT)";

        // creating the rcat activity table
        private static final String CREATE_RCAT_ACTIVITY_TABLE = "Create table if not exists "+TABLE_RCATA_ACTIVITY
                +"(COL_1 INTEGER PRIMARY KEY AUTOINCREMENT, "+RC_MR_ID+" TEXT,"+
                RC_DOCTOR_ID+" TEXT,"+RC_MOBILE_NO+" TEXT,"+RC_GENDER+" TEXT, "+RC_AGE+" TEXT, "+
                RC_PNIF+" TEXT, "+RC_SCORE+" TEXT, "+RC_IMPRESSION+" TEXT, "+RC_VISIT_No+" TEXT, "+
                RC_Q_ONE+" TEXT, "+RC_Q_TWO+" TEXT,"+RC_Q_THREE+" TEXT,"+RC_Q_FOUR+" TEXT, "+
                RC_Q_FIVE+" TEXT, "+RC_Q_SIX+" TEXT, "+RC_ADRESS+" TEXT, "+RC_REQUEST+" TEXT,"+RC_URL+" TEXT,"+RC_ACTIVITY_ID+" TEXT)";

        // creating the astama frag activity table
        private static final String CREATE_ASTAMAFRAG_TABLE = "Create table if not exists "+TABLE_ASTAMAFRAG_DATA
                +"(COL_1 INTEGER PRIMARY KEY AUTOINCREMENT, "+AS_MR_ID+" TEXT,"+
                AS_DOCTOR_ID+" TEXT, "+AS_MOBILE_NO+" TEXT, "+AS_GENDER+" TEXT, "+AS_WEIGHT+" TEXT, "+
                AS_HEIGHT+" TEXT, "+AS_AGE+" TEXT, "+AS_TOTAL_YES+" TEXT, "+AS_TOTAL_NO+" TEXT, "+
                AS_IMPRESSION+" TEXT, "+AS_VISIT_NO+" TEXT,"+AS_Q_ONE+" TEXT,"+AS_Q_TWO+" TEXT, "+
                AS_Q_THREE+" TEXT, "+AS_Q_FOUR+" TEXT, "+AS_FEV+" TEXT,"+AS_FEV1+" TEXT,"+AS_FEV1_FEV+" TEXT,"+AS_ADRESS+" TEXT,"+AS_REQUEST+" TEXT,"+AS_URL+" TEXT,"+AS_ACTIVITY_ID+" TEXT)";

        // creating the COPD frag activity table
        private static final String CREATE_COPDFRAG_TABLE = "Create table if not exists "+TABLE_COPDFRAG_DATA
                +"(COL_1 INTEGER PRIMARY KEY AUTOINCREMENT, "+COPD_MR_ID+" TEXT,"+
                COPD_DOCTOR_ID+" TEXT,"+COPD_MOBILE_NO+" TEXT,"+COPD_GENDER+" TEXT, "+COPD_WEIGHT+" TEXT, "+
                COPD_HEIGHT+" TEXT, "+COPD_AGE+" TEXT, "+COPD_TOTAL_YES+" TEXT, "+COPD_TOTAL_NO+" TEXT, "+
                COPD_IMPRESSION+" TEXT, "+COPD_VISIT_NO+" TEXT,"+COPD_Q_ONE+" TEXT,"+COPD_Q_TWO+" TEXT, "+
                COPD_Q_THREE+" TEXT, "+COPD_Q_FOUR+" TEXT, "+COPD_Q_FIVE+" TEXT, "+COPD_FEV+" TEXT,"+COPD_FEV1+" TEXT,"+
                COPD_FEV1_FEV+" TEXT,"+COPD_ADRESS+" TEXT,"+COPD_REQUEST+" TEXT,"+COPD_URL+" TEXT,"+COPD_ACTIVITY_ID+" TEXT)";

        // creating the rx value activity table
        private static final String CREATE_RX_VALUE_TABLE = "Create table if not exists "+RX_VALUE_TABLE
                +"(COL_1 INTEGER PRIMARY KEY AUTOINCREMENT, "+RX_POSITION_CODE+" TEXT,"+
                RX_DR_ID+" TEXT,"+RX_DATE+" TEXT,"+RX_VALUE+" TEXT, "+RX_TYPE+" TEXT, "+
                RX_REQUEST+" TEXT, "+RX_SKUNAME+" TEXT, "+RX_SKUQTY+" TEXT, "+RX_ACTIVITY_ID+" TEXT,"+RX_URL+" TEXT)";

        //parent table for POB clinic data
        private static final String CREATE_PRESCRIPTION_TABLE = "Create table if not exists "+AS_POB_ClINIC_TABLE
                +"(COL_1 INTEGER PRIMARY KEY AUTOINCREMENT, "+AS_POSITION_CODE+" TEXT,"+
                AS_DR_ID+" TEXT,"+AS_POB_VALUE+" TEXT,"+AS_POB_REQUEST+" TEXT, "+AS_POB_TYPE+" TEXT, "+
                AS_SKUNAME+" TEXT, "+AS_SKUQTY+" TEXT, "+AS_POB_ACTIVITYID+" TEXT,"+AS_POB_URL+" TEXT)";


        // creating POB clinic sku data child table
        private static final String CREATE_POB_CLINIC_TABLE_CHILD = "Create table if not exists "+AS_POB_ClINIC_TABLE_CHILD
                +"(COL_2 INTEGER PRIMARY KEY AUTOINCREMENT,"+
                AS_POB_PRIMARY+" TEXT,"+AS_SKUNAME_ARRAY+" TEXT,"+
                AS_SKUQTY_ARRAY+" TEXT)";

        // creating rx value sku data child table
        private static final String CREATE_RX_VALUE_TABLE_CHILD = "Create table if not exists "+RX_VALUE_TABLE_CHILD
                +"(COL_2 INTEGER PRIMARY KEY AUTOINCREMENT,"+
                RX_PRIMARY+" TEXT,"+RX_SKUNAME_ARRAY+" TEXT,"+
                RX_SKUQTY_ARRAY+" TEXT)";

        /**
         * The null factory argument makes SQLiteDatabase use its default cursor factory.
         */
        public DatabaseHelper(Context context){

            super(context,DATABASE_NAME , null,DATABASE_VERSION);
        }

        /**
         * Runs once, when aspira.db does not yet exist; "if not exists" in each statement also
         * lets onUpgrade call this after dropping the tables.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            // Ten tables are created; none has a foreign key, so the order of these statements
            // does not matter.
            db.execSQL(CREATE_TABLE_DOCTORS);
            db.execSQL(CREATE_TABLE_SKUS_PTS);
            db.execSQL(CREATE_RCAT_ACTIVITY_TABLE);
            db.execSQL(CREATE_COPDFRAG_TABLE);
            db.execSQL(CREATE_ASTAMAFRAG_TABLE);
            db.execSQL(CREATE_PRESCRIPTION_TABLE);
            db.execSQL(CREATE_POB_CLINIC_TABLE_CHILD);
            db.execSQL(CREATE_RX_VALUE_TABLE);
            db.execSQL(CREATE_RX_VALUE_TABLE_CHILD);
            db.execSQL(CREATE_HEALTH_QUESTION_FEEDBACK_TABLE);
        }

        /**
         * Any version change, whatever the old version, drops all ten tables, so unsent visit rows
         * and stored lists are lost and must be fetched or entered again.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            db.execSQL("drop table if exists "+DOCTORS_TABLE);
            db.execSQL("drop table if exists "+SKUPTS_TABLE);
            db.execSQL("drop table if exists "+TABLE_RCATA_ACTIVITY);
            db.execSQL("drop table if exists "+TABLE_COPDFRAG_DATA);
            db.execSQL("drop table if exists "+TABLE_ASTAMAFRAG_DATA);
            db.execSQL("drop table if exists "+AS_POB_ClINIC_TABLE);
            db.execSQL("drop table if exists "+AS_POB_ClINIC_TABLE_CHILD);
            db.execSQL("drop table if exists "+RX_VALUE_TABLE);
            db.execSQL("drop table if exists "+RX_VALUE_TABLE_CHILD);
            db.execSQL("drop table if exists "+TABLE_NAME_AS_HEALTH_QUESTION_FEEDBACK);
            // Recreating through onCreate keeps the new schema identical to that of a fresh
            // install.
            onCreate(db);
        }

    }

}
