package com.sollenex.android.common.userguide;

import com.google.gson.annotations.SerializedName;
import com.sollenex.android.community.model.User;

import java.util.List;

/**
 * One imported stock ("name (symbol)" as the list's title) and the users who write about it.
 */
public class RecommendUserByStock {

    @SerializedName("name_symbol")
    public String nameSymbol;

    public String symbol;

    public List<User> users;
}
