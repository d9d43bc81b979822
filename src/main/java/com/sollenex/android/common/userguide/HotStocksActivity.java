/*
 * Shows hot stocks in a grid. The activity sets up an adapter with no data. The presenter, built
 * with this activity as its view, later delivers the list through showHotStocks, which rebinds the
 * grid.
 */
package com.sollenex.android.common.userguide;

import android.os.Bundle;
import android.widget.GridView;

import com.sollenex.android.R;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.base.Presenter;
import com.sollenex.android.common.userguide.contract.HotStocksContract;
import com.sollenex.android.common.userguide.presenter.HotStocksPresenter;
import com.sollenex.android.community.model.RecommendStock;

import java.util.List;

public class HotStocksActivity extends MVPBaseActivity implements HotStocksContract.IView {

    public HotStocksPresenter createPresenter() {
        return new HotStocksPresenter(this);
    }

    @Override
    public Presenter providePresenter() {
        return createPresenter();
    }

    private HotStockAdapter adapter;
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_stocks);
        setTitle(R.string.user_guide_hot_stocks);
        initGridView();
    }

    private void initGridView() {
        gridView = (GridView) findViewById(R.id.gv_hot_stock);
        // The grid starts empty, since a null list counts as zero items, until showHotStocks
        // supplies data.
        adapter = new HotStockAdapter(this, null);
        gridView.setAdapter(adapter);
    }


    @Override
    public void showHotStocks(List<RecommendStock> list) {
        // A null list clears the grid, because the adapter treats null as no items.
        adapter.setStocks(list);
    }
}
