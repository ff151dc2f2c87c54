/*
 * Records a purchase order for one retailer. The form takes the retailer name, stockist and
 * invoice number, one fixed product row, and any number of added rows; each row has a product
 * spinner, a price field filled from the chosen product, and a quantity. The product names and
 * prices come from CacheManager under "pob_med" when present, otherwise from a server request that
 * then fills the cache; either path then asks the server for the monthly count and value shown on
 * the screen. Each change listener recomputes the total shown in pob_total as first_row_amt plus
 * the sum of added_row_amts, rounded to cents; only the added-row listeners refresh added_row_amts
 * from the id-keyed maps. The nested webservice task posts form fields for three request kinds and
 * acts on the JSON reply according to its Request_type.
 */
package lorravio.pradeep.aspiranew;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link POBValue#newInstance} factory method to
 * create an instance of this fragment.
 */
public class POBValue extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "parm1";
    private static final String ARG_PARAM2 = "parm2";
    Spinner spin_sku;
    Button btn_save,add_more;
    EditText e_pts,e_qty;

    /**
     * One endpoint serves all three requests; the "request" form field tells the server which one
     * is meant.
     */
    String domain ="https://mobile.example/mobilewebservices/mypob.php";
    SharedPreferences sharedpreferences;
    private String mParam1,mParam2;
   EditText auto_retailer_name,auto_retailer_stockist,retailer_invoice;
    String val_retailer_name,val_retailer_stockist,val_retailer_invoice;
    /**
     * Position code read from the "aspira_credentials" preferences in onCreateView, empty string
     * when absent; every request sends it.
     */
    String mrid;
    /**
     * First-row values captured on save; val_sku and val_qty are sent as the first
     * skuname[]/skuqty[] pair.
     */
    String val_sku,val_pts,val_qty;
    String[] arr_brands = {"-Select Brand-", "Emlukast", "Pecef"};

    /**
     * Parallel arrays from the server or cache: sku_list[i] is a product name and pts_list[i] its
     * price text, so one spinner position indexes both. Both stay null until a list is loaded,
     * which keeps add_more from building rows.
     */
    String[] sku_list,pts_list;
    /**
     * Counters that all advance together after each added row, so every view of one row gets the
     * same integer id. That shared id is the key in the maps below and is what the remove icon's
     * getId() looks up. Example: the first added row uses 0 for its layout, spinner, price,
     * quantity and icon; the second uses 1.
     */
    int id_ll=0,id_sku=0,id_pts=0,id_qty=0,id_rm=0;
    LinearLayout add_items;

    TextView pob_total,pob_count,pob_total_value;
    /**
     * Added rows keyed by their shared id; removing a row drops its spinner, price and quantity
     * entries so it no longer counts in totals or the saved request.
     */
    Map<Integer, LinearLayout> map_ll;
    Map<Integer, Spinner> map_sku;
    Map<Integer, EditText> map_pts,map_qty;
    Map<Integer,ImageView> map_rm;

    /**
     * Scratch lists rebuilt from the map values before each use to give index access;
     * al_pts.get(i) and al_qty.get(i) are read as one row's price and quantity.
     */
    ArrayList<LinearLayout> al_ll;
    /**
     * Amount (quantity times price) per live added row, refilled only by the added-row listeners;
     * the first-row listeners reuse the last stored values.
     */
    ArrayList<Double> added_row_amts;
    ArrayList<Spinner> al_sku;
    ArrayList<EditText> al_pts,al_qty;
    ArrayList<ImageView>al_rm;

    /**
     * Names and quantities of added rows taken on save and read by the background save request;
     * both stay null until a save sees at least one added row.
     */
    String[] sku_nm,sku_qty;
    double double_pob_total;


    /**
     * Displayed total text at save time, sent as "pobvalue".
     */
    String val_pob_total;
    TextView no_stockist,no_retailers;
    /**
     * Quantity times price of the fixed first row, 0 while either field is empty; every total adds
     * it to the sum of added_row_amts.
     */
    double first_row_amt;
    int row_count=1;
    /**
     * Shared cache holding the product list under "pob_med", so later openings of this screen can
     * skip the product request.
     */
    CacheManager cache=null;
    /**
     * "yes" only after a refresh from the options menu, which makes the product reply show a
     * "Refreshed" toast. It is set right after execute, which is enough because onPostExecute runs
     * later on the UI thread.
     */
    String refresh="no";
   /**
    * Created by each task's onPreExecute and dismissed in its onPostExecute.
    */
   ProgressDialog pd;



    /**
     * Builds the fragment and puts both strings in its arguments Bundle under ARG_PARAM1 and
     * ARG_PARAM2, where onCreate reads them back.
     */
    public static POBValue newInstance(String param1, String param2) {
        POBValue fragment = new POBValue();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public POBValue() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("POB");
        // Needed for this fragment to receive menu selections, including the refresh item handled
        // in onOptionsItemSelected.
        setHasOptionsMenu(true);
        // Arguments are absent when the fragment is made with the empty constructor instead of
        // newInstance, so the parameters then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        final View rootView = inflater.inflate(R.layout.fragment_pobvalue, container, false);
        // The cache is read below to choose between using stored products and requesting them.
        cache=CacheManager.getInstance();
        sharedpreferences = getActivity().getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        mrid= sharedpreferences.getString("mrid","");
        btn_save=(Button)rootView.findViewById(R.id.btn_save);
        auto_retailer_name=(EditText)rootView.findViewById(R.id.retailer_name);
        auto_retailer_stockist=(EditText)rootView.findViewById(R.id.retailer_stockist);
        retailer_invoice=(EditText)rootView.findViewById(R.id.retailer_invoice);
        pob_total =(TextView) rootView.findViewById(R.id.pob_total);
        add_items =(LinearLayout) rootView.findViewById(R.id.add_items);
        pob_count =(TextView)rootView.findViewById(R.id.pob_count);
        pob_total_value=(TextView)rootView.findViewById(R.id.pob_totalvalue);
        spin_sku=(Spinner)rootView.findViewById(R.id.sku1);
        e_pts=(EditText) rootView.findViewById(R.id.pts1);
        e_qty=(EditText) rootView.findViewById(R.id.qty1);
        add_more=(Button)rootView.findViewById(R.id.add_more);

        // Lists and maps start empty on every view creation, so rows from an earlier view are not
        // carried over.
        al_sku=new ArrayList<Spinner>();
        al_pts=new  ArrayList<EditText>();
        al_qty=new  ArrayList<EditText>();
        al_ll=new ArrayList<LinearLayout>();
        al_rm=new ArrayList<ImageView>();
        added_row_amts=new ArrayList<Double>();

        map_sku=new HashMap<Integer, Spinner>();
        map_pts=new HashMap<Integer, EditText>();
        map_qty=new HashMap<Integer, EditText>();
        map_ll=new HashMap<Integer, LinearLayout>();
        map_rm=new HashMap<Integer, ImageView>();

       btn_save.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Hides the soft keyboard before validating. getCurrentFocus() returns null when no
               // view has focus; the resulting NullPointerException is swallowed so the save goes
               // on.
               InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
               if (imm.isActive()) {
                   try {
                       imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                               .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                   } catch (NullPointerException e) {
                   }
               }

               val_retailer_invoice = retailer_invoice.getText().toString();
               // A null selection, as with an empty adapter before any product list arrives, is
               // treated as the "-Select SKU-" placeholder so the check below rejects it.
               val_sku=spin_sku.getSelectedItem()==null ? "-Select SKU-" : spin_sku.getSelectedItem().toString();
               val_pts=e_pts.getText().toString();
               val_qty=e_qty.getText().toString();

                       val_retailer_name = auto_retailer_name.getText().toString();
                       val_retailer_stockist = auto_retailer_stockist.getText().toString();
                       val_retailer_invoice = retailer_invoice.getText().toString();

               // Checks run in this order and stop at the first failure with one toast: name,
               // stockist, invoice, first-row product, first-row quantity. Added rows are not
               // checked; those with empty quantities are dropped when the request is built.
               if(TextUtils.isEmpty(auto_retailer_name.getText().toString()))
               {
                   Toast.makeText(getActivity(),"Please Type Retailer Name", Toast.LENGTH_SHORT).show();
               }
               else if(TextUtils.isEmpty(auto_retailer_stockist.getText().toString()))
               {
                   Toast.makeText(getActivity(),"Please Type Retailer Stockist", Toast.LENGTH_SHORT).show();
               }
               else if(TextUtils.isEmpty(retailer_invoice.getText().toString()))
               {
                   Toast.makeText(getActivity(),"Please Type Retailer Invoice", Toast.LENGTH_SHORT).show();
               }
               else if(val_sku.equalsIgnoreCase("-Select SKU-"))
               {
                   Toast.makeText(getActivity(),"Please Select SKU", Toast.LENGTH_SHORT).show();
               }
               else if(val_qty.isEmpty())
               {
                   Toast.makeText(getActivity(),"Please Type QTY", Toast.LENGTH_SHORT).show();
               }
               else {
                   // The total comes from the displayed text, so it carries the cent rounding done
                   // by the listeners.
                   val_pob_total = pob_total.getText().toString();
                   al_sku.clear();
                   al_pts.clear();
                   al_qty.clear();
                   // Rebuilt from the maps so that removed rows, whose entries were dropped, are
                   // left out.
                   Collection values_sku = map_sku.values();
                   al_sku.addAll(values_sku);
                   Collection values_pts = map_pts.values();
                   al_pts.addAll(values_pts);
                   Collection values_qty = map_qty.values();
                   al_qty.addAll(values_qty);

                   // With no added rows, sku_nm and sku_qty keep whatever a previous save stored.
                   if(al_sku.size()>0){
                       sku_nm=new String[al_sku.size()];
                       sku_qty=new String[al_qty.size()];




                       for(int i=0;i<al_sku.size();i++){

                           sku_nm[i]=al_sku.get(i).getSelectedItem().toString();

                       }
                       for (int j=0;j<al_qty.size();j++)
                       {
                           sku_qty[j]=al_qty.get(j).getText().toString();
                       }
                   }


                   // Without a connection the save stops here and shows no message.
                   if(isNetworkAvailable())
                   {

                       new webservice().execute("save_pob");

                   }

               }
           }
       });

        e_qty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs when the first-row quantity changes; it recomputes first_row_amt but uses the
            // stored added_row_amts rather than rereading the added rows. Example: quantity 2,
            // price 10.5 and one stored added amount of 5.25 give 21.0 + 5.25 = 26.25, then
            // round(2625.0) / 100 shows "26.25".
            @Override
            public void afterTextChanged(Editable s) {
                al_sku.clear();
                al_pts.clear();
                al_qty.clear();
                Collection values_sku = map_sku.values();
                al_sku.addAll(values_sku);
                Collection values_pts = map_pts.values();
                al_pts.addAll(values_pts);
                Collection values_qty = map_qty.values();
                al_qty.addAll(values_qty);

                first_row_amt=0;
                double total_cents;
                // first_row_amt stays 0 when either the quantity or the first-row price is empty.
                if(!s.toString().equalsIgnoreCase("")&& !s.toString().isEmpty() && !e_pts.getText().toString().isEmpty()) {

                    // Integer.parseInt accepts whole numbers only; text such as "2.5" throws
                    // NumberFormatException.
                    first_row_amt= Integer.parseInt(s.toString()) * Double.parseDouble(e_pts.getText().toString());

                }

                double t =0;

                for(double d:added_row_amts)
                {
                    t=t+d;
                }


                // Math.round returns whole cents as a long; dividing by 100 in double leaves at
                // most two decimals, and Double.toString prints at least one, so 21 shows as
                // "21.0".
                total_cents = Math.round((t+first_row_amt)* 100);


               pob_total.setText(Double.toString(total_cents/100));
               
            }
        });




        add_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows can be built only after a product list has been loaded from the cache or
                // the server.
                if(sku_list==null) return;
                LinearLayout ll=new LinearLayout(getActivity());
               final Spinner sp=new Spinner(getActivity());
                final EditText pts=new EditText(getActivity());
                final EditText qty=new EditText(getActivity());
                ImageView rm=new ImageView(getActivity());

                // Each child has weight 1 against the row's weight sum of 4; the pixel widths are
                // base sizes, and any remaining row width is split by weight.
                LinearLayout.LayoutParams sku = new LinearLayout.LayoutParams(300, 80, 1.0f);
                LinearLayout.LayoutParams pt = new LinearLayout.LayoutParams(200, 80, 1.0f);
                LinearLayout.LayoutParams quant = new LinearLayout.LayoutParams(200, 80, 1.0f);
                LinearLayout.LayoutParams remove = new LinearLayout.LayoutParams(90, 80, 1.0f);

                ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setPadding(5,15,5,15);
                ll.setWeightSum(4.0f);

                ll.setId(id_ll);

                sku.setMargins(8,4,8,10);
                sp.setLayoutParams(sku);
                sp.setBackgroundResource(R.drawable.borders_iom);
                sp.setId(id_sku);

                pt.setMargins(8,4,8,4);
                pts.setLayoutParams(pt);
                pts.setBackgroundResource(R.drawable.borders_iom);
                pts.setGravity(Gravity.CENTER);
                pts.setPadding(13, 13, 13, 13);
                pts.setTextColor(Color.parseColor("#363636"));
                // The price is not typed: the field is disabled and filled from pts_list when a
                // product is chosen.
                pts.setEnabled(false);
                pts.setId(id_pts);

                quant.setMargins(8,4,0,4);
                qty.setLayoutParams(quant);
                qty.setBackgroundResource(R.drawable.borders_iom);
                qty.setGravity(Gravity.CENTER);
                qty.setPadding(13, 13, 13, 13);
                qty.setInputType(InputType.TYPE_CLASS_NUMBER);
                qty.setId(id_qty);

                remove.setMargins(8, 0, 8, 0);
                rm.setLayoutParams(remove);
                rm.setImageResource(R.drawable.deleteicons);
                rm.setPadding(4,4,4,4);
                rm.setId(id_rm);

                ll.addView(sp);
                ll.addView(pts);
                ll.addView(qty);
                ll.addView(rm);
                // The row is shown, then registered in every map under the current counter value.
                add_items.addView(ll);
                map_ll.put(id_ll,ll);
                map_sku.put(id_sku,sp);
                map_pts.put(id_pts,pts);
                map_qty.put(id_qty,qty);
                map_rm.put(id_rm,rm);

                // The spinner's adapter and the listener below both index by position, relying on
                // sku_list and pts_list having matching order.
                sp.setAdapter(new ArrayAdapter<String>(getActivity(),R.layout.slelct_item1,sku_list));
                sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Copies the chosen product's price, then recomputes every live added
                        // row's amount. An empty quantity counts as 0, and each price field is
                        // parsed with Double.parseDouble.
                        pts.setText(pts_list[position]);

                        al_sku.clear();
                        al_pts.clear();
                        al_qty.clear();
                        Collection values_sku = map_sku.values();
                        al_sku.addAll(values_sku);
                        Collection values_pts = map_pts.values();
                        al_pts.addAll(values_pts);
                        Collection values_qty = map_qty.values();
                        al_qty.addAll(values_qty);

                        added_row_amts.clear();
                        for(int i=0;i<al_qty.size();i++){
                            int pqty=0;
                            if(al_qty.get(i).getText().toString().isEmpty()) {
                                pqty=0;
                            }
                            else {
                                pqty = Integer.parseInt(al_qty.get(i).getText().toString());
                            }
                            added_row_amts.add(pqty* Double.parseDouble(al_pts.get(i).getText().toString()));
                        }

                        double t =0;

                        for(double d:added_row_amts)
                        {
                            t=t+d;
                        }

                        // Uses the first_row_amt stored by the last first-row listener together
                        // with the freshly summed added amounts.
                        double total_cents=Math.round((t+first_row_amt)* 100);
                        pob_total.setText(Double.toString(total_cents/100));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                row_count++;

                qty.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        al_sku.clear();
                        al_pts.clear();
                        al_qty.clear();
                        Collection values_sku = map_sku.values();
                        al_sku.addAll(values_sku);
                        Collection values_pts = map_pts.values();
                        al_pts.addAll(values_pts);
                        Collection values_qty = map_qty.values();
                        al_qty.addAll(values_qty);
                        added_row_amts.clear();
                        for(int i=0;i<al_qty.size();i++) {
                            int pqty=0;

                            if (al_qty.get(i).getText().toString().isEmpty()) {
                                pqty = 0;

                            } else {
                                pqty = Integer.parseInt(al_qty.get(i).getText().toString());

                            }
                            added_row_amts.add(pqty*Double.parseDouble(al_pts.get(i).getText().toString()));
                        }


                        double t =0;

                        for(double d:added_row_amts)
                        {
                            t=t+d;
                        }
                        double total_cents = Math.round((t+first_row_amt)* 100);
                        pob_total.setText(Double.toString(total_cents/100));
                    }

                });
                rm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The icon's id equals its row's id because the counters move together, so
                        // it finds the row layout and the map entries for that row.
                        int t=v.getId();
                        LinearLayout rm_ll;
                        rm_ll=map_ll.get(t);
                        // The row is hidden with GONE rather than detached; dropping its entries
                        // from the sku, price and quantity maps is what removes it from totals and
                        // the saved request.
                        rm_ll.setVisibility(View.GONE);
                        map_sku.remove(v.getId());
                        map_pts.remove(v.getId());
                        map_qty.remove(v.getId());

                        al_sku.clear();
                        al_pts.clear();
                        al_qty.clear();

                        Collection values_sku = map_sku.values();
                        al_sku.addAll(values_sku);
                        Collection values_pts = map_pts.values();
                        al_pts.addAll(values_pts);
                        Collection values_qty = map_qty.values();
                        al_qty.addAll(values_qty);
                        added_row_amts.clear();

                        for(int i=0;i<al_qty.size();i++){
                            int pqty=0;

                            if(al_qty.get(i).getText().toString().isEmpty()) {
                                pqty=0;

                            }else{
                                pqty = Integer.parseInt(al_qty.get(i).getText().toString());

                            }
                            added_row_amts.add(pqty*Double.parseDouble(al_pts.get(i).getText().toString()));
                        }

                        double total =0;

                        for(double d:added_row_amts)
                        {
                            total=total+d;
                        }
                        double total_cents= Math.round((total+first_row_amt)* 100);
                        pob_total.setText(Double.toString(total_cents/100));
                    }
                });
                // Counters advance only after the listeners are attached; the listeners read ids
                // from their views through v.getId(), so later increments do not affect them.
                id_ll++;
                id_sku++;
                id_pts++;
                id_qty++;
                id_rm++;
            }
        });

        // Cached path: uses the stored names and prices and only requests the monthly figures.
        if(cache.isPobMedAvailable("pob_med")){
            final ArrayList<String[]> data;
            data=cache.getPobMed("pob_med");

            sku_list=data.get(0);
            pts_list=data.get(1);

            // data.get(0) holds product names and data.get(1) their prices, in the same order.
            spin_sku.setAdapter(new ArrayAdapter<String>(getActivity(),R.layout.slelct_item1,data.get(0)));
            spin_sku.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Puts the chosen product's price in the first row before first_row_amt is
                    // computed from it.
                    e_pts.setText(data.get(1)[position]);

                    al_sku.clear();
                    al_pts.clear();
                    al_qty.clear();
                    Collection values_sku = map_sku.values();
                    al_sku.addAll(values_sku);
                    Collection values_pts = map_pts.values();
                    al_pts.addAll(values_pts);
                    Collection values_qty = map_qty.values();
                    al_qty.addAll(values_qty);
                    first_row_amt=0;
                    double total_cents;
                    // The two conditions test the same thing; together they keep first_row_amt at
                    // 0 while the first-row quantity is empty.
                    if(!e_qty.getText().toString().equalsIgnoreCase("")&& !e_qty.getText().toString().isEmpty()) {

                        first_row_amt= Integer.parseInt(e_qty.getText().toString()) * Double.parseDouble(e_pts.getText().toString());

                    }


                    double t =0;
                    for(double d:added_row_amts)
                    {
                        t=t+d;
                    }
                    total_cents = Math.round((t+first_row_amt)* 100);


                        pob_total.setText(Double.toString(total_cents/100));

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // With a cached list, the only request needed is the monthly count and value.
            if(isNetworkAvailable()){
                new webservice().execute("pob_count");

            }else{
                Toast.makeText(getActivity(),"No Internet Connection", Toast.LENGTH_SHORT).show();
            }

        }
        else{
            // No cache: fetch the product list. Its successful reply caches the list and then
            // starts the pob_count request itself, and "no" keeps the "Refreshed" toast off.
            if (isNetworkAvailable()) {
                new webservice().execute("get_medicines");
                refresh = "no";
            } else {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }

        return rootView;
    }
    /**
     * True only when an active network exists and reports itself connected; checked before
     * starting tasks and again inside them.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * The refresh item refetches the product list, which on success overwrites the cache and the
     * spinner; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        if(id==R.id.action_refresh){
            if(isNetworkAvailable()){
                new webservice().execute("get_medicines");
                refresh="yes";
            }
            else
            {
                Toast.makeText(getActivity(),"Check Internet Connection", Toast.LENGTH_SHORT).show();
            }


            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Runs one request per execute, chosen by its single argument: "get_medicines", "save_pob" or
     * "pob_count". Any other argument posts an empty form.
     */
    public class webservice extends AsyncTask<String,Void,String>
    {

        String url;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled by the user and is shown only when a network is
            // available; onPostExecute dismisses it either way.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);

            if (isNetworkAvailable()) {
                 pd.show();

            } else {
               Toast.makeText(getActivity(),"Check Internet Connection",Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            // The body builds up here so that, if an exception occurs, the part read before the
            // failure is still returned.
            StringBuffer sb=new StringBuffer();
            String results="";
            // Checked again because the connection can drop between onPreExecute and this point.
            // Without it the result is "", and the toast is posted to the UI thread because Toast
            // needs it.
            if (isNetworkAvailable()) {

                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(domain);
                try {
                    Log.i("url:", domain);
                    List pairs = new ArrayList(1);
                    // Each request kind sends the position code and a "request" value.
                    // onPostExecute matches the reply's Request_type against the same "savpob" and
                    // "pobcount" values, and treats any other success reply as the product list.
                    if(params[0].equalsIgnoreCase("get_medicines"))
                    {
                        pairs.add(new BasicNameValuePair("PositionCode",mrid));
                        pairs.add(new BasicNameValuePair("request", "pobbrands"));

                    }

                    else if(params[0].equalsIgnoreCase("save_pob"))
                    {
                        pairs.add(new BasicNameValuePair("positioncode",mrid));
                        pairs.add(new BasicNameValuePair("request", "savpob"));
                        pairs.add(new BasicNameValuePair("rname",val_retailer_name));
                        pairs.add(new BasicNameValuePair("rstockist",val_retailer_stockist));
                        pairs.add(new BasicNameValuePair("invoiceno",val_retailer_invoice));
                        pairs.add(new BasicNameValuePair("pobvalue",val_pob_total));
                        // The first row goes first. Repeated field names keep each row's name and
                        // quantity as separate pairs in matching order.
                        pairs.add(new BasicNameValuePair("skuname[]",val_sku));
                        pairs.add(new BasicNameValuePair("skuqty[]",val_qty));

                        // sku_nm and sku_qty come from the same save, so they have the same
                        // length. Rows with an empty quantity are skipped; for example, first row
                        // A qty 2, added B qty 1 and C empty send A/2 then B/1.
                        if(sku_qty!=null) {
                            for (int j = 0; j < sku_nm.length; j++) {
                                if (!TextUtils.isEmpty(sku_qty[j])) {
                                    pairs.add(new BasicNameValuePair("skuname[]", sku_nm[j]));
                                    pairs.add(new BasicNameValuePair("skuqty[]", sku_qty[j]));
                                }
                            }
                        }

                    }
                    else if(params[0].equalsIgnoreCase("pob_count"))
                    {
                        pairs.add(new BasicNameValuePair("positioncode",mrid));
                        pairs.add(new BasicNameValuePair("request", "pobcount"));

                    }

                    // All pairs are URL-encoded into the POST body.
                    post.setEntity(new UrlEncodedFormEntity(pairs));

                    HttpResponse response = client.execute(post);
                    InputStream is = response.getEntity().getContent();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(is));
                    String line = "";
                    // readLine drops line breaks, so the lines are joined without them; a JSON
                    // reply stays parseable.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    results = sb.toString();

                } catch (Exception e) {
                    e.printStackTrace();
                    // keep whatever was read before the failure
                    results = sb.toString();
                }

            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return results;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before parsing, so the dialog closes whatever the reply holds.
            pd.dismiss();
            if(result!=null)
            {
                Log.i("Result:",result);
                try {
                    // An empty or non-JSON body makes this constructor throw JSONException, which
                    // is only logged and leaves the screen unchanged.
                    JSONObject jobject=new JSONObject(result);
                    if(jobject.getString("responseCode").equalsIgnoreCase("success")) {
                        // A successful save shows a toast and replaces the R.id.frame container
                        // with Home under the tag "fragment_home", discarding this form.
                        if(jobject.getString("Request_type").equalsIgnoreCase("savpob"))
                        {
                            Toast.makeText(getActivity(), "POB Values Submitted", Toast.LENGTH_SHORT).show();
                            Home home = new Home();
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.frame, home, "fragment_home");
                            fragmentTransaction.commit();
                        }
                        else if(jobject.getString("Request_type").equalsIgnoreCase("pobcount"))
                        {
                            // Month, count and value are shown as the server sends them.
                            pob_count.setText("Total no of POB done in "+jobject.getString("month")+" : "+jobject.getString("pobcount"));
                            pob_total_value.setText("Total value of POB for "+jobject.getString("month")+" : "+jobject.getString("pobvalue"));

                        }
                        else
                        {
                            // Each entry must carry "Brand_Name" and "PTS"; a missing key throws
                            // JSONException, and then neither the fields nor the cache change.
                            JSONArray jarray = jobject.getJSONArray("MedicineNames");
                            String[] brands = new String[jarray.length()];
                            String[] pts = new String[jarray.length()];
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject object = jarray.getJSONObject(i);
                                brands[i] = object.getString("Brand_Name");
                                pts[i] = object.getString("PTS");

                            }

                            // Updating the fields lets add_more and the added rows' price lookups
                            // use the new list.
                            sku_list=brands;
                            pts_list=pts;

                            ArrayList<String[]> arrayList=new ArrayList<String[]>();
                            arrayList.add(brands);
                            arrayList.add(pts);
                            // Overwrites any earlier cached list, so later openings of this screen
                            // use this one.
                            cache.setPobMed("pob_med",arrayList);
                            // The first-row spinner gets a fresh adapter and listener, and the
                            // listener takes prices from pts_list.
                            spin_sku.setAdapter(new ArrayAdapter<String>(getActivity(),R.layout.slelct_item1,brands));
                            spin_sku.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    e_pts.setText(pts_list[position]);

                                    al_sku.clear();
                                    al_pts.clear();
                                    al_qty.clear();
                                    Collection values_sku = map_sku.values();
                                    al_sku.addAll(values_sku);
                                    Collection values_pts = map_pts.values();
                                    al_pts.addAll(values_pts);
                                    Collection values_qty = map_qty.values();
                                    al_qty.addAll(values_qty);
                                    first_row_amt=0;
                                    double total_cents;
                                    if(!e_qty.getText().toString().equalsIgnoreCase("")&& !e_qty.getText().toString().isEmpty()) {

                                        first_row_amt= Integer.parseInt(e_qty.getText().toString()) * Double.parseDouble(e_pts.getText().toString());

                                    }


                                    double t =0;
                                    for(double d:added_row_amts)
                                    {
                                        t=t+d;
                                    }
                                    total_cents = Math.round((t+first_row_amt)* 100);


                                        pob_total.setText(Double.toString(total_cents/100));

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            // Only a menu refresh sets refresh to "yes"; the first load sets it to
                            // "no".
                            if(refresh.equalsIgnoreCase("yes"))
                            {
                                Toast.makeText(getActivity(),"Refreshed",Toast.LENGTH_SHORT).show();
                            }
                            // The product request runs before the monthly figures request, which
                            // starts here from its reply.
                            if(isNetworkAvailable()){
                                new webservice().execute("pob_count");

                            }else{
                                Toast.makeText(getActivity(),"No Internet Connection", Toast.LENGTH_SHORT).show();
                            }

                        }


                    } else if (jobject.getString("responseCode").equalsIgnoreCase("no_data")) {
                        Toast.makeText(getActivity(), "No Data Available", Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(getActivity(), "Failed to send", Toast.LENGTH_LONG).show();
                    }
                }catch(JSONException ie){
                    ie.printStackTrace();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Sorry try again ", Toast.LENGTH_LONG).show();

                }

            }
        }
    }
}
