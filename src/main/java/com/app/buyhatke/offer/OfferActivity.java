/*
 * Collects offer-redemption details and queues them for upload. OfferActivity reads appId and
 * appAuth from its launching Intent, sets up the toolbar, and on first creation hands both values
 * to a PlaceholderFragment through its arguments. The fragment keeps the chosen offer website and
 * redemption type in fields that its radio listeners update, and it shows the Paytm or the bank
 * section to match. On submit, isValidData copies every input into string fields, and only when it
 * returns true does sendToServer put them in a query URL. The URL goes to the app's network task
 * queue, and MainActivity is then started.
 */
package com.app.buyhatke.offer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.buyhatke.MainActivity;
import com.app.buyhatke.R;
import com.app.buyhatke.utils.AppController;
import com.app.buyhatke.utils.Constants;
import com.app.buyhatke.utils.tape.NetworkTask;

public class OfferActivity extends AppCompatActivity {
    private String appId;
    private String appAuth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offerpage);
        appId = getIntent().getStringExtra("appId");
        appAuth = getIntent().getStringExtra("appAuth");
        RadioGroup cashGroup = (RadioGroup)findViewById(R.id.radioCash);
        RelativeLayout relativePaytm = (RelativeLayout)findViewById(R.id.relativePaytm);
        RelativeLayout relativeBank = (RelativeLayout)findViewById(R.id.relativeBank);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_toolbar_back);
        getSupportActionBar().setTitle("Offer Redemption Page");

        // A recreated activity already has its fragment restored by the fragment manager, so the
        // fragment is added only when there is no saved state; adding it again would put a second
        // form in the container.
        if (savedInstanceState == null) {
            Bundle dataBundle = new Bundle();
            dataBundle.putString("appId", appId);
            dataBundle.putString("appAuth", appAuth);
            PlaceholderFragment newFragmentInstance = new PlaceholderFragment();
            newFragmentInstance.setArguments(dataBundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, newFragmentInstance)
                    .commit();
        }
    }

    /**
     * Fragment holding the offer redemption form.
     */
    public static class PlaceholderFragment extends Fragment {
        private String appId;
        private String appAuth;
        private Button btnSubmit;
        //OFFER REDEMPTION
        private EditText editPhonePaytm;
        private EditText editEmail;
        private EditText editFullName;
        private EditText editBank;
        private EditText account;
        private EditText orderIdField;
        private EditText ifsc;
        private EditText editMobileGeneral;
        /**
         * Label text of the chosen offer button, sent as the website parameter; it starts as the
         * button checked when the layout is inflated.
         */
        private String selectedOffer;
        private  String orderId;
        /**
         * Label text of the chosen payout button; isValidData only checks whether it contains
         * Bank.
         */
        private  String  redemptionType;
        private  String   email;
        private  String   name;
        private  String   mobile;
        private  String   bankName;
        private  String accountNumber;
        private String ifscCode;
        /**
         * Credentials taken from the fragment arguments in onCreateView and sent as app_id and
         * app_auth.
         */
        private String id;
        private String auth;


        public PlaceholderFragment() {
        }
        /**
         * Reads all seven inputs into fields first, because sendToServer uses those fields rather
         * than the views, so it must run only after this returns true. Checks stop at the first
         * empty field in the order name, mobile, email, order id; with name A and mobile empty,
         * the toast says Mobile Number cannot be empty. Comparing with an empty string matches
         * only zero-length text, so whitespace passes.
         */
        private boolean isValidData(){
            name=editFullName.getText().toString();
            mobile = editMobileGeneral.getText().toString();
            email = editEmail.getText().toString();
            orderId = orderIdField.getText().toString();
            bankName = editBank.getText().toString();
            accountNumber = account.getText().toString();
            ifscCode = ifsc.getText().toString();
            String errorMessage = "";
            if(name.equalsIgnoreCase(""))
                errorMessage= "Name cannot be empty";
            else if(mobile.equalsIgnoreCase(""))
                errorMessage= "Mobile Number cannot be empty";
            else if(email.equalsIgnoreCase(""))
                errorMessage= "Email cannot be empty";
            else if(orderId.equalsIgnoreCase(""))
                errorMessage= "Order ID Field cannot be empty";
            else if(redemptionType.contains("Bank")){
                if(bankName.equalsIgnoreCase(""))
                    errorMessage= "Bank Name cannot be empty";
               else if(accountNumber.equalsIgnoreCase(""))
                    errorMessage= "Account Number cannot be empty";
                else if(ifscCode.equalsIgnoreCase(""))
                    errorMessage="IFSC Code cannot be empty";
                else
                    return true;
            }
            else
                return  true;
            // Reached only when one check set errorMessage, because every valid path returns true
            // above.
            Toast.makeText(getActivity().getApplicationContext(),errorMessage,Toast.LENGTH_LONG).show();
            return false;
        }
        private void sendToServer(){
            String toSend ="https://dealsite.example/ebYOf/submitGlobal.php";
            // Every value goes through Uri.Builder, which percent-encodes it, so a name or email
            // with spaces or ampersands stays inside its own parameter.
            Uri builtUri = Uri.parse(toSend).buildUpon()
                    .appendQueryParameter("app_id", id)
                    .appendQueryParameter("app_auth", auth)
                    .appendQueryParameter("website", selectedOffer)
                    .appendQueryParameter("orderID", orderId)
                    .appendQueryParameter("email", email)
                    .appendQueryParameter("Branch", bankName)
                    .appendQueryParameter("IFSC", ifscCode)
                    .appendQueryParameter("Name", name)
                    .appendQueryParameter("Phone", mobile)
                    .appendQueryParameter("Bank", bankName)
                    .appendQueryParameter("Acc", accountNumber)
                    .build();
           String toSendUrl = builtUri.toString();
           // The request is queued as a NetworkTask of type EmailRegister instead of being sent
           // here, so the toast below appears as soon as the task is queued, without waiting for
           // any server reply.
           AppController.getInstance().getNetworkTaskQueue().add(new NetworkTask(toSendUrl, Constants.NetworkRequestType.EmailRegister));
            Log.d("demotest",toSend);
            Toast.makeText(getActivity(),"Your Details are Saved, will be notified soon",Toast.LENGTH_LONG).show();
            // Opens MainActivity; this activity is not finished here.
            Intent i = new Intent(getActivity(),MainActivity.class);
            startActivity(i);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.activity_offer, container, false);
            //Fetch the current selected radio button
            RadioGroup offerGroup = (RadioGroup)rootView.findViewById(R.id.spinner_bar);
            // Assumes the layout inflates with one offer button already checked; with none checked
            // the id is -1, no view is found, and getText fails.
            RadioButton selectedOfferRadio = (RadioButton)rootView.findViewById(offerGroup.getCheckedRadioButtonId());
            selectedOffer = selectedOfferRadio.getText().toString();
            // These keys match the Bundle that OfferActivity builds, so the fragment has to be
            // created with those arguments.
            id =  getArguments().getString("appId");
            auth = getArguments().getString("appAuth");

            //found ids for edit texts
            editFullName=(EditText)rootView.findViewById(R.id.editFullName);
            editMobileGeneral=(EditText)rootView.findViewById(R.id.editMobile);
            editEmail=(EditText)rootView.findViewById(R.id.editEmail);
            orderIdField=(EditText)rootView.findViewById(R.id.editOrderId);
            editPhonePaytm=(EditText)rootView.findViewById(R.id.editPhone);
            editBank=(EditText)rootView.findViewById(R.id.editBank);
            account=(EditText)rootView.findViewById(R.id.editAccount);
            ifsc=(EditText)rootView.findViewById(R.id.editIFSC);
            btnSubmit=(Button)rootView.findViewById(R.id.btnSubmit);


            RadioGroup cashGroup = (RadioGroup)rootView.findViewById(R.id.radioCash);
            final RelativeLayout relativePaytm = (RelativeLayout)rootView.findViewById(R.id.relativePaytm);
            final RelativeLayout relativeBank = (RelativeLayout)rootView.findViewById(R.id.relativeBank);
            RadioButton radioPaytmType = (RadioButton)rootView.findViewById(R.id.radioPaytm);
            // The starting type is the Paytm button's label whether or not it is checked, so
            // validation treats the form as Paytm until the bank button is picked.
            redemptionType=radioPaytmType.getText().toString();
            //Track the selected offer
            offerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                  // Only the two listed offer ids change selectedOffer; any other id, including -1
                  // after a cleared check, keeps the last value.
                  switch (checkedId){
                      case R.id.radioAS:
                          RadioButton selectedOfferRadio = (RadioButton)rootView.findViewById(R.id.radioAS);
                          selectedOffer = selectedOfferRadio.getText().toString();
                          break;
                      case R.id.radioEbay:
                          RadioButton selectedOfferRadio1 = (RadioButton)rootView.findViewById(R.id.radioEbay);
                          selectedOffer = selectedOfferRadio1.getText().toString();
                          break;
                  }
                }
            });
            //Show the details layout for the selected redemption type
            cashGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Each choice shows its own detail section, hides the other and stores that
                    // button's label as the redemption type used by validation.
                    switch (checkedId){
                        case R.id.radioPaytm:
                            relativePaytm.setVisibility(View.VISIBLE);
                            relativeBank.setVisibility(View.GONE);
                            RadioButton selectedTypeRadioPaytm = (RadioButton)rootView.findViewById(R.id.radioPaytm);
                            redemptionType = selectedTypeRadioPaytm.getText().toString();
                            break;
                        case R.id.radioBank:
                            relativeBank.setVisibility(View.VISIBLE);
                            relativePaytm.setVisibility(View.GONE);
                            RadioButton selectedTypeRadioBank = (RadioButton)rootView.findViewById(R.id.radioBank);
                            redemptionType = selectedTypeRadioBank.getText().toString();
                            break;
                    }
                }
            });
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    if(isValidData()){
                        sendToServer();
                    }
                }
            });
            // Fires on both gaining and losing focus and copies the general mobile number into the
            // Paytm phone field, so that field matches it once the user leaves the mobile box.
            editMobileGeneral.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    editPhonePaytm.setText(editMobileGeneral.getText().toString());
                }
            });
            return rootView;
        }
    }
}
