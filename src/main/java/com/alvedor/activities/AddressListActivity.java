/*
 * Fetches the signed-in account's addresses, lists each as its type above its street and city, and
 * saves the tapped one before closing. The request starts in onCreate behind a blocking progress
 * dialog, and every callback branch hides that dialog. Only an answer whose "success" is true
 * fills the list, so after any error or failure the screen stays empty.
 */
package com.alvedor.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alvedor.api.ApiClient;
import com.alvedor.api.ApiService;
import com.alvedor.api.ResponseCallback;
import com.alvedor.base.BaseActivity;
import com.alvedor.model.Address;
import com.alvedor.util.AppUtils;
import com.alvedor.util.PreferenceHelper;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Response;

/** Lists the account's addresses; the one chosen becomes the selected address. */
public class AddressListActivity extends BaseActivity {
    /**
     * Created in onCreate and filled later by showAddresses once the answer arrives.
     */
    private ListView addressList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addressList = new ListView(this);
        setContentView(addressList);
        showProgressDialog(this, "Please wait...");
        ApiClient.create(ApiService.class).getAddresses("Bearer " + AppUtils.getAccessToken(this))
                .enqueue(new ResponseCallback<JsonObject>(this, true) {
                    @Override
                    protected void onFailure(Throwable t) {
                        hideProgressDialog();
                    }

                    @Override
                    protected void onError(Response<JsonObject> response) {
                        hideProgressDialog();
                    }

                    @Override
                    protected void onSuccess(Response<JsonObject> response) {
                        hideProgressDialog();
                        // isResponseValid already toasts the server's message when "success" is
                        // false, so this branch needs nothing else.
                        if (AppUtils.isResponseValid(AddressListActivity.this, response.body())) {
                            // The "addresses" member is written back to JSON text so Gson can bind
                            // it to Address objects.
                            showAddresses(AppUtils.fromJson(AppUtils.toJsonString(response.body().get("addresses")), Address[].class));
                        }
                    }
                });
    }

    /**
     * Labels are built in the array's order, so a tapped row's position indexes the same Address
     * in addresses.
     */
    private void showAddresses(final Address[] addresses) {
        ArrayList<String> labels = new ArrayList<>();
        for (Address address : addresses) {
            labels.add(address.getType() + "\n" + address.getAddress() + ", " + address.getCity());
        }
        addressList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        addressList.setOnItemClickListener((parent, view, position, id) -> {
            // Stored whole under the key that AppUtils.getSelectedAddress reads back.
            PreferenceHelper.saveToPreferences(this, "selected_address", addresses[position]);
            finish();
        });
    }
}
