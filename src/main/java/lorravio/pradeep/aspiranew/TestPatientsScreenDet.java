/*
 * Loads a per-employee report (visits, plan balance, POB figures) from a web service with an HTTP
 * POST and shows it as a list under a header row. onCreateView reads the stored credentials, wires
 * the two date pickers and the view button, and starts the webservice task. The task posts either
 * the stored mrid/designation or the position code passed to newInstance, plus an optional date
 * range. onPostExecute parses the JSON into parallel arrays, keeps three of them in fields and
 * builds a CustomAdapter. Item clicks read those fields: SBO rows open an activity, and other rows
 * push a nested instance of this fragment for that employee.
 */
package lorravio.pradeep.aspiranew;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lorravio.pradeep.aspiranew.dialogs.DateDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestPatientsScreenDet extends Fragment implements View.OnClickListener {

	private ListView listview;
	private ProgressDialog pd;
	private SharedPreferences sharedpreferences;
	/**
	 * Logged-in user's credentials from shared preferences; sent only when positioncode is empty,
	 * which is the top-level list.
	 */
	private String mrid = "", designation = "";
	private ViewGroup headerView;
	/**
	 * Every request from webservice posts to this single endpoint, whatever the request type.
	 */
	private String domain = "https://reports.example/mobilewebservices/health_question.php";
	/**
	 * Parallel arrays indexed by data row, which is the list position minus one because of the
	 * header; they are replaced only after a "manger_super_report" response parses completely.
	 */
	private String position_code[], desig[], empnames[], count_[];
	/**
	 * Set to "yes" only by the refresh menu action; onPostExecute then shows a "Refreshed" toast
	 * after a successful load.
	 */
	private String refresh = "no";
	/**
	 * Empty unless the fragment was created through newInstance, in which case the clicked
	 * employee's code replaces mrid in the request.
	 */
	private String positioncode = "";
	private String _desg = "";
	private String name;
	private TextView txt_name;
	private LinearLayout fromdatelinear, todatelinear;
	private RelativeLayout viewll;
	private TextView fromDateText, toDateText;
	private TextView no_data;
	private String mValActivityName, val_activity;
	private int mYear, mMonth, mDay;
	private String mCount;
	/**
	 * Filled only when the view button passes validation; webservice sends the range only when
	 * both dates are non-empty.
	 */
	private String fromDate;
	private String toDate;
	private String hq;

	/**
	 * The bundle keys written here must match the ones read back in onCreate.
	 */
	public static TestPatientsScreenDet newInstance(String positionCode,
			String desg, String empName) {
		TestPatientsScreenDet f = new TestPatientsScreenDet();

		Bundle args = new Bundle();
		args.putString("positioncode", positionCode);
		args.putString("desg", desg);
		args.putString("empname", empName);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Required so that this fragment receives the refresh action in onOptionsItemSelected.
		setHasOptionsMenu(true);
		if (getArguments() != null) {
			positioncode = getArguments().getString("positioncode");
			_desg = getArguments().getString("desg");
			name = getArguments().getString("empname");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.test_fragment_patients_screen_det,
				root, false);
		sharedpreferences = getActivity().getSharedPreferences(
				"aspira_credentials", Context.MODE_PRIVATE);
		mrid = sharedpreferences.getString("mrid", "");
		designation = sharedpreferences.getString("designation", "");
		listview = (ListView) v.findViewById(R.id.mListViewDet);
		no_data = (TextView) v.findViewById(R.id.mNoData);
		fromdatelinear = (LinearLayout) v.findViewById(R.id.fromdatelinear);
		fromDateText = (TextView) v.findViewById(R.id.fromdate_txt);
		toDateText = (TextView) v.findViewById(R.id.todate_txt);
		todatelinear = (LinearLayout) v.findViewById(R.id.todatelinear);
		viewll = (RelativeLayout) v.findViewById(R.id.viewll);
		fromdatelinear.setOnClickListener(this);
		todatelinear.setOnClickListener(this);
		viewll.setOnClickListener(this);

		// Initial load with refresh "no", so no "Refreshed" toast appears for the first fetch.
		if (isNetworkAvailable()) {
			refresh = "no";
			new webservice().execute("manger_report");
			refresh = "no";

		} else
			Toast.makeText(getActivity(), "No Internet Connection",
					Toast.LENGTH_SHORT).show();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// position 0 is the list header
				if (position == 0)
					return;
				// position_code, desig and empnames hold data rows only, so the header at position
				// 0 shifts every index down by one.
				if (desig[position - 1].equalsIgnoreCase("SBO")) {

					Intent i = new Intent(getActivity(),
							SBOClinicDetailsFromEmployeesList.class);
					i.putExtra("positionCode", position_code[position - 1]);
					i.putExtra("desc", desig[position - 1]);

					startActivity(i);
				} else {

					// Drill-down: the child fragment gets this row's position code, so its
					// webservice request uses that code instead of the logged-in mrid.
					TestPatientsScreenDet fragment = TestPatientsScreenDet.newInstance(
							position_code[position - 1],
							desig[position - 1], empnames[position - 1]);

					FragmentManager fm = getActivity()
							.getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fm
							.beginTransaction();
					// Added on top of the current fragment rather than replacing it, and put on
					// the back stack, so Back returns to this list.
					fragmentTransaction.add(R.id.frame, fragment);
					fragmentTransaction.addToBackStack(null);

					// Commit the transaction
					fragmentTransaction.commit();

				}

			}
		});
		return v;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.fromdatelinear:
			// The dialog is handed fromDateText; the view button later reads its text back as
			// fromDate.
			DateDialog dialogfrom = new DateDialog(getActivity(),
					fromDateText);
			dialogfrom.show(getActivity().getSupportFragmentManager(),
					"fromDate");
			break;
		case R.id.todatelinear:
			DateDialog dialog = new DateDialog(getActivity(), toDateText);
			dialog.show(getActivity().getSupportFragmentManager(), "toDate");
			break;
		case R.id.viewll:
			// Dates come back from the text views as strings and are parsed by
			// Utils.getDateFromString; both must be non-empty, or only the prompt toast is shown.
			fromDate = fromDateText.getText().toString();
			toDate = toDateText.getText().toString();
			if (!TextUtils.isEmpty(fromDate) && !TextUtils.isEmpty(toDate)) {
				Calendar dateFrom = Utils.getDateFromString(fromDate);
				Calendar dateTo = Utils.getDateFromString(toDate);

				// Compares only the calendar day, so two dates on the same day count as equal even
				// if their Calendar times differ.
				boolean isSameDate = dateTo.get(Calendar.YEAR) == dateFrom
						.get(Calendar.YEAR)
						&& dateTo.get(Calendar.MONTH) == dateFrom
								.get(Calendar.MONTH)
						&& dateTo.get(Calendar.DAY_OF_MONTH) == dateFrom
								.get(Calendar.DAY_OF_MONTH);

				// True only when the to date falls on an earlier day than the from date, e.g. from
				// 10 May and to 9 May; equal days or a later to date go on to fetch.
				if (!dateTo.after(dateFrom) && !isSameDate)
					Utils.showToastMessage(getActivity(),
							"To Date is greater than From Date");
				else {
					refresh = "no";
					new webservice().execute("manger_report");
				}
			} else
				Utils.showToastMessage(getActivity(),
						"Please select From Date and To Date");

			break;

		}

	}

	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		// Reports a network only when an active network exists and is connected; no active network
		// gives null here, which counts as offline.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int menuitem = item.getItemId();
		switch (menuitem) {

		case R.id.action_refresh:
			if (isNetworkAvailable()) {
				new webservice().execute("manger_report");
				// Assigned after execute, yet onPostExecute still sees "yes", because it runs
				// later on the UI thread once this handler returns.
				refresh = "yes";
			} else
				Toast.makeText(getActivity(), "Check Internet Connection",
						Toast.LENGTH_SHORT).show();
			return true;

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Row data arrives as parallel arrays; getCount uses url_names, so every array read in getView
	 * must be at least that long.
	 */
	public class CustomAdapter extends BaseAdapter {

		String url_names[], url_desg[], url_patients_screened[],
				url_visit_count[], url_plan_due_count[], url_pob[],
				url_rxPob[], url_positioncode[];
		Context context;
		LayoutInflater inflater = null;

		public CustomAdapter(String[] url_names, String[] url_positioncode,
				String[] url_desg, String[] url_patients_screened,
				String[] url_visit_count, String[] url_plan_due_count,
				String[] url_pob, String[] url_rxPob) {
			this.url_names = url_names;
			this.url_desg = url_desg;
			this.url_positioncode = url_positioncode;
			this.url_patients_screened = url_patients_screened;
			this.url_visit_count = url_visit_count;
			this.url_plan_due_count = url_plan_due_count;
			this.url_pob = url_pob;
			this.url_rxPob = url_rxPob;
			this.context = getActivity();
			inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return url_names.length;
		}

		@Override
		public Object getItem(int position) {
			return url_names[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Only a fresh row view is inflated and its TextViews looked up; recycled rows reuse
			// the Holder stored in the view's tag.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_supervisor_report, parent, false);
				holder = new Holder();
				holder.sboNameTxt = (TextView) convertView
						.findViewById(R.id.item_supervisor_names);
				holder.achievementTxt = (TextView) convertView
						.findViewById(R.id.item_supervisor_plan);
				holder.balanceTxt = (TextView) convertView
						.findViewById(R.id.item_supervisor_balance);
				holder.rxValueTxt = (TextView) convertView
						.findViewById(R.id.item_supervisor_rxvlaue);
				holder.pobTxt = (TextView) convertView
						.findViewById(R.id.item_supervisor_pob);

				convertView.setTag(holder);

			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.sboNameTxt.setText(url_names[position]);
			holder.achievementTxt.setText(url_visit_count[position]);
			// balanceTxt shows the visits-minus-due value computed in onPostExecute, not a raw
			// field from the response.
			holder.balanceTxt.setText(url_plan_due_count[position]);
			holder.rxValueTxt.setText(url_rxPob[position]);
			holder.pobTxt.setText(url_pob[position]);

			return convertView;
		}

		public class Holder {
			TextView sboNameTxt, achievementTxt, balanceTxt, rxValueTxt, pobTxt;
		}

	}

	/**
	 * Performs a single POST per execute; the first argument chooses which form fields are built,
	 * and the raw response text goes to onPostExecute.
	 */
	public class webservice extends AsyncTask<String, Void, String> {

		String url;

		@Override
		protected void onPreExecute() {
			// A new dialog is created for each run and dismissed at the start of onPostExecute; it
			// is shown only when a network is present.
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Please wait...");
			pd.setCancelable(false);
			if (isNetworkAvailable()) {
				pd.show();
			} else
				Toast.makeText(getActivity(), "Check Internet Connection",
						Toast.LENGTH_SHORT).show();
		}

		@Override
		protected String doInBackground(String... arg0) {

			// Stays empty when offline or when the request throws; onPostExecute then fails to
			// parse "" as JSON and only logs the exception.
			String val = "";

			if (isNetworkAvailable()) {

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(domain);
				BufferedReader reader = null;
				// Execute HTTP Post Request

				try {
					Log.i("url:", domain);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							1);

					// Only "manger_report" adds form fields; any other argument would post an
					// empty form.
					if (arg0[0].equalsIgnoreCase("manger_report")) {
						// Top-level screen: with no position code from newInstance, the request
						// identifies the logged-in user through mrid and designation.
						if (TextUtils.isEmpty(positioncode)) {
							nameValuePairs.add(new BasicNameValuePair(
									"positioncode", mrid));
							nameValuePairs.add(new BasicNameValuePair("desc",
									designation));

						} else {
							nameValuePairs.add(new BasicNameValuePair(
									"positioncode", positioncode));
							nameValuePairs.add(new BasicNameValuePair("desc",
									_desg));
						}
						nameValuePairs.add(new BasicNameValuePair("request",
								"manger_super_report"));
						if (!TextUtils.isEmpty(fromDate) && !TextUtils.isEmpty(toDate)) {
							nameValuePairs.add(new BasicNameValuePair(
									"fromdateTxt", fromDate));
							nameValuePairs.add(new BasicNameValuePair(
									"todateTxt", toDate));
						}

						Log.i("get_doctors1", "positioncode:" + positioncode
								+ "  _desg:" + _desg);
						Log.i("get_doctors2", "mrid:" + mrid
								+ "  designation:" + designation);

					}
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					HttpResponse response = httpclient.execute(httppost);
					// Get the Response

					reader = new BufferedReader(new InputStreamReader(response
							.getEntity().getContent()));
					String line;
					// Lines are concatenated without separators, which is harmless for a JSON body
					// but drops line breaks.
					while ((line = reader.readLine()) != null) {
						val += line;
					}

				} catch (Exception e) {
					e.printStackTrace();

				}
			} else
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getActivity(), "Check Internet Connection",
								Toast.LENGTH_SHORT).show();
					}
				});

			return val;
		}

		@Override
		protected void onPostExecute(String result) {

			pd.dismiss();
			// getActivity is null once the fragment is detached; skipping then avoids using views
			// and toasts with no activity.
			if (result != null && getActivity() != null) {
				Log.i("Result:", result);
				String Request_type;

				try {
					JSONObject jsonRequest = new JSONObject(result);

					String responseCode = jsonRequest.getString(
							"responseCode");

					// A response whose responseCode is not "success", "empty" or "nodata" leaves
					// the list unchanged.
					if (responseCode.equalsIgnoreCase("success")) {
						Request_type = jsonRequest
								.getString("Request_type");

						if (Request_type
								.equalsIgnoreCase("manger_super_report")) {
							try {

								JSONArray jArray = new JSONArray(
										jsonRequest
												.getString("manger_visits"));

								// One slot per JSON entry in every array, so all arrays share the
								// same indices as the list rows.
								String[] url_names = new String[jArray
										.length()];
								String[] url_desg = new String[jArray
										.length()];
								String[] url_patients_screened = new String[jArray
										.length()];
								String[] url_visit_count = new String[jArray
										.length()];
								String[] url_plan_due_count = new String[jArray
										.length()];
								String[] url_positioncode = new String[jArray
										.length()];
								String[] url_pob = new String[jArray
										.length()];
								String[] url_rx_pob = new String[jArray
										.length()];
								for (int i = 0; i < jArray.length(); i++) {

									JSONObject entry = jArray
											.getJSONObject(i);

									url_names[i] = entry
											.optString("Emp_Name");
									url_positioncode[i] = entry
											.optString("Position_Code");
									url_desg[i] = entry
											.optString("Emp_Designation");
									url_patients_screened[i] = entry
											.optString("patient_screen");
									url_visit_count[i] = entry
											.optString("visits");

									// A null, missing or empty value gives "0". Otherwise it is
									// rounded to two decimals: "1234.567" times 100 is 123456.7,
									// which rounds to 123457 and gives 1234.57. A non-numeric
									// value throws, is caught below, shows "Sorry try again" and
									// leaves the list as it was.
									if (!entry.isNull("print_pob")
											&& !TextUtils.isEmpty(entry
													.optString("print_pob"))) {
										long round = Math.round(Double
												.parseDouble(entry
														.optString("print_pob")) * 100);

										url_pob[i] = String
												.valueOf(round / 100.0);

									} else {
										url_pob[i] = "0";
									}

									if (!entry.isNull("Rx_POB")
											&& !TextUtils.isEmpty(entry
													.optString("Rx_POB"))) {
										long round = Math.round(Double
												.parseDouble(entry
														.optString("Rx_POB")) * 100);
										url_rx_pob[i] = String
												.valueOf(round / 100.0);
									} else {
										url_rx_pob[i] = "0";
									}

									// Balance is visits minus due, e.g. visits "12" and due "5"
									// give "7". Either value missing or not an integer gives "0"
									// for this row only.
									try {
										int due = Integer.parseInt(jArray
												.getJSONObject(i)
												.optString("due"));

										int visits = Integer.parseInt(jArray
												.getJSONObject(i)
												.optString("visits"));
										url_plan_due_count[i] = ""
												+ (visits - due);

									} catch (Exception e) {
										e.printStackTrace();
										url_plan_due_count[i] = "0";
									}

								}

								// Published only after every entry has parsed, so the click
								// listener never sees partly filled arrays.
								position_code = url_positioncode;
								desig = url_desg;
								empnames = url_names;

								// The previous header is removed first, so repeated loads do not
								// stack extra header rows above the list.
								if (headerView != null)
									listview.removeHeaderView(headerView);
								listview.setAdapter(new CustomAdapter(
										url_names, url_positioncode,
										url_desg, url_patients_screened,
										url_visit_count,
										url_plan_due_count, url_pob,
										url_rx_pob));
								headerView = (ViewGroup) getActivity()
										.getLayoutInflater().inflate(
												R.layout.header_patients_report,
												listview, false);
								listview.addHeaderView(headerView);

								no_data.setVisibility(View.GONE);
								if (refresh.equalsIgnoreCase("yes"))
									Toast.makeText(getActivity(),
											"Refreshed", Toast.LENGTH_SHORT)
											.show();

							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception ee) {
								Toast.makeText(getActivity(),
										"Sorry try again ",
										Toast.LENGTH_LONG).show();

							}
						}

					} else if (responseCode.equalsIgnoreCase("empty")) {

						// Both "empty" and "nodata" show the no-data message and clear the
						// adapter.
						no_data.setVisibility(View.VISIBLE);
						listview.setAdapter(null);

					} else if (responseCode.equalsIgnoreCase("nodata")) {
						no_data.setVisibility(View.VISIBLE);
						listview.setAdapter(null);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					Toast.makeText(getActivity(), "Sorry try again ",
							Toast.LENGTH_LONG).show();
				}
			}

		}

	}

}
