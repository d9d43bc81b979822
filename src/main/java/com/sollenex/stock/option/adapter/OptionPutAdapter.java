package com.sollenex.stock.option.adapter;

import android.content.Context;

import com.sollenex.stock.option.model.OptionChain;

/**
 * The contracts of one expiration date, a row a contract, by the strike price that the row holds
 * (rather than the distance the calls' list keys its rows by).
 */
public class OptionPutAdapter extends OptionCallAdapter {

    public OptionPutAdapter(Context context) {
        super(context);
    }

    @Override
    protected double strikeOf(OptionChain option) {
        return option.getStrikePrice();
    }

    @Override
    protected OptionChain.Contracts.Contract contractOf(OptionChain option) {
        return option.getContracts() == null || option.getContracts().isEmpty() ? null : option.getContracts().get(0);
    }
}
