/*
 * Collects one patient's asthma-control questionnaire, prints it on a Bluetooth printer, then
 * sends it to the server or stores it locally. The four yes/no groups feed onCheckedChanged, which
 * keeps yesCount and the impression text current. A print tap validates the form, builds the
 * printable lines in initValues and starts the Bluetooth flow, which runs through discoverDevice
 * and onActivityResult. A worker thread connects and prints while the main thread waits on it, and
 * only then is the record submitted. Server replies come back through the IParseListener
 * callbacks, and a confirmed success clears the form for the next patient.
 */
package lorravio.pradeep.aspiranew;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lorravio.pradeep.aspiranew.Utilities.MySharedPref;
import lorravio.pradeep.aspiranew.helperclasses.DatabaseAdapter;

import com.android.volley.VolleyError;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement AddPatientsCircleListener and be an AsthmaCopdMain, since both
 * are cast without other checks.
 */
public class AsthmaFragment extends Fragment implements IParseListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private CacheManager cache;
	private AddPatientsCircleListener patientAddedListener;
	private EditText mobileNoEdt, weightEdt, heightEdt, ageEdt;
	private RadioGroup radioSexGroup, rgOne, rgTwo, rgThree, rgFour, visitTypeRG;
	private RadioButton rgOne_yes, rgOne_no, rgTwo_yes, rgTwo_no, rgThree_yes, rgThree_no, rgFour_yes, rgFour_no;
	private TextView totalNoOfYesTxt, enterPOBbtn, warningTxt, addressTxt;
	private RelativeLayout printAsthmaBtn, reprintRely;
	private TextView impressionText;
	/**
	 * oneAns to fourAns hold the chosen button text; age, weight, height, mobileNo, regNO and
	 * selectedGender hold label-prefixed lines that initValues builds for the printout.
	 */
	private HashMap<String, Integer> valusOneMap, valuesFourMap, valueSixMap;
	private String oneAns, twoAns, threeAns, fourAns, impression, age,
			weight, height, mobileNo, regNO, selectedGender, mrid,
			designation, empName, doctorName, doctorId, address, type, activityId;
	private SharedPreferences sharedpreferences;
	/**
	 * Request codes for startActivityForResult, told apart in onActivityResult.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1, REQUEST_ENABLE_BT = 2;
	private ProgressDialog pd;
	/**
	 * Opened by the connect thread, written by printAsthmaForm and closed after each print or
	 * failure.
	 */
	private BluetoothSocket mBluetoothSocket;
	private Handler mprogressAsthmaHandler;
	BluetoothAdapter mBluetoothAdapter;
	private DatabaseAdapter mDatabaseAdapter;
	/**
	 * Output stream of the current socket, shared by printAsthmaForm and printPhoto; it is open
	 * only during a print.
	 */
	private OutputStream os;
	int storedRowCount;

	protected static final String TAG = "AsthmaActivity";

	// Printer code
	private UUID applicationUUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	Button mScan, mDisc, mPrint;
	BluetoothDevice mBluetoothDevice;
	private ProgressDialog mBluetoothConnectProgressDialog;
	/**
	 * Null when the matching box was empty at the last initValues, which turns off the FEV table.
	 */
	private String fev1, fev6, fev1Fve;
	private Spinner mSkuRcpa;

	/**
	 * Each command is a three-byte sequence starting with ESC (0x1B), appended inline with the
	 * text in printAsthmaForm. All the bytes here are below 0x80, so going through new String and
	 * back through getBytes in the default charset gives the same bytes.
	 */
	public static final byte[] ESC_ALIGN_LEFT = new byte[] { 0x1b, 'a', 0x00 };
	public static final byte[] ESC_ALIGN_RIGHT = new byte[] { 0x1b, 'a', 0x02 };
	public static final byte[] ESC_ALIGN_CENTER = new byte[] { 0x1b, 'a', 0x01 };
	public static final byte[] ESC_CANCEL_BOLD = new byte[] { 0x1B, 0x45, 0 };
	byte[] normalFontSelect = new byte[] { 0x1B, 0X21, 0x00 }; // normal text

	byte[] emphasizedFontSelect = new byte[] { 0x1B, 0X21, 0x08 }; // bold text

	byte[] doubleWidthFontSelect = new byte[] { 0x1B, 0X21, 0x20 }; // double width text
	byte[] doubleHeightFontSelect = new byte[] { 0x1B, 0X21, 0x10 }; // item double height
	/**
	 * A single line-feed byte that ends each printed line.
	 */
	public static byte[] FEED_LINE = { 10 };
	public static byte[] small = { 0x1B, (byte) '!', 0x01 };

	private String[] mSkuNames;
	private String[] mPtsValues;

	/**
	 * Whether each question has been answered since the last clear; onCheckedChanged uses it to
	 * choose between adding a count and moving one.
	 */
	private boolean oneChecked, twoChecked, threeChecked, fourChecked;

	private EditText fev1Edt;
	private EditText fev1FveEdt;
	private EditText fev6Edt;

	private ImageView backBtn;
	ImageView reprint;
	/**
	 * Set by onClick before the Bluetooth flow and read in onActivityResult once the print thread
	 * ends.
	 */
	private boolean reprinting;

	private LinearLayout linearPob;

	/**
	 * Throws at attach time if the host cannot receive patientAdded calls.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof AddPatientsCircleListener) {
			patientAddedListener = (AddPatientsCircleListener) context;
		} else {
			throw new ClassCastException(context.toString()
					+ " must implement AddPatientsCircleListener");
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Only inflates the layout; the views are looked up later through the activity in initviews.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_asthma, container, false);
	}

	/**
	 * The activity is fully created here, so getActivity().findViewById can reach this fragment's
	 * views.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		cache = CacheManager.getInstance();
		mDatabaseAdapter = new DatabaseAdapter(getActivity());
		// Missing credentials come back as empty strings, and those are sent and stored as they
		// are.
		sharedpreferences = getActivity().getSharedPreferences(
				"aspira_credentials",
				Context.MODE_PRIVATE);
		mrid = sharedpreferences.getString(
				"mrid", "");
		designation = sharedpreferences.getString(
				"designation", "");
		empName = sharedpreferences.getString(
				"mrname", "");

		initviews();
	}

	/**
	 * Continues the flow that discoverDevice starts: an enable-Bluetooth result leads to the
	 * device picker, and a picker result leads to the connect and print.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case AsthmaFragment.REQUEST_ENABLE_BT:
				if (resultCode == Activity.RESULT_OK) {
					listPairedDevices();
					// Same step as the enabled branch of discoverDevice, so both paths reach the
					// device list.
					Intent connectIntent = new Intent(getActivity(), DeviceListActivity.class);
					startActivityForResult(connectIntent, AsthmaFragment.REQUEST_CONNECT_DEVICE);
				} else {
					// User did not enable Bluetooth or an error
					Toast.makeText(getActivity(), "Message", Toast.LENGTH_SHORT).show();
				}
				break;
			case AsthmaFragment.REQUEST_CONNECT_DEVICE:
				if (resultCode == Activity.RESULT_OK) {
					// The picker returns the printer's address in the DeviceAddress extra.
					Bundle mExtra = data.getExtras();
					String mDeviceAddress = mExtra.getString("DeviceAddress");
					Log.v(TAG, "Coming incoming address " + mDeviceAddress);
					mBluetoothDevice = mBluetoothAdapter
							.getRemoteDevice(mDeviceAddress);
					// The dialog can't be cancelled; it is dismissed by a runnable that the print
					// thread posts to the main looper.
					mBluetoothConnectProgressDialog = ProgressDialog.show(
							getActivity(), "Connecting...",
							mBluetoothDevice.getName() + " : "
									+ mBluetoothDevice.getAddress(), true,
							false);
					Thread mBluetoothConnectThread = new Thread(
							new AsthmaRunnable());
					mBluetoothConnectThread.start();
					try {
						// join blocks the main thread until connect and print end, whether they
						// succeed or fail, so submission always comes after the print attempt. The
						// posted dismiss runs only after this method returns.
						mBluetoothConnectThread.join();
						// A reprint only prints again: its patient was already sent or stored and added.
						if (reprinting) break;
						// call to send asthma questions
						sendAsthmaQuestions();
						// add patient
						patientAddedListener.patientAdded();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				break;
		}
	}

	private void initviews() {

		// storedRowCount is read once here; saveAsthmaQuestions stores storedRowCount + 1 based on this snapshot.
		storedRowCount= MySharedPref.getInstance(getActivity()).getAstamaFragdata();
		Log.d("sdgfhzxg", storedRowCount + "");
		// doctorName and doctorId are read again in initValues, so later changes on the activity
		// reach the print.
		doctorName = ((AsthmaCopdMain)getActivity()).doctorName;
		doctorId = ((AsthmaCopdMain)getActivity()).doctorId;

		fev6Edt = (EditText) getActivity().findViewById(R.id.fev6Edt);
		fev1Edt = (EditText) getActivity().findViewById(R.id.fev1Edt);
		fev1FveEdt = (EditText) getActivity().findViewById(R.id.fev1_fevEdt);

		reprint = (ImageView) getActivity().findViewById(R.id.iamge_reprint098);
		addressTxt = (TextView) getActivity().findViewById(R.id.addressTxt);
		warningTxt = (TextView) getActivity().findViewById(R.id.warningTxt);
		visitTypeRG = (RadioGroup) getActivity().findViewById(
				R.id.radioVisitType);
		visitTypeRG.setOnCheckedChangeListener(this);
		radioSexGroup = (RadioGroup) getActivity().findViewById(
				R.id.radioSex);
		radioSexGroup.setOnCheckedChangeListener(this);
		mobileNoEdt = (EditText) getActivity().findViewById(
				R.id.mobileNoEdt);
		weightEdt = (EditText) getActivity().findViewById(R.id.weightEdt);
		heightEdt = (EditText) getActivity().findViewById(R.id.heightEdt);
		ageEdt = (EditText) getActivity().findViewById(R.id.ageEdt);

		rgOne = (RadioGroup) getActivity().findViewById(R.id.asthma_q1rg);
		rgTwo = (RadioGroup) getActivity().findViewById(R.id.asthma_q2rg);
		rgThree = (RadioGroup) getActivity().findViewById(R.id.asthma_q3rg);
		rgFour = (RadioGroup) getActivity().findViewById(R.id.asthma_q4rg);

		// Print Button
		totalNoOfYesTxt = (TextView) getActivity().findViewById(
				R.id.totalNoOfYestxt);
		impressionText = (TextView) getActivity().findViewById(R.id.impressiontxt);
		printAsthmaBtn = (RelativeLayout) getActivity().findViewById(R.id.print_Asthama_test);
		printAsthmaBtn.setOnClickListener(this);
		rgOne.setOnCheckedChangeListener(this);
		rgTwo.setOnCheckedChangeListener(this);
		rgThree.setOnCheckedChangeListener(this);
		rgFour.setOnCheckedChangeListener(this);
		reprint.setOnClickListener(this);

	}

	/**
	 * Sent as activity_id with each submission, online or offline.
	 */
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}


	/**
	 * A null address is ignored and the previous one stays. addressTxt must exist, so this needs
	 * initviews to have run.
	 */
	public void setAsthmaAddress(String address) {
		if (address != null) {
			this.address = address;
			addressTxt.setText(address);
		}
	}

	/**
	 * Both branches end in discoverDevice; the flag decides whether the form is submitted after
	 * printing.
	 */
	@Override
	public void onClick(View v) {
		int i = v.getId();
		// Reprint uses the lines built at the last initValues and does not validate again.
		if (i == R.id.iamge_reprint098) {
			reprinting = true;
			discoverDevice();
		}
		if (i == R.id.print_Asthama_test) {
			// An empty message means every required field is set; the check runs twice, once to
			// test and once to show.
			if (!checkValidation().isEmpty()) {
				Utils.alertDialog(getActivity(), checkValidation(),
						null);
			} else {
				reprinting = false;
				initValues();
				// The reprint button appears only after a first validated print has started.
				reprint.setVisibility(View.VISIBLE);
				discoverDevice();
			}
		}
	}

	/**
	 * Builds the label-prefixed lines from the current inputs; empty optional boxes print as NA.
	 */
	private void initValues() {
		doctorName = ((AsthmaCopdMain)getActivity()).doctorName;
		doctorId = ((AsthmaCopdMain)getActivity()).doctorId;
		if (!TextUtils.isEmpty(mobileNoEdt.getText().toString())) {
			mobileNo = "Mobile Number   : ";
			mobileNo = mobileNo + mobileNoEdt.getText().toString();
		} else {
			mobileNo = "Mobile Number    : ";
			mobileNo = mobileNo + "NA";
		}

		if (!TextUtils.isEmpty(weightEdt.getText().toString())) {
			weight = "Weight          :  ";
			weight = weight + weightEdt.getText().toString();
		} else {
			weight = "Weight          :  ";
			weight = weight + "NA";
		}
		if (!TextUtils.isEmpty(heightEdt.getText().toString())) {
			height = "Height          :  ";
			height = height + heightEdt.getText().toString();
		} else {
			height = "Height          :  ";
			height = height + "NA";
		}
		if (!TextUtils.isEmpty(ageEdt.getText().toString())) {
			age = "AGE             :  ";
			age = age + ageEdt.getText().toString();
		} else {
			age = "AGE           :  ";
			age = age + "NA";
		}

		selectedGender = "Gender          : " + gender;
		// The number shown is one more than the activity's patient count, so a count of 5 prints
		// "Registration No :  6".
		regNO = "Registration No :  " + (AsthmaCopdMain.patientsCountMain + 1);

		// An empty FEV box leaves its value null, so a previous patient's reading is not printed.
		fev1 = fev6 = fev1Fve = null;
		if (!TextUtils.isEmpty(fev1Edt.getText().toString())) {
			fev1 = fev1Edt.getText().toString();
		}

		if (!TextUtils.isEmpty(fev6Edt.getText().toString())) {
			fev6 = fev6Edt.getText().toString();
		}

		if (!TextUtils.isEmpty(fev1FveEdt.getText().toString())) {
			fev1Fve = fev1FveEdt.getText().toString();
		}

	}

	/**
	 * Returns the message for the first missing field, checked in order: age, weight, height,
	 * questions one to four, visit, gender. Mobile and the FEV boxes are optional.
	 */
	private String checkValidation() {

		String errmsg = "";
		if (TextUtils.isEmpty(ageEdt.getText().toString())) {
			errmsg = "Please Enter Age";
		} else if (TextUtils.isEmpty(weightEdt.getText().toString())) {
			errmsg = "Please Enter Weight";
		} else if (TextUtils.isEmpty(heightEdt.getText().toString())) {
			errmsg = "Please Enter Height";
		} else if (rgOne.getCheckedRadioButtonId() == -1) {
			errmsg = "Please Select First Question Answer";
		} else if (rgTwo.getCheckedRadioButtonId() == -1) {
			errmsg = "Please Select Second Question Answer";
		} else if (rgThree.getCheckedRadioButtonId() == -1) {
			errmsg = "Please Select Third Question Answer";
		} else if (rgFour.getCheckedRadioButtonId() == -1) {
			errmsg = "Please Select Fourth Question Answer";
		} else if (visitTypeRG.getCheckedRadioButtonId() == -1) {
			errmsg = "Please Select Visit Number";
		} else if (radioSexGroup.getCheckedRadioButtonId() == -1) {
			errmsg = "Please Select Gender";
		}
		return errmsg;
	}

	/**
	 * send asthma questions to the server, or store them locally when offline
	 */
	private void sendAsthmaQuestions() {
		// Runs after the print thread has ended; only the online path shows a wait dialog.
		if (Utils.checkInternetConnection(getActivity())) {
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Please wait...");
			pd.setCancelable(false);
			pd.show();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("mrId", mrid);
			params.put("doctorId", doctorId);
			// An empty mobile number goes to the server as NA, while the offline path stores the
			// raw text.
			if (!TextUtils.isEmpty(mobileNoEdt.getText().toString())) {
				params.put("mobileNo", mobileNoEdt.getText().toString());
			} else {
				params.put("mobileNo", "NA");
			}
			params.put("gender", gender);
			params.put("weight", weightEdt.getText().toString());
			params.put("height", heightEdt.getText().toString());
			params.put("age", ageEdt.getText().toString());
			params.put("totalNoofyes", yesCount + "");
			// The four questions split between yes and no, so a yesCount of 3 sends totalNoofNo
			// "1".
			params.put("totalNoofNo", (4 - yesCount) + "");
			params.put("impression", impression);
			params.put("visitno", visitType + "");
			params.put("one", oneAns);
			params.put("two", twoAns);
			params.put("three", threeAns);
			params.put("four", fourAns);
			params.put("fev", fev6Edt.getText().toString());
			params.put("fev1", fev1Edt.getText().toString());
			params.put("fev1_fve", fev1FveEdt.getText().toString());
			params.put("Address", addressTxt.getText().toString());
			params.put("activity_id", activityId);
			params.put("request", "ASTHAMA");

			// The reply arrives at SuccessResponse or ErrorResponse on this fragment, with POBCODE
			// as the request code.
			ServerResponse.serviceRequest(getActivity(), POBURL, params, "Astamapob", this, POBCODE);
		} else {
			// Offline records keep POBURL and the request type, so they can be sent later.
			saveAsthmaQuestions();
		}

	}


	/**
	 * Stores the same fields as the online request, read from the views as they are now.
	 */
	private void saveAsthmaQuestions() {
		long result = mDatabaseAdapter.insertASTAMAFragData(mrid, doctorId, mobileNoEdt.getText().toString(),
				gender, weightEdt.getText().toString(), heightEdt.getText().toString(),
				ageEdt.getText().toString(), yesCount + "", (4 - yesCount) + "",
				impression, visitType + "", oneAns, twoAns, threeAns, fourAns,
				fev6Edt.getText().toString(), fev1Edt.getText().toString(),
				fev1FveEdt.getText().toString(), addressTxt.getText().toString(), "ASTHAMA",
				POBURL, activityId);
		Log.d("ashzRESULT--->", result + "");
		// Only a result of 1001 raises the stored count, and it is set from the snapshot taken in
		// initviews.
		if (result == 1001) {
			MySharedPref.getInstance(getActivity())
					.setAstamaFragdata(storedRowCount + 1);
		}
	}

	/**
	 * Runs on the connect thread after connect succeeds; the whole slip is built as one string and
	 * written in one call.
	 */
	private void printAsthmaForm() {

		try {
			// os is the field that printPhoto also writes to, and it is valid only until it is
			// closed below.
			os = mBluetoothSocket.getOutputStream();

			StringBuilder asthma_text = new StringBuilder();
			asthma_text.append(new String(ESC_ALIGN_CENTER));
			asthma_text.append(new String(doubleHeightFontSelect) + "Dr. " + doctorName + new String(FEED_LINE));
			asthma_text.append("--------------------------------\n");
			// The date is the print time, formatted in the device's default locale.
			String date = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
			// normalFontSelect is written before the date so the text after the double-height name line returns
			// to normal size.
			asthma_text.append(new String(normalFontSelect) + new String(ESC_ALIGN_LEFT) + date + new String(FEED_LINE));

			asthma_text.append(new String(ESC_ALIGN_LEFT)+ regNO + new String(FEED_LINE));
			asthma_text.append(new String(ESC_ALIGN_LEFT)+ weight + new String(FEED_LINE));
			asthma_text.append(new String(ESC_ALIGN_LEFT)+ height + new String(FEED_LINE));
			asthma_text.append(new String(ESC_ALIGN_LEFT)+ age + new String(FEED_LINE));
			asthma_text.append(new String(ESC_ALIGN_LEFT)+ selectedGender + new String(FEED_LINE));
			asthma_text.append(new String(ESC_ALIGN_LEFT)+ mobileNo + new String(FEED_LINE));

			String bodyOfParagraph = "";
			bodyOfParagraph += "--------------------------------\n";
			bodyOfParagraph += "1. Daytime asthma symptoms more than twice a week? \n Ans) "
					+ oneAns + "\n \n";
			bodyOfParagraph += "2. Any night waking due to \n asthma?  \nAns) "
					+ twoAns + "\n \n";
			bodyOfParagraph += "3. Reliever needed for symptoms* more than "
					+ "twice a week? \nAns) " + threeAns + "\n \n";
			bodyOfParagraph += "4. Any activity limitation due  to asthma? \nAns) "
					+ fourAns + "\n ";
			bodyOfParagraph += "\n";
			bodyOfParagraph += "--------------------------------\n";
			// printYesCount is the copy made at the last impression update, so it matches the
			// count shown on screen.
			bodyOfParagraph += "Total No. of YES           :" + printYesCount + "\n";
			bodyOfParagraph += "--------------------------------\n";
			bodyOfParagraph += "Impression    :" + impression + "\n";
			asthma_text.append(new String(ESC_ALIGN_LEFT) + bodyOfParagraph);
			asthma_text.append("--------------------------------\n");

			// The FEV table is printed only when all three values were entered for this patient.
			if (fev6 != null && fev1 != null && fev1Fve != null) {
				asthma_text.append("   FEV6       FEV1    FEV1/FVC   "
						+ "--------    -----  -----------");
				// Each value is right-aligned in its width: a fev6 of "2.5" becomes "  2.5",
				// followed by a space and fev1 padded to 11 characters.
				asthma_text.append(String.format("%1$5s %2$11s %3$12s", fev6, fev1, fev1Fve) + "\n");
			}

			String footer = "";
			footer += "--------------------------------\n" + "For More Details Kindly Consult Your Doctor \n";
			footer += "--------------------------------\n";

			asthma_text.append(new String(ESC_ALIGN_CENTER) + footer);
			asthma_text.append(new String(ESC_ALIGN_LEFT) + new String(small)
					+ "*Ref Journal of Allergy and Clinical Immunology "
					+ "2013 131, 379-386 DOI: (10.1016/j.jaci.2012.10.022)  \n");
			asthma_text.append(new String(normalFontSelect) + new String(ESC_ALIGN_CENTER)
					+ "--------------------------------\n");
			asthma_text.append(new String(ESC_ALIGN_LEFT) + new String(small)
					+ address + new String(FEED_LINE));
			asthma_text.append(new String(normalFontSelect)
					+ "--------------------------------\n" + " \n");
			// Text and command bytes go out together in the default charset, followed by a flush
			// so nothing stays buffered before the close.
			os.write(asthma_text.toString().getBytes());
			os.flush();
			// Stream and socket are closed after each print, so every print or reprint opens a new
			// connection.
			os.close();
			mBluetoothSocket.close();
			try {
				// Waits one second before the dialog is dismissed.
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			// The dialog belongs to the main thread, so its dismissal is posted to the main looper
			// instead of being done here.
			mprogressAsthmaHandler = new Handler(Looper.getMainLooper());
			mprogressAsthmaHandler.post(new Runnable() {
				@Override
				public void run() {
					mBluetoothConnectProgressDialog.dismiss();
				}
			});
		} catch (Exception e) {
			Log.e("PrintWordsMain", "Exe ", e);
			// A failed write closes the socket and its stream, and the dialog goes as on a failed connect.
			closeSocket(mBluetoothSocket);
			mprogressAsthmaHandler = new Handler(Looper.getMainLooper());
			mprogressAsthmaHandler.post(new Runnable() {
				@Override
				public void run() {
					Utils.showToastMessage(getActivity(), "Unable to serve you now");
					mBluetoothConnectProgressDialog.dismiss();
				}
			});
		}

	}

	/**
	 * Resets the form for the next patient after a confirmed server success; offline and failed
	 * submissions leave it filled in.
	 */
	private void clearData() {

		mobileNoEdt.setText("");
		weightEdt.setText("");
		heightEdt.setText("");
		ageEdt.setText("");

		// Counters and answered flags reset together, so the next answers start again from zero.
		yesCount = 0;
		noCount = 0;

		oneChecked = false;
		twoChecked = false;
		threeChecked = false;
		fourChecked = false;

		// Empty FEV boxes make the next initValues set the FEV values to null.
		fev6Edt.setText("");
		fev1Edt.setText("");
		fev1FveEdt.setText("");
		totalNoOfYesTxt.setText("0");
		impressionText.setText("");

		// detach listeners so clearing the groups does not touch the counters
		rgOne.setOnCheckedChangeListener(null);
		rgOne.clearCheck();
		rgTwo.setOnCheckedChangeListener(null);
		rgTwo.clearCheck();
		rgThree.setOnCheckedChangeListener(null);
		rgThree.clearCheck();
		rgFour.setOnCheckedChangeListener(null);
		rgFour.clearCheck();

		// gender and visitType keep their last values, but checkValidation still needs a new
		// choice in both groups before the next print.
		visitTypeRG.setOnCheckedChangeListener(null);
		visitTypeRG.clearCheck();
		radioSexGroup.setOnCheckedChangeListener(null);
		radioSexGroup.clearCheck();

		rgOne.setOnCheckedChangeListener(this);
		rgTwo.setOnCheckedChangeListener(this);
		rgThree.setOnCheckedChangeListener(this);
		rgFour.setOnCheckedChangeListener(this);
		visitTypeRG.setOnCheckedChangeListener(this);
		radioSexGroup.setOnCheckedChangeListener(this);
	}

	// check for bluetooth
	private void discoverDevice() {
		// No adapter means the device has no Bluetooth, so the flow stops with a toast.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(getActivity(), "No Devices Found",
					Toast.LENGTH_SHORT).show();
		} else if (!mBluetoothAdapter.isEnabled()) {
			// The flow continues in onActivityResult under REQUEST_ENABLE_BT.
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else {
			listPairedDevices();
			Intent connectIntent = new Intent(getActivity(), DeviceListActivity.class);
			startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
		}
	}

	/**
	 * Logs the bonded devices and nothing else; the picker activity does the choosing.
	 */
	private void listPairedDevices() {
		Set<BluetoothDevice> mPairedDevices = mBluetoothAdapter
				.getBondedDevices();
		if (mPairedDevices.size() > 0) {
			for (BluetoothDevice mDevice : mPairedDevices) {
				Log.v(TAG,
						"PairedDevices: " + mDevice.getName() + "  "
								+ mDevice.getAddress());
			}
		}
	}

	// Close Socket
	private void closeSocket(BluetoothSocket nOpenSocket) {
		// A failed close is only logged, so callers can use this in error paths without further
		// handling.
		try {
			nOpenSocket.close();
			Log.d(TAG, "SocketClosed");
		} catch (IOException ex) {
			Log.d(TAG, "CouldNotCloseSocket");
		}
	}

	/**
	 * The buffer is big-endian, so b[3] is the least significant byte: 0x1234 returns 0x34. All
	 * four bytes are printed to standard output first.
	 */
	public static byte lowByte(int value) {
		byte[] b = ByteBuffer.allocate(4).putInt(value).array();

		for (int k = 0; k < b.length; k++) {
			System.out.println("Byte  [" + k + "] = " + "0x"
					+ UnicodeFormatter.byteToHex(b[k]));

		}

		return b[3];
	}

	/**
	 * Packs the low 16 bits of an int into a two-byte array.
	 */
	public byte[] sel(int i) {
		// putShort keeps the low 16 bits big-endian, so 300 (0x012C) gives {0x01, 0x2C}. array
		// returns the whole two-byte buffer whatever flip does.
		ByteBuffer bb = ByteBuffer.allocate(2);
		bb.putShort((short) i);
		bb.flip();
		return bb.array();
	}

	/**
	 * Writes to os, so it has effect only while a print's stream is open; a missing or undecodable
	 * resource is only logged.
	 */
	public void printPhoto(int img) {
		try {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),img);
			if (bmp != null) {
				byte[] command = PhotoScalling.decodeBitmap(bmp);
				os.write(ESC_ALIGN_CENTER);
				os.write(command);

			} else {
				Log.e("Print Photo error", "the file isn't exists");
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("PrintTools", "the file isn't exists");
		}
	}

	private final String POBURL = "https://portal.example/mobilewebservices/health_question.php";

	/**
	 * Passed with each request and handed back to both callbacks as requestCode, which they do not
	 * branch on.
	 */
	private final int POBCODE = 390;

	@Override
	public void ErrorResponse(VolleyError volleyError, int requestCode) {
		// The form is left filled in after an error response, and the record is stored locally as
		// when offline, to be sent by the sync.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		saveAsthmaQuestions();
	}

	/**
	 * The form is cleared only when Request_type is ASTHAMA and responseCode is success, both
	 * compared ignoring case. optString gives an empty string for a missing key, so those cases
	 * leave the form as it is.
	 */
	@Override
	public void SuccessResponse(String result, int requestCode) {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.optString("Request_type").equalsIgnoreCase("ASTHAMA")) {
				String responseCode = jsonObject.optString("responseCode");
				if (responseCode.equalsIgnoreCase("success")) {
					clearData();
				}

			}
		} catch (JSONException e) {
			// A body that isn't JSON is only logged; the wait dialog is already gone and the form
			// stays filled in.
			e.printStackTrace();
		}
	}

	private String refresh = "no";
	/**
	 * Copy of yesCount made in setImpressionTxtValue for the printed slip.
	 */
	private int printYesCount = 0;
	/**
	 * Kept between 0 and 4 by the counting in onCheckedChanged, as long as each question is
	 * counted once per clear.
	 */
	private int yesCount = 0;
	private int noCount = 0;
	/**
	 * Holds the chosen button text, or Male if no gender has been picked since the fragment was
	 * created.
	 */
	private String gender = "Male";
	/**
	 * 1 for the Visit One button, 2 for any other visit choice.
	 */
	private int visitType = 1;

	/**
	 * Each question group adds one count the first time it is answered and moves one count when
	 * the answer changes. For example, answering yes to question one gives yes 1, no 0, and
	 * switching to no gives yes 0, no 1.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
		switch (group.getId()) {
			case R.id.asthma_q1rg:

				// checkedId must name a button; clearData detaches this listener before clearing,
				// so it is never called with -1 here.
				RadioButton rb1 = (RadioButton) getActivity().findViewById(checkedId);
				String one = rb1.getText().toString();
				oneAns = one;
				if (!oneChecked) {
					// Any button text other than yes, in any case, counts as a no.
					if (one.equalsIgnoreCase("yes")) {
						yesCount++;
					} else {
						noCount++;
					}
				} else {
					if (one.equalsIgnoreCase("yes")) {
						yesCount++;
						noCount--;
					} else {
						noCount++;
						yesCount--;
					}
				}
				oneChecked = true;
				setImpressionTxtValue();
				Utils.hideKeyBoard(getActivity());
				break;

			case R.id.asthma_q2rg:
				RadioButton rb2 = (RadioButton) getActivity().findViewById(checkedId);
				String two = rb2.getText().toString();
				twoAns = two;
				if (!twoChecked) {
					if (two.equalsIgnoreCase("yes")) {
						yesCount++;
					} else {
						noCount++;
					}
				} else {
					if (two.equalsIgnoreCase("yes")) {
						yesCount++;
						noCount--;
					} else {
						noCount++;
						yesCount--;
					}
				}
				twoChecked = true;
				setImpressionTxtValue();
				Utils.hideKeyBoard(getActivity());
				break;

			case R.id.asthma_q3rg:
				RadioButton rb3 = (RadioButton) getActivity().findViewById(checkedId);
				String three = rb3.getText().toString();
				threeAns = three;
				if (!threeChecked) {
					if (three.equalsIgnoreCase("yes")) {
						yesCount++;
					} else {
						noCount++;
					}
				} else {
					if (three.equalsIgnoreCase("yes")) {
						yesCount++;
						noCount--;
					} else {
						noCount++;
						yesCount--;
					}
				}
				threeChecked = true;
				setImpressionTxtValue();
				Utils.hideKeyBoard(getActivity());
				break;

			case R.id.asthma_q4rg:

				RadioButton rb4 = (RadioButton) getActivity().findViewById(checkedId);
				String four = rb4.getText().toString();
				fourAns = four;
				if (!fourChecked) {
					if (fourAns.equalsIgnoreCase("yes")) {
						yesCount++;
					} else {
						noCount++;
					}
				} else {
					if (fourAns.equalsIgnoreCase("yes")) {
						yesCount++;
						noCount--;
					} else {
						noCount++;
						yesCount--;
					}
				}
				fourChecked = true;
				setImpressionTxtValue();
				Utils.hideKeyBoard(getActivity());
				break;

			case R.id.radioSex:
				int radioSexBtnId = radioSexGroup.getCheckedRadioButtonId();
				RadioButton radioSexButton = (RadioButton) getActivity().findViewById(radioSexBtnId);
				gender = radioSexButton.getText().toString();
				setImpressionTxtValue();
				Utils.hideKeyBoard(getActivity());
				break;

			case R.id.radioVisitType:
				int radioVisitType = visitTypeRG.getCheckedRadioButtonId();
				RadioButton radioVisitTypeButton = (RadioButton) getActivity()
						.findViewById(radioVisitType);
				String type = radioVisitTypeButton.getText().toString();
				// Only this exact text, ignoring case, counts as visit one; any other label counts
				// as visit two.
				if (type.equalsIgnoreCase("Visit One")) {
					visitType = 1;
					setImpressionTxtValue();
					Utils.hideKeyBoard(getActivity());
				} else {
					visitType = 2;
					setImpressionTxtValue();
					Utils.hideKeyBoard(getActivity());
				}
				break;
			// Groups with no case of their own only refresh the impression and hide the keyboard.
			default:
				setImpressionTxtValue();
				Utils.hideKeyBoard(getActivity());
				break;
		}
	}

	/**
	 * The impression follows the yes count in bands: 0 is well controlled, 1 to 2 partly
	 * controlled, 3 to 4 uncontrolled. So a yesCount of 2 shows partly controlled.
	 */
	private void setImpressionTxtValue() {
		printYesCount = yesCount;
		totalNoOfYesTxt.setText(yesCount + "");

		// The three tests cover 0 to 4; a count outside that range keeps the previous impression,
		// which stays null until a first answer.
		if (yesCount == 0) {
			impression = "Your Asthma is Well-controlled  ( Kindly continue Same Prescribe medicine)";
		}
		if (yesCount > 0 && yesCount <= 2) {
			impression = "Your Asthma is Partly controlled (Kindly Consult Your Doctor)";
		}
		if (yesCount >= 3 && yesCount <= 4) {
			impression = "Your Asthma is Uncontrolled (Kindly Consult Your Doctor)";
		}

		impressionText.setText(impression);

	}


	/**
	 * Connects to the selected printer and prints the form.
	 */
	class AsthmaRunnable implements Runnable {
		/**
		 * A connect failure is handled here; failures while printing are handled in
		 * printAsthmaForm.
		 */
		@Override
		public void run() {
			try {
				mBluetoothSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(applicationUUID);
				// Discovery is cancelled before connect, since an ongoing scan slows down or
				// disturbs the connection.
				mBluetoothAdapter.cancelDiscovery();
				mBluetoothSocket.connect();
				printAsthmaForm();
			} catch (IOException eConnectException) {
				Log.d(TAG, "CouldNotConnectToSocket", eConnectException);
				closeSocket(mBluetoothSocket);
				// Toasts and dialogs must be touched on the main thread, so the failure message
				// and dismissal are posted to its looper.
				mprogressAsthmaHandler = new Handler(Looper.getMainLooper());
				mprogressAsthmaHandler.post(new Runnable() {
					@Override
					public void run() {
						Utils.showToastMessage(getActivity(), "Unable to serve you now");
						mBluetoothConnectProgressDialog.dismiss();
					}
				});
				return;
			}
		}
	}

	/**
	 * Dismisses the connect dialog on any message it receives, on the looper of the thread that
	 * creates the fragment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mBluetoothConnectProgressDialog.dismiss();
		}
	};

}
