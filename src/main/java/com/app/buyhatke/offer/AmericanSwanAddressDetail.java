/*
 * The form fragment is opened with an "email" argument, which pre-fills the email field. Submit
 * copies all nine fields into string fields and runs emptyCheck. If that passes, it builds a GET
 * URL that carries each value as a query parameter and queues a CustomStringRequest. The fragment
 * itself is both the success listener and the error listener for that request. Both callbacks
 * return early when the fragment is no longer attached to an activity.
 */
package com.app.buyhatke.offer;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.buyhatke.R;
import com.app.buyhatke.utils.AppController;
import com.app.buyhatke.utils.volley.CustomStringRequest;

/**
 * Collects a postal address and sends it as query parameters. The screen closes once the server
 * has answered; a failure is shown and the form stays.
 */
public class AmericanSwanAddressDetail extends Fragment implements Response.ErrorListener, Response.Listener {

    /**
     * Passed through unchanged to CustomStringRequest together with the value below.
     */
    private static final long cacheHitButRefreshed = 5000;
    private static final long cacheExpired = 10000;
    private View rootView;
    private EditText editFullName, editLastName, editMobileGeneral, editEmail, editAddress, editPincode, editCity, editState, editComments;
    private Button btnSubmit;
    /**
     * Filled from the text fields on each submit; emailId holds the value that came in with the
     * fragment arguments.
     */
    private String emailId, firstName, lastName, mobileNumber, email, address, pincode, city, state, comments;
    private String url = "https://compare.shop.example/promotions/american-swan/saveAddress.php";

    /**
     * Returns true only when every view reference is non-null and every one of the nine strings is
     * non-empty. It must run after sendAddressToBackEnd has filled the strings, because it calls
     * isEmpty on them. Whitespace-only input counts as filled. On failure it shows a toast and
     * returns false.
     */
    private boolean emptyCheck() {

        if (editFullName != null && !(firstName.isEmpty()) &&
                editLastName != null && !(lastName.isEmpty()) &&
                editMobileGeneral != null && !(mobileNumber.isEmpty()) &&
                editEmail != null && !(email.isEmpty()) &&
                editAddress != null && !(address.isEmpty()) &&
                editPincode != null && !(pincode.isEmpty()) &&
                editCity != null && !(city.isEmpty()) &&
                editState != null && !(state.isEmpty()) &&
                !comments.isEmpty() &&
                editComments != null)
            return true;
        else {
            Toast.makeText(getActivity().getApplicationContext(), "Fill All The Fields !!!", Toast.LENGTH_LONG).show();
            return false;
        }

    }

    private void initFragmentComponents() {
        editFullName = (EditText) rootView.findViewById(R.id.editFullName);
        editLastName = (EditText) rootView.findViewById(R.id.editLastName);
        editMobileGeneral = (EditText) rootView.findViewById(R.id.editMobile);
        editEmail = (EditText) rootView.findViewById(R.id.editEmail);
        editAddress = (EditText) rootView.findViewById(R.id.editAddress);
        editPincode = (EditText) rootView.findViewById(R.id.editPincode);
        editCity = (EditText) rootView.findViewById(R.id.editCity);
        editState = (EditText) rootView.findViewById(R.id.editState);
        editComments = (EditText) rootView.findViewById(R.id.editComments);
        btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
    }

    private void sendAddressToBackEnd() {
        firstName = editFullName.getText().toString();
        lastName = editLastName.getText().toString();
        mobileNumber = editMobileGeneral.getText().toString();
        email = editEmail.getText().toString();
        address = editAddress.getText().toString();
        pincode = editPincode.getText().toString();
        city = editCity.getText().toString();
        state = editState.getText().toString();
        comments = editComments.getText().toString();


        if (emptyCheck()) {
            // Uri.Builder percent-encodes each value, so a city of "New Delhi" is sent as
            // city_user=New%20Delhi; add2_user is always sent empty.
            String builtUrl = Uri.parse(url).buildUpon()
                    .appendQueryParameter("name_user", firstName)
                    .appendQueryParameter("last_user", lastName)
                    .appendQueryParameter("add1_user", address)
                    .appendQueryParameter("add2_user", "")
                    .appendQueryParameter("city_user", city)
                    .appendQueryParameter("state_user", state)
                    .appendQueryParameter("pin_user", pincode)
                    .appendQueryParameter("email_user", email)
                    .appendQueryParameter("mobile_user", mobileNumber)
                    .appendQueryParameter("comments", comments)
                    .build().toString();

            // This fragment serves as both the success listener and the error listener for the
            // request.
            CustomStringRequest addressSaveRequest = new CustomStringRequest(builtUrl, this, this, cacheHitButRefreshed, cacheExpired);
            // Tagging with the fragment lets the queue find this request by that tag later.
            addressSaveRequest.setTag(this);
            // 20000 ms timeout, one retry and a backoff multiplier of 1, so the retry gets the
            // same 20 seconds.
            addressSaveRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                    1, 1f));
            AppController.getInstance().getRequestQueue().add(addressSaveRequest);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no layout parameters from a container are applied to the
        // root view.
        rootView = View.inflate(getActivity(), R.layout.fragment_amswan_address, null);
        // The fragment must be created with an arguments bundle, as AmericanSwannClaim does, or
        // getArguments returns null here.
        emailId = getArguments().getString("email");
        initFragmentComponents();


        // The email field starts pre-filled but can still be edited before it is submitted.
        editEmail.setText(emailId);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendAddressToBackEnd();
            }
        });

        Log.d("YOYO ", emailId);
        return rootView;
    }

    @Override
    public void onResponse(Object response) {
        // The user may have left the form before the answer came.
        if (getActivity() == null) return;
        Toast.makeText(getActivity().getApplicationContext(), "Address Saved, You'd Receive your free product soon....", Toast.LENGTH_LONG).show();
        // Finishes the hosting activity, which closes the whole claim screen and not just this
        // form.
        getActivity().finish();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (getActivity() == null) return;
        // The form is left as it is, with its entered values, so the user can submit again.
        Toast.makeText(getActivity().getApplicationContext(), "Could Not Save The Address, Please Try Again", Toast.LENGTH_LONG).show();
    }
}
