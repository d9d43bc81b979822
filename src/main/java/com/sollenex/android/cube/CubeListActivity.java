/*
 * Lists the cubes of the user passed in the intent, one text row per cube, fetched once when the
 * screen is created.
 */
package com.sollenex.android.cube;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;

/**
 * The cubes that a user ("extra_user") made: each cube's name and symbol.
 */
public class CubeListActivity extends AppBaseActivity {

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        setTitle(R.string.profile_cubes);
        // Starts empty; rows are added only when the request succeeds.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.user_list)).setAdapter(adapter);
        User user = getIntent().getParcelableExtra("extra_user");
        // Without a user, no request is made and the list stays empty.
        if (user == null) {
            return;
        }
        ApiManager.getHttpClient().getUserCubes(user.getUserId(), new ClientCallback<ArrayList<Cube>>(this) {
            @Override
            public void onSuccess(ArrayList<Cube> cubes) {
                for (Cube cube : cubes) {
                    // Each row is the name, two spaces and the symbol; rows are appended in the
                    // order the server returns them.
                    adapter.add(cube.getName() + "  " + cube.getSymbol());
                }
            }

            @Override
            public void onFailure(SNBFClientException e) {
                // A failed request leaves the list as it was and shows the error.
                ToastUtils.showError(e);
            }
        });
    }
}
