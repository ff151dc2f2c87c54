/*
 * Runs a five-question COPD screening form. Radio answers are tallied into a yes count that sets
 * the impression, and three or more yes answers also require FEV values. Pressing print validates
 * the form and fixes the labelled report lines, asks for Bluetooth to be enabled if needed, then
 * opens a device picker. The picked device starts a worker thread that connects over RFCOMM and
 * writes the slip with printer escape commands. The main thread waits for that thread, then posts
 * the record to the web service or stores it locally when offline, and tells the host a patient
 * was added; the reprint icon repeats only the printing step.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class COPDFragment extends Fragment implements IParseListener, View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	protected static final String TAG = "COPDActivity";
	Button mScan, mDisc, mPrint;
	BluetoothAdapter mBluetoothAdapter;
	/**
	 * This is the standard Serial Port Profile UUID, which makes createRfcommSocketToServiceRecord
	 * open a serial RFCOMM channel to the printer.
	 */
	private UUID applicationUUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private ProgressDialog mBluetoothConnectProgressDialog;
	private BluetoothSocket mBluetoothSocket;
	BluetoothDevice mBluetoothDevice;
	/**
	 * Each of these five flags records whether its question has had an answer yet, so that
	 * onCheckedChanged knows whether to add a new count or move one count between yes and no.
	 */
	private boolean oneChecked;
	private boolean twoChecked;
	private boolean threeChecked;
	private boolean fourChecked;
	private boolean fiveChecked;
	private CacheManager cache;
	private DatabaseAdapter mDatabaseAdapter;
	private SharedPreferences sharedpreferences;
	private String mrid, designation, empName;
	/**
	 * These two request codes route the results in onActivityResult: one for the device picker,
	 * one for the system prompt to enable Bluetooth.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	private Spinner mSkuRcpa;
	private TextView titleText, copdAddressTxt;
	private String[] mSkuNames;
	private String[] mPtsValues;
	private ImageView backBtn;
	private OutputStream os;
	private Handler mprogressCOPDHandler;
	private RadioGroup visitTypeRG,radioSexGroup,rgOne,rgTwo,rgThree,rgFour,rgFive;
	private RadioButton yes40,No40;
	private RelativeLayout printCopdBtn;
	/**
	 * This is the local-record counter read once in initviews; saveCOPDDetails writes this value
	 * plus one back to shared preferences.
	 */
	int storedRowCount;
	private String oneAns,twoAns,threeAns,fourAns,fiveAns;
	private ProgressDialog pd;
	private EditText mobileNoEdt,heightEdt,weightEdt,ageEdt, fev6Edt,fev1Edt,fev1FveEdt;
	private AddPatientsCircleListener patientAddedListener;
	private final String POBURL = "https://health-portal.example/portal/mobilewebservices/health_question.php";
	/**
	 * This request code is passed with each server request to the response callbacks, which here
	 * ignore it.
	 */
	private final int POBCODE = 490;
	private TextView totalNoOfYesTxt, impressionText;
	private String mobileNo,weight,height,age,selectedGender,regNO, doctorName, doctorId;
	ImageView reprint;
	/**
	 * When this is true, onActivityResult prints the slip again without sending, storing or
	 * reporting the patient.
	 */
	private boolean reprinting;
	private String activityId, fev6,fev1,fev1Fve;
	private String refresh = "no";
	/**
	 * These are running tallies kept by onCheckedChanged; only yesCount drives the impression,
	 * validation and the stored "no" total, which is computed as 5 minus yesCount.
	 */
	int yesCount = 0, noCount = 0;
	/**
	 * This is a copy of yesCount taken on each answer change; printCOPDForm reads this copy, so a
	 * reprint uses the count from the last change.
	 */
	private int  printYesCount =0 ;
	/**
	 * Gender defaults to "Male" until the gender group reports a choice.
	 */
	private String impression,gender = "Male";
	/**
	 * Visit type defaults to 1 and becomes 2 for any visit button whose label is not "Visit One".
	 */
	private int totalScore, visitType = 1;
	private TextView copdViewClinicBtn;
	private String type;
	private HashMap<String, Integer> valueSixMap;
	private HashMap<String, Integer> valuesFourMap;
	private HashMap<String, Integer> valusOneMap;
	public static final byte[] ESC_ALIGN_LEFT = new byte[] { 0x1b, 'a', 0x00 };
	public static final byte[] ESC_ALIGN_RIGHT = new byte[] { 0x1b, 'a', 0x02 };
	public static final byte[] ESC_ALIGN_CENTER = new byte[] { 0x1b, 'a', 0x01 };
	public static final byte[] ESC_CANCEL_BOLD = new byte[] { 0x1B, 0x45, 0 };
	private LinearLayout copdPOBLinear;
	public static byte[] FEED_LINE = { 10 };
	public static byte[] small ={ 0x1B, 0x21, 0x01};
	byte[] normalFontSelect = { 0x1B, 0x21, 0x00 };
	byte[] emphasizedFontSelect = { 0x1B, 0x21, 0x08 };
	byte[] doubleWidthFontSelect = { 0x1B, 0x21, 0x20 };
	byte[] doubleHeightFontSelect = { 0x1B, 0x21, 0x10 };

	/**
	 * This handler dismisses the connect dialog and shows a toast for any message it receives, so
	 * the dialog must already be showing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mBluetoothConnectProgressDialog.dismiss();
			Toast.makeText(getActivity(), "DeviceConnected", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (!(context instanceof AddPatientsCircleListener))
			throw new ClassCastException(context.toString()
					+ " must implement AddPatientsCircleListener");
		patientAddedListener = (AddPatientsCircleListener) context;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_copd,container,false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		cache = CacheManager.getInstance();
		mDatabaseAdapter = new DatabaseAdapter(getActivity());
		sharedpreferences = getActivity().getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
		mrid = sharedpreferences.getString("mrid", "");
		designation = sharedpreferences.getString("designation", "");
		empName = sharedpreferences.getString("mrname", "");
		initviews();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

			case REQUEST_CONNECT_DEVICE:

				// / When DeviceListActivity returns with a device to connect
				if (resultCode == Activity.RESULT_OK) {
					// / Get the device MAC address
					String incomingAddress = data.getExtras().getString(
							"DeviceAddress");
					Log.v(TAG, "Coming incoming address " + incomingAddress);
					mBluetoothDevice = mBluetoothAdapter
							.getRemoteDevice(incomingAddress);
					// The dialog is not cancelable. COPDRunnable or printCOPDForm dismiss it later
					// by posting to the main looper.
					mBluetoothConnectProgressDialog = ProgressDialog.show(
							getActivity(), "Connecting...", mBluetoothDevice
									.getName() + " : " + mBluetoothDevice.getAddress(), true,
							false);
					Thread connectThread = new Thread(new COPDRunnable());
					connectThread.start();
					try {
						// join blocks the main thread until the connection and printing end. The
						// dialog dismissals posted by the worker thread therefore run only after
						// this method returns.
						connectThread.join();
						// A reprint only prints again: its patient was already sent or stored and added.
						if (reprinting) break;
						// The record is sent whether or not printing succeeded, because the worker
						// thread handles its own failures and always ends.
						if(isNetworkAvailable()) {
							sendCOPDDetails();
						}else {
							saveCOPDDetails();
						}
						patientAddedListener.patientAdded();



					} catch (InterruptedException e) {
						e.printStackTrace();
					}



				}

				break;
			case REQUEST_ENABLE_BT:
				// / When the request to enable Bluetooth returns
				if (resultCode == Activity.RESULT_OK) {
					// / Bluetooth is now enabled, so set up a session

					// Launch the DeviceListActivity to see devices and do scan
					listPairedDevices();
					// The device picker is expected to return the chosen address in the
					// "DeviceAddress" extra read above.
					Intent serverIntent = new Intent(getActivity(),
							DeviceListActivity.class);
					startActivityForResult(serverIntent,
							REQUEST_CONNECT_DEVICE);

				} else {
					Toast.makeText(getActivity(),
							"Message",
							Toast.LENGTH_SHORT).show();

				}
		}
	}
	private void initviews() {
		// Here the host activity is cast to AsthmaCopdMain, which throws ClassCastException under
		// any other host; the doctor fields are read again in initValues before each print.
		storedRowCount = MySharedPref.getInstance(getActivity()).getCopdFragdata();
		doctorName  = ((AsthmaCopdMain)getActivity()).doctorName;
		doctorId  = ((AsthmaCopdMain)getActivity()).doctorId;
		copdAddressTxt = getActivity().findViewById(R.id.copdAddressTxt);
		 fev6Edt = getActivity().findViewById(R.id.cope_fev6Edt);
		 fev1Edt = getActivity().findViewById(R.id.copd_fev1Edt);
		 fev1FveEdt = getActivity().findViewById(R.id.copd_fev1_fevEdt);
		  reprint = getActivity().findViewById(R.id.iamge_reprint123);
		visitTypeRG = getActivity().findViewById(R.id.copd_radioVisitType);
		visitTypeRG.setOnCheckedChangeListener(this);
		radioSexGroup = getActivity().findViewById(R.id.copd_radioSex);
		radioSexGroup.setOnCheckedChangeListener(this);
		mobileNoEdt = getActivity().findViewById(R.id.copd_mobileNoEdt);
		weightEdt = getActivity().findViewById(R.id.copd_weightEdt);
		heightEdt = getActivity().findViewById(R.id.copd_heightEdt);
		ageEdt = getActivity().findViewById(R.id.copd_ageEdt);
		yes40 = getActivity().findViewById(R.id.copd_q4_yes_rb);
		No40 = getActivity().findViewById(R.id.copd_q4_no_rb);
		rgOne = getActivity().findViewById(R.id.copd_q1rg);
		rgTwo = getActivity().findViewById(R.id.copd_q2rg);
		rgThree = getActivity().findViewById(R.id.copdd_q3rg);
		rgFour = getActivity().findViewById(R.id.copd_q4rg);
		rgFive = getActivity().findViewById(R.id.copd_q5rg);
		totalNoOfYesTxt = getActivity().findViewById(R.id.copd_totalNoOfYestxt);
		impressionText = getActivity().findViewById(R.id.impressioncopdtxt);
		printCopdBtn = getActivity().findViewById(R.id.print_copd);
		printCopdBtn.setOnClickListener(this);
		rgOne.setOnCheckedChangeListener(this);
		rgTwo.setOnCheckedChangeListener(this);
		rgThree.setOnCheckedChangeListener(this);
		rgFour.setOnCheckedChangeListener(this);
		rgFive.setOnCheckedChangeListener(this);
		reprint.setOnClickListener(this);

		// Typing an age answers question four automatically. For example, "45" checks yes40 and
		// "39" checks No40, and each fires onCheckedChanged on rgFour so the tallies follow. Empty
		// text changes nothing, and non-numeric text is only logged.
		ageEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && s.length() > 0) {
					try {
						int age = Integer.parseInt(s.toString());
						if (age >= 40) {
							yes40.setChecked(true);
						} else {
							No40.setChecked(true);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

				}
			}
		});
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public void onClick(View v) {
		// Print needs every check in checkValidation to pass. Reprint skips validation and
		// initValues and prints again with the lines last built.
		switch (v.getId()) {
			case R.id.print_copd:
				// When a check fails, checkValidation runs a second time to get the message for
				// the alert; the call can also move focus to an FEV field.
				if(!checkValidation().isEmpty()) {
					Utils.alertDialog(getActivity(),checkValidation(),null);
				}else {
					reprinting = false;
					initValues();
					reprint.setVisibility(View.VISIBLE);
					discoverDevice();
				}
				break;
			case R.id.iamge_reprint123:
				reprinting = true;
				discoverDevice();
				break;
		}
	}


	private void saveCOPDDetails() {
		// The stored "no" total is 5 minus yesCount, which matches the real count only because
		// validation requires all five answers. The record is tagged "COPD" and stores the service
		// URL with it.
		long rowid = mDatabaseAdapter.insertCOPDFRAGData(mrid,doctorId,
				mobileNoEdt.getText().toString(),gender,
				weightEdt.getText().toString(),heightEdt.getText().toString(),
				ageEdt.getText().toString(),yesCount+"",((5 - yesCount)+""),
				impression,visitType+"",oneAns,twoAns,threeAns,fourAns,fiveAns,
				fev6Edt.getText().toString(),fev1Edt.getText().toString(),fev1FveEdt.getText().toString(),
				copdAddressTxt.getText().toString(),
				"COPD",POBURL,activityId);
		// The counter in shared preferences is raised only for this return value of the insert.
		if(rowid == 1001) {
			MySharedPref.getInstance(getActivity()).setCopdFragdata(storedRowCount + 1);
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// The device counts as online only if it has an active network that reports itself
		// connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}


	/**
	 * The printed lines are fixed at print time and kept in fields, which is what lets a reprint
	 * reproduce them. Empty fields print as "NA".
	 */
	private void initValues() {
		doctorName = ((AsthmaCopdMain)getActivity()).doctorName;
		doctorId = ((AsthmaCopdMain)getActivity()).doctorId;
		if(!TextUtils.isEmpty(fev1Edt.getText().toString())) {
			fev1 = fev1Edt.getText().toString();
		}
		if(!TextUtils.isEmpty(fev6Edt.getText().toString())) {
			fev6 = fev6Edt.getText().toString();
		}
		if(!TextUtils.isEmpty(fev1Edt.getText().toString())) {
			fev1Fve = fev1FveEdt.getText().toString();
		}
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

		// The registration number is one more than the host's static patient count. For example, a
		// count of 7 prints "Registration No :  8".
		regNO = "Registration No :  "
				+ (AsthmaCopdMain.patientsCountMain + 1);


	}

	/**
	 * Builds the COPD report and sends it to the connected Bluetooth printer
	 */
	private void printCOPDForm() {
		try {
			// The slip is built as one string that grows at each step and is written with a single
			// call, using the platform default charset for getBytes.
			os = mBluetoothSocket.getOutputStream();
			String doctor = new String(doubleHeightFontSelect) + new String(ESC_ALIGN_CENTER) +"Dr. "+ doctorName + new String(FEED_LINE);
			doctor +="--------------------------------\n";

			String date = "";
			date += new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",
					Locale.getDefault()).format(new Date());
			date = doctor + new String(normalFontSelect) + new String(ESC_ALIGN_LEFT) + date + new String(FEED_LINE);
			date += regNO + new String(FEED_LINE);

			String throughWeight = date + weight + new String(FEED_LINE);
			String throughHeight = throughWeight + new String(ESC_ALIGN_LEFT)+height + new String(FEED_LINE);
			String throughAge = throughHeight + new String(ESC_ALIGN_LEFT)+age + new String(FEED_LINE);
			String throughGender = throughAge + new String(ESC_ALIGN_LEFT)+selectedGender + new String(FEED_LINE);
			String throughMobile = throughGender + new String(ESC_ALIGN_LEFT)+mobileNo  + new String(FEED_LINE);



			String space_Line = "";
			space_Line += "--------------------------------\n";
			String valueone = "1. Do you cough several times \n most days? \n Ans) " +oneAns + "\n \n";
			String valueTwo = "2. Do you bring up mucus most \n days? \nAns) "+twoAns + "\n \n";
			String valueThree = "3. Do you get breathlessness \n more easily than others of your age? \nAns) "+threeAns + "\n \n";
			String valueFour = "4. Are you older than 40 years? \nAns) "+fourAns + "\n \n";
			String valueFive = "5. Are you a current smoker or\n an ex-smoker? \nAns) "+fiveAns + "\n";

			String valueTwoAlgo = space_Line + valueone + valueTwo+valueThree+valueFour+valueFive +"\n";
			String space_Line1 = valueTwoAlgo;
			space_Line1 += "--------------------------------\n";
			String totalNoofyes =  space_Line1 +"Total No. of YES           :" + printYesCount + "\n";

			String throughImpression = totalNoofyes +  "--------------------------------\n" +
					"Impression :" + impression + "\n";
			String throughAnswers = throughMobile + new String(ESC_ALIGN_LEFT) + throughImpression +
					"--------------------------------\n";

			// The FEV table is printed when three or more answers are yes, as the impression and
			// the FEV check in checkValidation have it.
			if(printYesCount >= 3) {
				String fev6Str = throughAnswers +
						"   FEV6       FEV1    FEV1/FVC   " +
						"--------    -----  -----------" ;

				// Each value is right-aligned in a fixed-width column (5, 11 and 12 characters).
				// For example, fev6 "2.5" becomes "  2.5", so the values sit under the headers.
				String fev = String.format("%1$5s %2$11s %3$12s", fev6, fev1, fev1Fve) + "\n";
				throughAnswers=fev6Str+fev;
				throughAnswers += new String(ESC_ALIGN_LEFT) +
						"--------------------------------\n";

			}


			String doctorResponse = throughAnswers + new String(ESC_ALIGN_CENTER) +
					"For More Details Kindly Consult Your  Doctor \n";
			String doctorNoteOne = doctorResponse + new String(ESC_ALIGN_LEFT)+  "--------------------------------\n";

			String doctorNoteTwo = doctorNoteOne + new String(ESC_ALIGN_CENTER)+ new String(small) +
					" *Adapted from gold guidelines 2018  \n";
			String copdclinic = doctorNoteTwo + new String(normalFontSelect) +  new String(ESC_ALIGN_LEFT)+
					"--------------------------------\n";
			String throughAddress = copdclinic + new String(ESC_ALIGN_CENTER) + new String(small) +
					copdAddressTxt.getText().toString() +  "\n" ;
			String throughFontReset = throughAddress + new String(normalFontSelect) + new String(ESC_ALIGN_CENTER);
			String slip = throughFontReset+ "--------------------------------\n";



			byte[] dataOne = slip.getBytes();
			os.write(dataOne);
			os.flush();
			// The stream and socket are closed after every print, so each print or reprint needs a
			// fresh connection from COPDRunnable.
			os.close();
			mBluetoothSocket.close();

			try {
				// This pause runs on the worker thread, so it delays the dialog dismissal and the
				// end of the join in onActivityResult by one second.
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();

			}

			/** Dismiss the progress dialog on the main thread after printing **/
			mprogressCOPDHandler = new Handler(
					Looper.getMainLooper());
			mprogressCOPDHandler.post(new Runnable() {
				public void run() {

					mBluetoothConnectProgressDialog.dismiss();
				}
			});


		} catch (Exception e) {

			Log.e("PrintWordsMain", "Exe ", e);
			// A failed write closes the socket and its stream, and the dialog goes as on a failed connect.
			closeSocket(mBluetoothSocket);
			mprogressCOPDHandler = new Handler(Looper.getMainLooper());
			mprogressCOPDHandler.post(new Runnable() {
				public void run() {
					Utils.showToastMessage(getActivity(), "Unable to serve you now");
					mBluetoothConnectProgressDialog.dismiss();
				}
			});

		}
	}

	private void clearData() {
		// The form is reset for the next patient; the visit type, gender and address selections
		// are kept.
		mobileNoEdt.setText("");
		weightEdt.setText("");
		heightEdt.setText("");
		ageEdt.setText("");
		impressionText.setText("");
		yesCount = 0;
		noCount = 0;
		totalNoOfYesTxt.setText("0");
		oneChecked = false;
		twoChecked = false;
		threeChecked = false;
		fourChecked = false;
		fiveChecked = false;
		// Listeners come off before clearCheck because clearCheck reports a change with id -1.
		// onCheckedChanged would then look up a button for that id and change the tallies.
		rgOne.setOnCheckedChangeListener(null);
		rgTwo.setOnCheckedChangeListener(null);
		rgThree.setOnCheckedChangeListener(null);
		rgFour.setOnCheckedChangeListener(null);
		rgFive.setOnCheckedChangeListener(null);
		rgOne.clearCheck();
		rgTwo.clearCheck();
		rgThree.clearCheck();
		rgFour.clearCheck();
		rgFive.clearCheck();
		fev6Edt.setText("");
		fev1Edt.setText("");
		fev1FveEdt.setText("");
		rgOne.setOnCheckedChangeListener(this);
		rgTwo.setOnCheckedChangeListener(this);
		rgThree.setOnCheckedChangeListener(this);
		rgFour.setOnCheckedChangeListener(this);
		rgFive.setOnCheckedChangeListener(this);

	}

	/** Scan for Bluetooth device **/
	private void discoverDevice() {

		// With no adapter, only a toast is shown. A disabled adapter triggers the system enable
		// prompt, handled under REQUEST_ENABLE_BT. An enabled one goes straight to the device
		// picker.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (mBluetoothAdapter == null) {
			Toast.makeText(
					getActivity(),
					"Message1",
					Toast.LENGTH_SHORT).show();

		} else {
			if (!mBluetoothAdapter.isEnabled()) {
				// / Enable Bluetooth
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);

			} else {
				// / Open a Device List to select paired devices.
				listPairedDevices();
				Intent serverIntent = new Intent(getActivity(),
						DeviceListActivity.class);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			}
		}

	}

	private void listPairedDevices() {

		// Paired devices are only logged here; choosing a device happens in DeviceListActivity.
		Set<BluetoothDevice> mPairedDevices = mBluetoothAdapter
				.getBondedDevices();
		if (mPairedDevices.size() > 0) {
			for (BluetoothDevice mDevice : mPairedDevices) {
				Log.v(TAG, "PairedDevices: " + mDevice.getName() + "  "
						+ mDevice.getAddress());
			}
		}

	}

	/** Closes the given socket and logs the outcome **/
	private void closeSocket(BluetoothSocket nOsocket) {

		// Close failures are logged and swallowed, so callers carry on to dismiss their dialogs.
		try {
			nOsocket.close();
			Log.d(TAG, "SocketClosed");
		} catch (IOException ex) {
			Log.d(TAG, "CouldNotCloseSocket");

		}

	}

	/**
	 * ByteBuffer writes big-endian, so the last of the four bytes is the lowest eight bits; for
	 * example, 0x1234 returns 0x34. Each byte is also printed to standard output.
	 */
	public static byte lowByte(int value) {
		byte[] b = ByteBuffer.allocate(4).putInt(value).array();

		for (int k = 0; k < b.length; k++) {
			System.out.println("Selva  [" + k + "] = " + "0x"
					+ UnicodeFormatter.byteToHex(b[k]));
		}

		return b[3];
	}

	public byte[] sel(int value) {
		ByteBuffer buffer = ByteBuffer.allocate(2);
		buffer.putInt(value);
		((Buffer) buffer).flip();
		return buffer.array();
	}

	// 打印图片

	public void printPhoto(int img) {

		try {

			// The image is written to the stream opened by printCOPDForm, so this method only
			// produces output while that stream is open.
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					img);
			if (bmp != null) {
				byte[] command = PhotoScalling.decodeBitmap(bmp);
				// Center alignment is sent first, so the raster bytes from PhotoScalling print
				// centered.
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

	/**** Connects to the selected printer and prints the report ****/
	class COPDRunnable implements Runnable {

		public void run() {
			try {

				// All socket work runs on this thread because connect blocks until the printer
				// answers or the attempt fails.
				mBluetoothSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(applicationUUID);
				// Discovery is cancelled before connecting, because an ongoing discovery slows
				// Bluetooth connections.
				mBluetoothAdapter.cancelDiscovery();
				mBluetoothSocket.connect();
				printCOPDForm();

			} catch (IOException eConnectException) {
				Log.d(TAG, "CouldNotConnectToSocket",
						eConnectException);
				closeSocket(mBluetoothSocket);
				// On a failed connect, the toast and dismissal are posted to the main looper; they
				// run only after onActivityResult's join returns, and the record is still sent or
				// stored.
				mprogressCOPDHandler = new Handler(
						Looper.getMainLooper());
				mprogressCOPDHandler.post(new Runnable() {
					public void run() {
						Utils.showToastMessage(getActivity(),
								"Unable to serve you now");
						mBluetoothConnectProgressDialog.dismiss();
					}
				});

			}

		}

	}


	@Override
	public void ErrorResponse(VolleyError response, int requestCode) {
		if (pd != null && pd.isShowing())
			pd.dismiss();
		// A record the server did not take is stored locally as when offline, to be sent by the sync.
		saveCOPDDetails();
	}

	@Override
	public void SuccessResponse(String response, int requestCode) {
		if (pd != null && pd.isShowing())
			pd.dismiss();
		try {
			JSONObject jsonResponse = new JSONObject(response);
			String requestType = jsonResponse.optString("Request_type");
			String responseCode = jsonResponse.optString("responseCode");
			if (requestType.equalsIgnoreCase("COPD")
					&& responseCode.equalsIgnoreCase("success")) {
				clearData();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
		switch (group.getId()) {
			case R.id.copd_q1rg:
					RadioButton rbOne= getActivity().findViewById(checkedId);
					oneAns = rbOne.getText().toString();
					if(!oneChecked) {
						if (oneAns.equalsIgnoreCase("yes")) {
							yesCount++;
						} else {
							noCount++;
						}
					}else {
						if (oneAns.equalsIgnoreCase("yes")) {
							yesCount++;
							noCount--;
						} else {
							noCount++;
							yesCount--;
						}
					}
					oneChecked = true;

				break;
			case R.id.copd_q2rg:
					RadioButton rbTwo= getActivity().findViewById(checkedId);
					twoAns = rbTwo.getText().toString();
					if(!twoChecked) {
						if (twoAns.equalsIgnoreCase("yes")) {
							yesCount++;
						} else {
							noCount++;
						}
					}else {
						if (twoAns.equalsIgnoreCase("yes")) {
							yesCount++;
							noCount--;
						} else {
							noCount++;
							yesCount--;
						}
					}
					twoChecked = true;
				break;

			case R.id.copd_q4rg:
				RadioButton rbFour= getActivity().findViewById(checkedId);
				fourAns = rbFour.getText().toString();
				if(!fourChecked) {
					if (fourAns.equalsIgnoreCase("yes")) {
						yesCount++;
					} else {
						noCount++;
					}
				}else {
					if (fourAns.equalsIgnoreCase("yes")) {
						yesCount++;
						noCount--;
					} else {
						noCount++;
						yesCount--;
					}
				}
				fourChecked = true;

				break;

			case R.id.copd_q5rg:
				RadioButton fiveRadio= getActivity().findViewById(checkedId);
				fiveAns = fiveRadio.getText().toString();
				if(!fiveChecked) {

					if (fiveAns.equalsIgnoreCase("yes")) {
						yesCount++;
					} else {
						noCount++;
					}
				}else {
					if (fiveAns.equalsIgnoreCase("yes")) {
						yesCount++;
						noCount--;
					} else {
						noCount++;
						yesCount--;
					}
				}

				fiveChecked =true;

				break;
			case R.id.copd_radioSex:

				int selectedIdSex = radioSexGroup.getCheckedRadioButtonId();
				// find the radiobutton by returned id
				RadioButton radioSexButton = (RadioButton) getActivity().findViewById(selectedIdSex);
				gender = radioSexButton.getText().toString();
				break;

				case R.id.copd_radioVisitType:

				int visitId = visitTypeRG.getCheckedRadioButtonId();
				// find the radiobutton by returned id
				RadioButton visitTypeButton = (RadioButton) getActivity().findViewById(visitId);
				// Only the label "Visit One" maps to 1; any other visit button maps to 2.
				if(visitTypeButton.getText().toString().equalsIgnoreCase("Visit One")) {
					this.visitType = 1;
				}else {
					this.visitType = 2;
				}

				break;


			case R.id.copdd_q3rg:

						RadioButton rbthree= getActivity().findViewById(checkedId);
						threeAns = rbthree.getText().toString();
						if(!threeChecked) {
							if (threeAns.equalsIgnoreCase("yes")) {
								yesCount++;
							} else {
								noCount++;
							}
						}else {
							if (threeAns.equalsIgnoreCase("yes")) {
								yesCount++;
								noCount--;
							} else {
								noCount++;
								yesCount--;
							}
						}
						threeChecked =true;

					break;
		}
		setImpressionTxtValue();
		Utils.hideKeyBoard(getActivity());
	}

	private void setImpressionTxtValue() {
		// Three or more yes answers give "Might Have COPD". For example, yes on Q1, Q2 and Q4
		// gives 3, while two yes answers give "You Are Healthy".
		printYesCount = yesCount;
		totalNoOfYesTxt.setText(yesCount+"");
		if (yesCount >= 3) {
			impression = "Might Have COPD";
		} else {
			impression = "You Are Healthy";
		}
		impressionText.setText(impression);
	}

	private String checkValidation() {
		// The checks run in order and the first missing field sets the message. An empty string
		// means the form is valid.
		String msg = "";
		if(TextUtils.isEmpty(ageEdt.getText().toString())) {
			msg = "Please Enter Age";
		}
		else if(TextUtils.isEmpty(heightEdt.getText().toString())) {
			msg = "Please Enter Height";
		}else if(TextUtils.isEmpty(weightEdt.getText().toString())) {
			msg = "Please Enter Weight";
		}else if(radioSexGroup.getCheckedRadioButtonId()==-1) {
			msg = "Please Select Gender";
		}else if(visitTypeRG.getCheckedRadioButtonId()==-1) {
			msg = "Please Select Visit No";
		}else if(rgOne.getCheckedRadioButtonId()==-1) {
			msg = "Please Enter First Question Answer";
		}else if(rgTwo.getCheckedRadioButtonId()==-1) {
			msg = "Please Enter Second Question Answer";
		}else if(rgThree.getCheckedRadioButtonId()==-1) {
			msg = "Please Enter Third Question Answer";
		}else if(rgFour.getCheckedRadioButtonId()==-1) {
			msg = "Please Enter Fourth Question Answer";
		}else if(rgFive.getCheckedRadioButtonId()==-1) {
			msg = "Please Enter Fifth Question Answer";
		}else if(yesCount >= 3) {
			if(TextUtils.isEmpty(fev6Edt.getText().toString())) {
				msg = "Please Enter FEV6 Value";
				fev6Edt.requestFocus();
			}
			if(TextUtils.isEmpty(fev1Edt.getText().toString())) {
				msg = "Please Enter FEV1 Value";
				fev1Edt.requestFocus();
			}
			if(TextUtils.isEmpty(fev1FveEdt.getText().toString())) {
				msg = "Please Enter FEV1/FVE Value";
				fev1FveEdt.requestFocus();
			}
		}
		return msg;
	}

	private void sendCOPDDetails() {
		// A request is made only when Utils reports a connection; otherwise nothing is sent and
		// nothing is stored by this method.
		if (Utils.checkInternetConnection(getActivity())) {
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Please wait...");
			pd.setCancelable(false);
			pd.show();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("mrId", mrid);
			params.put("doctorId", doctorId);
			if(!TextUtils.isEmpty(mobileNoEdt.getText().toString())) {
                params.put("mobileNo", mobileNoEdt.getText().toString());
            }else {
                // An empty mobile number is sent as "NA", matching the printed slip, but the local
                // store keeps the raw text.
                params.put("mobileNo", "NA");
            }
			params.put("gender", gender);
			params.put("weight", weightEdt.getText().toString());
			params.put("height", heightEdt.getText().toString());
			params.put("age", ageEdt.getText().toString());
			params.put("totalNoofyes", yesCount+"");
			params.put("totalNoofNo", ((5 - yesCount)+""));
			params.put("impression", impression);
			params.put("visitno",visitType+"");
			params.put("one", oneAns);
			params.put("two", twoAns);
			params.put("three", threeAns);
			params.put("four", fourAns);
			params.put("five", fiveAns);
			params.put("fev",fev6Edt.getText().toString());
			params.put("fev1",fev1Edt.getText().toString());
			params.put("fev1_fve",fev1FveEdt.getText().toString());
			params.put("Address",copdAddressTxt.getText().toString());
			params.put("activity_id",activityId);
			params.put("request","COPD");
			// This fragment is passed as the listener, so SuccessResponse and ErrorResponse handle
			// the reply and dismiss the progress dialog.
			ServerResponse.serviceRequest(getActivity(), POBURL, params,
					"COPDPOB", this, POBCODE);
		}
	}

	/**
	 * A null address leaves the current text as it is. copdAddressTxt is set in initviews, so this
	 * method needs onActivityCreated to have run.
	 */
	public void setCopdAddress(String addressLine) {
		if(addressLine != null) {
			copdAddressTxt.setText(addressLine);
		}
	}



}
