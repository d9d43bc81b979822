/*
 * Shows the top-ranked cubes of the market named by "extra_market" and opens a cube's page when
 * its row is tapped. The cubes list and the adapter's rows are filled together in one loop, so a
 * row's position is also the index of its cube.
 */
package com.sollenex.android.cube;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;

/**
 * The cube rankings: the cubes that the server ranks, each with its name, symbol and reason; a
 * row opens the cube.
 */
public class CubeTopListActivity extends AppBaseActivity {

    private ArrayAdapter<String> adapter;
    /**
     * Kept in step with the adapter: entry i is the cube behind row i.
     */
    private final ArrayList<Cube> cubes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        setTitle(R.string.cube_top_list_title);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) findViewById(R.id.user_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CubeTopListActivity.this, CubeActivity.class);
                // Opens the cube by symbol only; CubeActivity loads it again from the server.
                intent.putExtra("extra_cube_symbol", cubes.get(position).getSymbol());
                startActivity(intent);
            }
        });
        // Asks only for the first 20 ranked cubes (page 1, size 20); no later pages are loaded.
        ApiManager.getHttpClient().getCubeTopList(getIntent().getStringExtra("extra_market"), 1, 20,
                new ClientCallback<ArrayList<Cube>>(this) {
                    @Override
                    public void onSuccess(ArrayList<Cube> result) {
                        for (Cube cube : result) {
                            cubes.add(cube);
                            // A row holds the name and symbol on one line and the reason on the
                            // next.
                            adapter.add(cube.getName() + "  " + cube.getSymbol() + "\n" + cube.getRecommendReason());
                        }
                    }

                    @Override
                    public void onFailure(SNBFClientException e) {
                        ToastUtils.showError(e);
                    }
                });
    }
}
