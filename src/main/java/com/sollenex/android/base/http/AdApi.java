/*
 * Builds and sends the app's server requests. Most request methods fill a fresh parameter map
 * through put, which turns each caller value into a string, then hand the path, the map and the
 * caller's callback to the shared HTTP client through get, post or a direct client call, and
 * return the client's request handle. put decides each parameter's presence and form from its Java
 * type: primitives are always sent and null objects never are. A few methods fix the callback's
 * answer type before sending, two build a status group from the parsed answer, and three send with
 * a logging callback and return nothing.
 */
package com.sollenex.android.base.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.base.h5.FundApi;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.temp.stock.QuoteSnapshot;
import com.sollenex.temp.stock.StockHttpService;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's API: each method is one request to one endpoint of the server, sent through the
 * client that {@link FoundationManager} holds, with the caller's values as its parameters
 * (snake_case names; lists and arrays joined by commas, maps spread into single parameters).
 * Reads are GET, changes are POST. The answer is parsed into the callback's type.
 */
public class AdApi implements StockHttpService {

    /**
     * Stays null until getStockApi first runs; from then on it holds the one helper made for this
     * AdApi, which was given this instance as its constructor argument.
     */
    private StockQuoteApi stockApi;
    /**
     * Stays null until getFundApi first runs, so code inside this class should read it through the
     * getter rather than the field.
     */
    private FundApi fundApi;

    /**
     * The fund service's endpoints.
     */
    public FundApi getFundApi() {
        // Only the first call creates the helper; every later call on the same AdApi returns that
        // same object, while a second AdApi instance starts with none and makes its own.
        if (fundApi == null) {
            fundApi = new FundApi();
        }
        return fundApi;
    }

    /**
     * The stock endpoints of top list settings and ETF kinds.
     */
    public StockQuoteApi getStockApi() {
        // Created once per AdApi and handed this instance, so the stock helper is tied to the
        // AdApi that made it rather than to a new one.
        if (stockApi == null) {
            stockApi = new StockQuoteApi(this);
        }
        return stockApi;
    }

    <T> HttpRequest<T> get(String path, Map<String, String> params, HttpCallback<T> callback) {
        // The client is looked up from FoundationManager at every call instead of being kept in a
        // field, so whatever client the manager holds at that moment sends the request; the
        // trailing null fills the client's last argument, as in the other wrappers here.
        return FoundationManager.getInstance().getHttpClient().get(path, params, callback, null);
    }

    <T> HttpRequest<T> get(String path, Map<String, String> params, SNBFRequestPolicy policy, HttpCallback<T> callback) {
        // A null policy is treated as no policy: the request goes through the plain get above, so
        // fetchIndustryPlates and the other policy-taking methods may be passed null and then
        // behave like every other read.
        if (policy == null) {
            return get(path, params, callback);
        }
        // Only a non-null policy reaches getWithPolicy, which gets the same path, map and callback
        // as the plain call plus the policy itself.
        return FoundationManager.getInstance().getHttpClient().getWithPolicy(path, params, policy, callback, null);
    }

    <T> HttpRequest<T> post(String path, Map<String, String> params, HttpCallback<T> callback) {
        // Every change method ends here; like get, it passes the map exactly as the caller's puts
        // left it and adds no parameters of its own.
        return FoundationManager.getInstance().getHttpClient().post(path, params, callback, null);
    }

    /**
     * Adds one value as a parameter; null leaves the parameter out.
     */
    static void put(Map<String, String> params, String key, Object value) {
        // Dropping null here is what makes Object, Integer and String parameters optional:
        // fetchQuoteDetail with a null extend sends only symbol. Primitive arguments are boxed on
        // the way in, so they never hit this branch and are always sent, 0 and false included.
        if (value == null) {
            return;
        }
        // A map is spread rather than nested: the key argument is ignored and each entry becomes
        // its own parameter, so getChartJson sends the query's keys and never one named query.
        // Because HashMap.put replaces, an entry whose key matches an earlier parameter overwrites
        // it, and a later put overwrites the entry.
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Entries are checked one at a time, so an entry with a null key or value is
                // skipped while the rest of the map is still sent; both sides are written with
                // String.valueOf.
                if (entry.getKey() != null && entry.getValue() != null) {
                    params.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
            return;
        }
        // This test comes before the general array case, so a byte array is never joined element
        // by element: it becomes one Base64 string with no line breaks, where 3 bytes encode to 4
        // characters and 4 bytes to 8, padding included.
        if (value instanceof byte[]) {
            params.put(key, android.util.Base64.encodeToString((byte[]) value, android.util.Base64.NO_WRAP));
            return;
        }
        // Lists, sets and arrays of any element type become one comma-separated value, e.g. a list
        // of S1, S2, S3 gives S1,S2,S3. Items are written through their toString, so callers must
        // keep commas out of items for the receiver to split them back into the same items.
        if (value instanceof Collection || value.getClass().isArray()) {
            StringBuilder joined = new StringBuilder();
            if (value instanceof Collection) {
                for (Object item : (Collection<?>) value) {
                    joined.append(joined.length() > 0 ? "," : "").append(item);
                }
            } else {
                // Array.getLength and Array.get work on primitive arrays too, boxing each element,
                // so an int array of 1, 2, 3 gives 1,2,3 without a separate loop per element type.
                for (int i = 0; i < Array.getLength(value); i++) {
                    joined.append(i > 0 ? "," : "").append(Array.get(value, i));
                }
            }
            params.put(key, joined.toString());
            return;
        }
        // Every other value goes through String.valueOf: a long 42 gives 42, a boolean gives true
        // or false, an int -5 gives -5, and a double price of 12.5 gives 12.5 through
        // Double.toString.
        params.put(key, String.valueOf(value));
    }

    /**
     * For requests whose caller wants no answer: a failure is only logged.
     */
    static class LoggingCallback extends HttpCallback<JsonElement> {
        /**
         * The label put into the warning, so the log line names which fire-and-forget request
         * failed; each of the three update methods that use this class passes its own method name.
         */
        private final String name;

        LoggingCallback(String name) {
            this.name = name;
        }

        /**
         * Only failure is overridden; what happens on success is whatever HttpCallback does by
         * default, and no result or error reaches the code that started the request. The warning
         * is logged under the tag AdApi with the exception attached, so its stack trace is kept.
         */
        @Override
        public void onFailure(SNBFClientException error) {
            android.util.Log.w("AdApi", name + " failed", error);
        }
    }

    /**
     * The status id is a long, so it is always in the POST, even when it is 0; addFavorite,
     * favoriteStatus and the other status-id actions below build this same one-parameter map for
     * their own paths.
     */
    public <T> HttpRequest<T> addFavorite(long statusId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "status_id", statusId);
        return post("/add_favorite", params, callback);
    }

    /**
     * code is an Object, so its runtime type picks its form: a String goes as is, a list or array
     * is comma-joined, a map is spread into its own parameters, and null leaves code out, while
     * the int type is always sent.
     */
    public <T> HttpRequest<T> addStock(Object code, int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "code", code);
        put(params, "type", type);
        return post("/add_stock", params, callback);
    }

    /**
     * The symbols array is joined with commas, so two symbols S1 and S2 go out as S1,S2; a null
     * array leaves symbols out, yet category, being an int, is still present. param follows put's
     * rules for whatever runtime type it has.
     */
    public <T> HttpRequest<T> addStocksToPortfolio(String[] symbols, Object param, int category, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbols", symbols);
        put(params, "param", param);
        put(params, "category", category);
        return post("/add_stocks_to_portfolio", params, callback);
    }

    /**
     * pids and group_names are joined into two separate comma lists; nothing here checks that the
     * two arrays have the same length, so keeping them aligned by position is the caller's job.
     */
    public <T> HttpRequest<T> batchUpdateStockGroups(String[] pids, String[] groupNames, int category, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "pids", pids);
        put(params, "group_names", groupNames);
        put(params, "category", category);
        return post("/batch_update_stock_groups", params, callback);
    }

    /**
     * codes is a String and goes out unchanged, so a caller with several codes must join them
     * itself, unlike followStocks, whose Object parameter lets put join a list.
     */
    public <T> HttpRequest<T> cancelFollowStocks(String codes, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "codes", codes);
        return post("/cancel_follow_stocks", params, callback);
    }

    /**
     * Each of the four string ids is optional through put, so the POST can go out with fewer than
     * four parameters; nothing here requires any of them, and any check is left to whatever
     * receives the request.
     */
    public <T> HttpRequest<T> cancelOrder(String xoid, String tid, String aid, String orderXoid, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "xoid", xoid);
        put(params, "tid", tid);
        put(params, "aid", aid);
        put(params, "order_xoid", orderXoid);
        return post("/cancel_order", params, callback);
    }

    /**
     * The int type is the only parameter and is always sent; cancelStatusMark and cancelStatusTop
     * below build the very same one-parameter POST for their own paths.
     */
    public <T> HttpRequest<T> cancelPromotion(int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        return post("/cancel_promotion", params, callback);
    }

    public <T> HttpRequest<T> cancelStatusMark(int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        return post("/cancel_status_mark", params, callback);
    }

    public <T> HttpRequest<T> cancelStatusTop(int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        return post("/cancel_status_top", params, callback);
    }

    /**
     * No parameters: the empty map still goes through get, so the request carries only what the
     * client itself adds.
     */
    public <T> HttpRequest<T> checkCreateCube(HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        return get("/check_create_cube", params, callback);
    }

    /**
     * Both strings are optional through put; the request is a GET, like the other reads in this
     * class, even though it checks something.
     */
    public <T> HttpRequest<T> checkGeetest(String sessionToken, String loginType, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "session_token", sessionToken);
        put(params, "login_type", loginType);
        return get("/check_geetest", params, callback);
    }

    /**
     * Sent as a GET despite being a check. content_text, param and check_type follow put's rules
     * for their runtime types, so a map passed as param would be spread; since is a long and
     * always present.
     */
    public <T> HttpRequest<T> checkPostContent(Object contentText, Object param, Object checkType, long since, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "content_text", contentText);
        put(params, "param", param);
        put(params, "check_type", checkType);
        put(params, "since", since);
        return get("/check_post_content", params, callback);
    }

    /**
     * Same shape as closeAdvertisement below, but with user_id and page_id in place of uid and
     * pos_name and a different path; promotion_id, an Object, is dropped when null.
     */
    public <T> HttpRequest<T> closeAd(long userId, String channel, String pageId, Object promotionId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "user_id", userId);
        put(params, "channel", channel);
        put(params, "page_id", pageId);
        put(params, "promotion_id", promotionId);
        return post("/close_ad", params, callback);
    }

    /**
     * The ids and names here go under uid and pos_name; callers switching between the two close
     * methods must pass the matching values, since put only copies what it gets.
     */
    public <T> HttpRequest<T> closeAdvertisement(long uid, String channel, String posName, Object promotionId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "uid", uid);
        put(params, "channel", channel);
        put(params, "pos_name", posName);
        put(params, "promotion_id", promotionId);
        return post("/close_advertisement", params, callback);
    }

    /**
     * type is a String here, unlike the int type of the cancel methods, so a null type produces a
     * POST with no parameters at all.
     */
    public <T> HttpRequest<T> closeGuide(String type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        return post("/close_guide", params, callback);
    }

    /**
     * The group name goes out under the key input, unchanged; a null input sends a POST with an
     * empty map.
     */
    public <T> HttpRequest<T> createFriendshipGroup(String input, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "input", input);
        return post("/create_friendship_group", params, callback);
    }

    /**
     * The symbols list is joined with commas, e.g. S1 and S2 become S1,S2, and category is always
     * sent.
     */
    public <T> HttpRequest<T> createPortfolioGroups(int category, List<String> symbols, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "category", category);
        put(params, "symbols", symbols);
        // The answer type is set on the callback before the request is handed to the client, so
        // the answer is read as a Gson JsonObject.
        callback.setAnswerType(com.google.gson.JsonObject.class);
        return post("/create_portfolio_groups", params, callback);
    }

    /**
     * The long id is always sent; deletePortfolioGroup just below builds the identical id-only map
     * for a different path, so passing a comment id to the wrong one still forms a valid-looking
     * request.
     */
    public <T> HttpRequest<T> deleteComment(long id, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "id", id);
        return post("/delete_comment", params, callback);
    }

    public <T> HttpRequest<T> deletePortfolioGroup(long id, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "id", id);
        return post("/delete_portfolio_group", params, callback);
    }

    /**
     * Deleting a status sends only its long id, always present, by POST; the server decides
     * whether the signed-in user may delete it.
     */
    public <T> HttpRequest<T> deleteStatus(long statusId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "status_id", statusId);
        return post("/delete_status", params, callback);
    }

    public <T> HttpRequest<T> favoriteStatus(long statusId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "status_id", statusId);
        return post("/favorite_status", params, callback);
    }

    /**
     * The most general path in the class: a single int selector, always sent, and no other
     * parameters.
     */
    public <T> HttpRequest<T> fetch(int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        return get("/fetch", params, callback);
    }

    /**
     * page and count are ints and always present, so a caller can't get server defaults by leaving
     * them out; it has to pass real numbers.
     */
    public <T> HttpRequest<T> fetchActiveFollowers(String stockSymbol, int page, int count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "stock_symbol", stockSymbol);
        put(params, "page", page);
        put(params, "count", count);
        // The anonymous TypeToken subclass keeps ArrayList<User> with its element type, which a
        // plain class literal can't, so the answer is read as a list of User objects.
        callback.setAnswerType(new com.google.gson.reflect.TypeToken<java.util.ArrayList<com.sollenex.android.community.model.User>>() {
        }.getType());
        return get("/fetch_active_followers", params, callback);
    }

    /**
     * Seven values: type, page and count are ints and always sent; symbol, type2, param and param2
     * only when non-null, with the two Objects following put's type rules.
     */
    public <T> HttpRequest<T> fetchBigEvents(String symbol, int type, String type2, Object param, Object param2, int page, int count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "type", type);
        put(params, "type2", type2);
        put(params, "param", param);
        put(params, "param2", param2);
        put(params, "page", page);
        put(params, "count", count);
        return get("/fetch_big_events", params, callback);
    }

    /**
     * stock_code, open_date and clearance_date are Objects, so a date object is written through
     * its toString by String.valueOf; no date formatting happens here, so callers pass the text
     * form they want sent.
     */
    public <T> HttpRequest<T> fetchClearedPositionDetail(String aid, String tid, Object stockCode, Object openDate, Object clearanceDate, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "aid", aid);
        put(params, "tid", tid);
        put(params, "stock_code", stockCode);
        put(params, "open_date", openDate);
        put(params, "clearance_date", clearanceDate);
        return get("/fetch_cleared_position_detail", params, callback);
    }

    /**
     * Builds the same status_id-only map as getCommentConfig, sent to a different path; the id is
     * a long and always present.
     */
    public <T> HttpRequest<T> fetchCommentConfig(long statusId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "status_id", statusId);
        return get("/fetch_comment_config", params, callback);
    }

    /** The portfolio (cube) with this symbol. */
    public <T> HttpRequest<T> fetchCube(String symbol, HttpCallback<T> callback) {
        // A null symbol leaves the request with no parameters at all.
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return get("/fetch_cube", params, callback);
    }

    public <T> HttpRequest<T> fetchCompanyExecutives(String symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return get("/fetch_company_executives", params, callback);
    }

    /**
     * Like the other symbol-only reads, it sends exactly one parameter, or none when symbol is
     * null.
     */
    public <T> HttpRequest<T> fetchDividendPlans(String symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return get("/fetch_dividend_plans", params, callback);
    }

    /**
     * Paging values are sent as given: nothing checks them, so 0 or a negative page reaches the
     * request unchanged.
     */
    public <T> HttpRequest<T> fetchEditorials(int page, int count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "page", page);
        put(params, "count", count);
        return get("/fetch_editorials", params, callback);
    }

    /**
     * Two overloads share this path; this one never sends market, and the other with a null market
     * builds exactly the same map.
     */
    public <T> HttpRequest<T> fetchF10Data(String symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return get("/fetch_f10_data", params, callback);
    }

    /**
     * market is an optional String; passing null here gives the same request as the one-argument
     * overload above.
     */
    public <T> HttpRequest<T> fetchF10Data(String symbol, String market, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "market", market);
        return get("/fetch_f10_data", params, callback);
    }

    /**
     * query is an Object: a map passed here is spread, so the request carries the map's own keys
     * and no parameter named query; any other object goes out as one query value.
     */
    public <T> HttpRequest<T> fetchFinanceValuation(Object query, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "query", query);
        return get("/fetch_finance_valuation", params, callback);
    }

    public <T> HttpRequest<T> fetchFundDetail(String fundCode, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "fund_code", fundCode);
        return get("/fetch_fund_detail", params, callback);
    }

    /**
     * range is an int and always sent, next to the optional fund code.
     */
    public <T> HttpRequest<T> fetchFundGrowth(String fundCode, int range, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "fund_code", fundCode);
        put(params, "range", range);
        return get("/fetch_fund_growth", params, callback);
    }

    /**
     * Six paging and sorting values; getFundPortfolioList further down sends the identical map
     * shape to another path, so the two differ only in where they go.
     */
    public <T> HttpRequest<T> fetchFundPortfolios(Object parentType, int type, String orderBy, String order, int page, int pageSize, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "parent_type", parentType);
        put(params, "type", type);
        put(params, "order_by", orderBy);
        put(params, "order", order);
        put(params, "page", page);
        put(params, "page_size", pageSize);
        return get("/fetch_fund_portfolios", params, callback);
    }

    public <T> HttpRequest<T> fetchGestureSetting(String key, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "key", key);
        return get("/fetch_gesture_setting", params, callback);
    }

    /**
     * No parameters; the request goes out with the empty map.
     */
    public <T> HttpRequest<T> fetchHgtInfo(HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        return get("/fetch_hgt_info", params, callback);
    }

    /**
     * symbol only, sent to the leaders path for that market; null symbol leaves the map empty.
     */
    public <T> HttpRequest<T> fetchHkCompanyLeaders(String symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return get("/fetch_hk_company_leaders", params, callback);
    }

    /**
     * page and type are ints and always sent, so the request always carries them even when the
     * symbol is null.
     */
    public <T> HttpRequest<T> fetchHkDividends(String symbol, int page, int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "page", page);
        put(params, "type", type);
        return get("/fetch_hk_dividends", params, callback);
    }

    /**
     * tag_id is a long and always sent, so an id of 0 goes out as 0 instead of being left out.
     */
    public <T> HttpRequest<T> fetchHotData(long tagId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "tag_id", tagId);
        return get("/fetch_hot_data", params, callback);
    }

    /**
     * fetchIndexList and fetchIndexes just below build the same type-only map and differ only in
     * path.
     */
    public <T> HttpRequest<T> fetchIndexList(String type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        return get("/fetch_index_list", params, callback);
    }

    public <T> HttpRequest<T> fetchIndexes(String type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        return get("/fetch_indexes", params, callback);
    }

    /**
     * type and type2 are both optional Strings, next to the optional symbol; a call with three
     * nulls sends no parameters.
     */
    public <T> HttpRequest<T> fetchIndustryCompare(String symbol, String type, String type2, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "type", type);
        put(params, "type2", type2);
        return get("/fetch_industry_compare", params, callback);
    }

    /**
     * One of the four reads that take a request policy, with fetchIndustryList, the seven-argument
     * fetchIndustryStocks and requestPlateList; it goes to the policy-aware get, so a null policy
     * gives a plain request.
     */
    public <T> HttpRequest<T> fetchIndustryPlates(int page, int count, String plateType, String sortField, String sortOrder, SNBFRequestPolicy requestPolicy, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "page", page);
        put(params, "count", count);
        put(params, "plate_type", plateType);
        put(params, "sort_field", sortField);
        put(params, "sort_order", sortOrder);
        return get("/fetch_industry_plates", params, requestPolicy, callback);
    }

    /**
     * Differs from fetchIndustryPlates only in its sort keys, order_by and order instead of
     * sort_field and sort_order, and in its path; both forward the policy the same way.
     */
    public <T> HttpRequest<T> fetchIndustryList(int page, int count, String plateType, String orderBy, String order, SNBFRequestPolicy requestPolicy, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "page", page);
        put(params, "count", count);
        put(params, "plate_type", plateType);
        put(params, "order_by", orderBy);
        put(params, "order", order);
        return get("/fetch_industry_list", params, requestPolicy, callback);
    }

    /**
     * Two overloads share this path: this one sends only the industry code and class, the other a
     * paged, sorted query that also takes a request policy.
     */
    public <T> HttpRequest<T> fetchIndustryStocks(String industryCode, String industryClass, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "industry_code", industryCode);
        put(params, "industry_class", industryClass);
        return get("/fetch_industry_stocks", params, callback);
    }

    /**
     * Forwards the policy through get, so with null it is the plain GET; type and page_size are
     * always sent, the three strings only when non-null.
     */
    public <T> HttpRequest<T> fetchIndustryStocks(int type, int pageSize, String industryCode, String order, String orderBy, SNBFRequestPolicy requestPolicy, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        put(params, "page_size", pageSize);
        put(params, "industry_code", industryCode);
        put(params, "order", order);
        put(params, "order_by", orderBy);
        return get("/fetch_industry_stocks", params, requestPolicy, callback);
    }

    public <T> HttpRequest<T> fetchInterestStocks(HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        return get("/fetch_interest_stocks", params, callback);
    }

    /**
     * selected_status_code is optional; page and type are ints and always present.
     */
    public <T> HttpRequest<T> fetchKcbApplied(String selectedStatusCode, int page, int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "selected_status_code", selectedStatusCode);
        put(params, "page", page);
        put(params, "type", type);
        return get("/fetch_kcb_applied", params, callback);
    }

    /**
     * Both values are ints and always sent, so this request never goes out empty.
     */
    public <T> HttpRequest<T> fetchKcbQualified(int page, int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "page", page);
        put(params, "type", type);
        return get("/fetch_kcb_qualified", params, callback);
    }

    public <T> HttpRequest<T> fetchLimitUpAndDown(String period, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "period", period);
        return get("/fetch_limit_up_and_down", params, callback);
    }

    /**
     * param is the only Object here, and its runtime type decides whether it becomes one value, a
     * comma list or several spread parameters; page and count are always present.
     */
    public <T> HttpRequest<T> fetchList(String type, String market, Object param, String order, String direction, int page, int count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        put(params, "market", market);
        put(params, "param", param);
        put(params, "order", order);
        put(params, "direction", direction);
        put(params, "page", page);
        put(params, "count", count);
        return get("/fetch_list", params, callback);
    }

    /**
     * Declared as a Map, so the query is always spread: each entry becomes a top-level parameter,
     * entries with null values are dropped, and a null map sends nothing.
     */
    public <T> HttpRequest<T> fetchMarginTradingByCategory(Map<String, String> query, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "query", query);
        return get("/fetch_margin_trading_by_category", params, callback);
    }

    public <T> HttpRequest<T> fetchMarginTradingSummary(int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        return get("/fetch_margin_trading_summary", params, callback);
    }

    /**
     * timestamp and end are Strings sent as given, so any time format is decided by the caller;
     * getMarketChanges further down sends start_time and end_time to another path.
     */
    public <T> HttpRequest<T> fetchMarketChanges(String timestamp, String end, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "timestamp", timestamp);
        put(params, "end", end);
        return get("/fetch_market_changes", params, callback);
    }

    /**
     * No parameters; only the path tells the server what is asked for.
     */
    public <T> HttpRequest<T> fetchNewStockCount(HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        return get("/fetch_new_stock_count", params, callback);
    }

    /**
     * extended is a boolean, so it is always sent as true or false; aid is dropped when null.
     */
    public <T> HttpRequest<T> fetchPositions(String aid, boolean extended, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "aid", aid);
        put(params, "extended", extended);
        return get("/fetch_positions", params, callback);
    }

    /**
     * Both cursors are longs and always sent, so a caller with no cursor still passes a number
     * such as 0; pending_add_tip is the only value that can be left out.
     */
    public <T> HttpRequest<T> fetchPublicTimeline(long sinceId, long maxId, int type, int category, String pendingAddTip, long tagId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "since_id", sinceId);
        put(params, "max_id", maxId);
        put(params, "type", type);
        put(params, "category", category);
        put(params, "pending_add_tip", pendingAddTip);
        put(params, "tag_id", tagId);
        return get("/fetch_public_timeline", params, callback);
    }

    public <T> HttpRequest<T> fetchQuote(String symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return get("/fetch_quote", params, callback);
    }

    /**
     * market is optional, so a null gives the same request shape as fetchQuote with symbol alone
     * but on a different path.
     */
    public <T> HttpRequest<T> fetchQuotePercents(String symbol, String market, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "market", market);
        return get("/fetch_quote_percents", params, callback);
    }

    /**
     * Two overloads share this path with different parameter names: this one sends a ready-made
     * batch_symbols string and is_rhq, the other a list joined into symbols plus flag and
     * extended.
     */
    public <T> HttpRequest<T> fetchQuotes(String batchSymbols, boolean isRhq, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "batch_symbols", batchSymbols);
        put(params, "is_rhq", isRhq);
        return get("/fetch_quotes", params, callback);
    }

    /**
     * The list is joined, e.g. S1 and S2 become S1,S2; a null list leaves symbols out while both
     * booleans are still sent.
     */
    public <T> HttpRequest<T> fetchQuotes(List<String> symbols, boolean flag, boolean extended, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbols", symbols);
        put(params, "flag", flag);
        put(params, "extended", extended);
        return get("/fetch_quotes", params, callback);
    }

    /**
     * Sends an empty map; getRiseFallDistribution further down also sends an empty map, to its own
     * path.
     */
    public <T> HttpRequest<T> fetchRiseFallDistribution(HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        return get("/fetch_rise_fall_distribution", params, callback);
    }

    /**
     * request is an Object, so a map of conditions is spread into separate parameters and a list
     * would be comma-joined; extended is always sent.
     */
    public <T> HttpRequest<T> fetchScreener(Object request, boolean extended, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "request", request);
        put(params, "extended", extended);
        return get("/fetch_screener", params, callback);
    }

    /** The stocks that one screening strategy picks, a page at a time. */
    public <T> HttpRequest<T> fetchSelectorStocks(long selectorId, int page, int count, HttpCallback<T> callback) {
        // selector_id is a long and always present, as are page and count, so a request for
        // selector 0 is still sent with that id.
        Map<String, String> params = new HashMap<>();
        put(params, "selector_id", selectorId);
        put(params, "page", page);
        put(params, "count", count);
        return get("/fetch_selector_stocks", params, callback);
    }

    /**
     * date and symbol are Objects; a date object is written through its toString, so the caller
     * decides the text by the type it passes.
     */
    public <T> HttpRequest<T> fetchSharePrice(String aid, Object date, Object symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "aid", aid);
        put(params, "date", date);
        put(params, "symbol", symbol);
        return get("/fetch_share_price", params, callback);
    }

    /**
     * max_id and id are longs and always sent, so the first page is asked for with whatever number
     * the caller picks, not by leaving the cursor out.
     */
    public <T> HttpRequest<T> fetchSpLiveHistory(int type, long id, long maxId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        put(params, "id", id);
        put(params, "max_id", maxId);
        return get("/fetch_sp_live_history", params, callback);
    }

    /**
     * tran_last_id and max_id are both longs and always present, next to the int page.
     */
    public <T> HttpRequest<T> fetchSpLiveStatuses(int page, long tranLastId, long maxId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "page", page);
        put(params, "tran_last_id", tranLastId);
        put(params, "max_id", maxId);
        return get("/fetch_sp_live_statuses", params, callback);
    }

    /**
     * session_id is an int here while the ids elsewhere are longs; key and type are optional
     * strings.
     */
    public <T> HttpRequest<T> fetchSpRank(String key, int sessionId, int page, String type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "key", key);
        put(params, "session_id", sessionId);
        put(params, "page", page);
        put(params, "type", type);
        return get("/fetch_sp_rank", params, callback);
    }

    public <T> HttpRequest<T> fetchSpStatus(HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        return get("/fetch_sp_status", params, callback);
    }

    /**
     * One long id, always sent; fetchStatusRelays below adds a cursor and a type to the same id.
     */
    public <T> HttpRequest<T> fetchStatusCard(long statusId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "status_id", statusId);
        return get("/fetch_status_card", params, callback);
    }

    /**
     * max_id is an Object here, so a null cursor is left out entirely, unlike the long cursors of
     * the timeline reads, which are always sent.
     */
    public <T> HttpRequest<T> fetchStatusRelays(long statusId, Object maxId, int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "status_id", statusId);
        put(params, "max_id", maxId);
        put(params, "type", type);
        return get("/fetch_status_relays", params, callback);
    }

    public <T> HttpRequest<T> fetchStockFollowers(String stockSymbol, int page, int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "stock_symbol", stockSymbol);
        put(params, "page", page);
        put(params, "type", type);
        // The answer type is set on the callback before sending, so the answer is read as a
        // StockFollowersBean.
        callback.setAnswerType(com.sollenex.android.stock.model.StockFollowersBean.class);
        return get("/fetch_stock_followers", params, callback);
    }

    public <T> HttpRequest<T> fetchStockQuote(String symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return get("/fetch_stock_quote", params, callback);
    }

    /**
     * sort_column and order are optional strings; param follows put's type rules; page and count
     * are always sent.
     */
    public <T> HttpRequest<T> fetchStockRank(String key, String market, Object param, String sortColumn, String order, int page, int count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "key", key);
        put(params, "market", market);
        put(params, "param", param);
        put(params, "sort_column", sortColumn);
        put(params, "order", order);
        put(params, "page", page);
        put(params, "count", count);
        return get("/fetch_stock_rank", params, callback);
    }

    /**
     * key and type are both optional, so a call with two nulls sends no parameters.
     */
    public <T> HttpRequest<T> fetchSwitchSettings(String key, String type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "key", key);
        put(params, "type", type);
        return get("/fetch_switch_settings", params, callback);
    }

    /**
     * type and page_size are ints and always sent; param follows put's rules, and the two api_
     * strings are dropped when null.
     */
    public <T> HttpRequest<T> fetchTopList(String apiMarket, String apiType, Object param, String sortField, String order, int type, int pageSize, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "api_market", apiMarket);
        put(params, "api_type", apiType);
        put(params, "param", param);
        put(params, "sort_field", sortField);
        put(params, "order", order);
        put(params, "type", type);
        put(params, "page_size", pageSize);
        return get("/fetch_top_list", params, callback);
    }

    /**
     * A single int selector, always present.
     */
    public <T> HttpRequest<T> fetchTopStocks(int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        return get("/fetch_top_stocks", params, callback);
    }

    public <T> HttpRequest<T> fetchTradeBrokers(HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        return get("/fetch_trade_brokers", params, callback);
    }

    /**
     * Both values are Objects, so a list of symbols is comma-joined and a null one is left out.
     */
    public <T> HttpRequest<T> fetchTradeDelegations(Object symbol, Object type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "type", type);
        return get("/fetch_trade_delegations", params, callback);
    }

    /**
     * cur is a String sent as given, next to the optional account id.
     */
    public <T> HttpRequest<T> fetchTransactionHistory(String aid, String cur, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "aid", aid);
        put(params, "cur", cur);
        return get("/fetch_transaction_history", params, callback);
    }

    /**
     * fetchUser and getUser both send one uid string, only to different paths.
     */
    public <T> HttpRequest<T> fetchUser(String uid, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "uid", uid);
        return get("/fetch_user", params, callback);
    }

    /**
     * ids is an Object: a list or array of ids becomes one comma value, e.g. 1, 2, 3 gives 1,2,3;
     * a single number goes out as its digits.
     */
    public <T> HttpRequest<T> fetchUsers(Object ids, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "ids", ids);
        return get("/fetch_users", params, callback);
    }

    /**
     * t1 and t2 are longs and always sent, so the time range is always part of the request;
     * extended is always true or false.
     */
    public <T> HttpRequest<T> fetchWinnersList(String market, long t1, long t2, boolean extended, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "market", market);
        put(params, "t1", t1);
        put(params, "t2", t2);
        put(params, "extended", extended);
        return get("/fetch_winners_list", params, callback);
    }

    /**
     * follow posts user_id, while followUser further down posts author_id; the id is a long and
     * always present.
     */
    public <T> HttpRequest<T> follow(long userId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "user_id", userId);
        return post("/follow", params, callback);
    }

    /**
     * symbol is an Object, so a list of cube symbols would be joined with commas; type is always
     * sent.
     */
    public <T> HttpRequest<T> followCube(Object symbol, int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "type", type);
        return post("/follow_cube", params, callback);
    }

    /**
     * followRecommendedUser and followWithMessage further down build the same user_id and
     * rec_extra_msg map for different paths; a map passed as rec_extra_msg is spread into its own
     * parameters.
     */
    public <T> HttpRequest<T> followRecommendedUser(long userId, Object recExtraMsg, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "user_id", userId);
        put(params, "rec_extra_msg", recExtraMsg);
        return post("/follow_recommended_user", params, callback);
    }

    /**
     * followStock sends stock_symbol and type; followStockSymbol just below sends symbol and
     * follow_type to its own path.
     */
    public <T> HttpRequest<T> followStock(String stockSymbol, int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "stock_symbol", stockSymbol);
        put(params, "type", type);
        return post("/follow_stock", params, callback);
    }

    public <T> HttpRequest<T> followStockSymbol(String symbol, int followType, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "follow_type", followType);
        return post("/follow_stock_symbol", params, callback);
    }

    /**
     * symbols is an Object, so a list becomes one comma value; type is an int and always sent.
     */
    public <T> HttpRequest<T> followStocks(Object symbols, int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbols", symbols);
        put(params, "type", type);
        return post("/follow_stocks", params, callback);
    }

    /**
     * The topic id is a String and goes out under topic_id unchanged.
     */
    public <T> HttpRequest<T> followTopic(String topicID, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "topic_id", topicID);
        return post("/follow_topic", params, callback);
    }

    /**
     * Posts author_id where follow posts user_id; unfollowUser further down mirrors it with the
     * same answer type on its own path.
     */
    public <T> HttpRequest<T> followUser(long authorId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "author_id", authorId);
        // A callback made without its type argument gets the plain result.
        callback.setAnswerType(com.sollenex.gear.common.bean.ApiResponse.class);
        return post("/follow_user", params, callback);
    }

    /**
     * follow_ids is an Object: a list or array of ids is joined with commas, a single id goes out
     * as one value.
     */
    public <T> HttpRequest<T> followUsers(Object followIds, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "follow_ids", followIds);
        return post("/follow_users", params, callback);
    }

    public <T> HttpRequest<T> followWithMessage(long userId, Object recExtraMsg, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "user_id", userId);
        put(params, "rec_extra_msg", recExtraMsg);
        return post("/follow_with_message", params, callback);
    }

    /**
     * channel and position are optional strings; with both null the ads request carries no
     * parameters.
     */
    public <T> HttpRequest<T> getAds(String channel, String position, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "channel", channel);
        put(params, "position", position);
        return get("/get_ads", params, callback);
    }

    /**
     * type and page_size are ints and always sent; market_code, key and order are dropped when
     * null.
     */
    public <T> HttpRequest<T> getAhStockQuotes(String marketCode, String key, String order, int type, int pageSize, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "market_code", marketCode);
        put(params, "key", key);
        put(params, "order", order);
        put(params, "type", type);
        put(params, "page_size", pageSize);
        return get("/get_ah_stock_quotes", params, callback);
    }

    /**
     * The int selector goes out as type2, while the String selector takes the plain type key.
     */
    public <T> HttpRequest<T> getAhStockRank(String type, String order, int page, int type2, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        put(params, "order", order);
        put(params, "page", page);
        put(params, "type2", type2);
        return get("/get_ah_stock_rank", params, callback);
    }

    /**
     * One optional type string decides which settings are read.
     */
    public <T> HttpRequest<T> getAlgorithmSettings(String type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        return get("/get_algorithm_settings", params, callback);
    }

    public <T> HttpRequest<T> getAlgorithms(String uid, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "uid", uid);
        return get("/get_algorithms", params, callback);
    }

    /**
     * The user id is a String here, unlike the long user_id of most other methods, so a null id
     * leaves it out.
     */
    public <T> HttpRequest<T> getBalance(String userId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "user_id", userId);
        return get("/get_balance", params, callback);
    }

    /**
     * flag, type and type3 are primitives and always sent; symbol and type2 are Objects and follow
     * put's type rules; market is dropped when null.
     */
    public <T> HttpRequest<T> getBalanceSheet(Object symbol, boolean flag, int type, Object type2, int type3, String market, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "flag", flag);
        put(params, "type", type);
        put(params, "type2", type2);
        put(params, "type3", type3);
        put(params, "market", market);
        return get("/get_balance_sheet", params, callback);
    }

    /**
     * Unlike the other get-named methods, this one goes out through post; all four strings,
     * password and token included, are ordinary parameters written by put, each left out when
     * null.
     */
    public <T> HttpRequest<T> getBankBalance(String tid, String aid, String tradeAuthToken, String password, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "tid", tid);
        put(params, "aid", aid);
        put(params, "trade_auth_token", tradeAuthToken);
        put(params, "password", password);
        return post("/get_bank_balance", params, callback);
    }

    /**
     * getBankTransferRecords and getBankInfo below send the same tid and aid pair to different
     * paths.
     */
    public <T> HttpRequest<T> getBankTransferRecords(String tid, String aid, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "tid", tid);
        put(params, "aid", aid);
        return get("/get_bank_transfer_records", params, callback);
    }

    public <T> HttpRequest<T> getBankInfo(String tid, String aid, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "tid", tid);
        put(params, "aid", aid);
        return get("/get_bank_info", params, callback);
    }

    /**
     * stock_type is optional and sent as given.
     */
    public <T> HttpRequest<T> getBusinessAnalysis(String symbol, String stockType, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "stock_type", stockType);
        return get("/get_business_analysis", params, callback);
    }

    /**
     * getChartExtra and getChartJson below spread their query map the same way; only the path
     * differs.
     */
    public <T> HttpRequest<T> getChartExtra(Map<String, String> query, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "query", query);
        return get("/get_chart_extra", params, callback);
    }

    public <T> HttpRequest<T> getChartJson(Map<String, String> query, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "query", query);
        return get("/get_chart_json", params, callback);
    }

    /**
     * The comment id is a long and always present.
     */
    public <T> HttpRequest<T> getComment(long commentId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "comment_id", commentId);
        return get("/get_comment", params, callback);
    }

    public <T> HttpRequest<T> getCommentConfig(long statusId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "status_id", statusId);
        return get("/get_comment_config", params, callback);
    }

    /**
     * type, page and sort_type are ints and always sent alongside the long comment id.
     */
    public <T> HttpRequest<T> getCommentReplies(long commentId, int type, int page, int sortType, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "comment_id", commentId);
        put(params, "type", type);
        put(params, "page", page);
        put(params, "sort_type", sortType);
        return get("/get_comment_replies", params, callback);
    }

    /**
     * social is an int, always sent, next to the long id.
     */
    public <T> HttpRequest<T> getCommentShareImage(long id, int social, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "id", id);
        put(params, "social", social);
        return get("/get_comment_share_image", params, callback);
    }

    /**
     * market is optional, so a null gives a symbol-only request.
     */
    public <T> HttpRequest<T> getCompanyInfo(String symbol, String market, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "market", market);
        return get("/get_company_info", params, callback);
    }

    /**
     * getCompanyReport and getCompanyReports below both take eight values but name them
     * differently: report_type is an int here and a String there, and report_date here stands
     * where period_filter is there.
     */
    public <T> HttpRequest<T> getCompanyReport(String type, String exchange, String reportDate, int reportType, String sortField, String sortOrder, int page, int pageSize, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        put(params, "exchange", exchange);
        put(params, "report_date", reportDate);
        put(params, "report_type", reportType);
        put(params, "sort_field", sortField);
        put(params, "sort_order", sortOrder);
        put(params, "page", page);
        put(params, "page_size", pageSize);
        return get("/get_company_report", params, callback);
    }

    public <T> HttpRequest<T> getCompanyReports(String reportType, String exchange, String periodFilter, int type, String sortField, String sortOrder, int page, int pageSize, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "report_type", reportType);
        put(params, "exchange", exchange);
        put(params, "period_filter", periodFilter);
        put(params, "type", type);
        put(params, "sort_field", sortField);
        put(params, "sort_order", sortOrder);
        put(params, "page", page);
        put(params, "page_size", pageSize);
        return get("/get_company_reports", params, callback);
    }

    /**
     * The update time is a long and always sent, so the filter request always carries some time
     * value; param follows put's type rules.
     */
    public <T> HttpRequest<T> getCubeRankFilter(long cubeRankFilterUpdateTime, int type, Object param, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "cube_rank_filter_update_time", cubeRankFilterUpdateTime);
        put(params, "type", type);
        put(params, "param", param);
        return get("/get_cube_rank_filter", params, callback);
    }

    public <T> HttpRequest<T> getCustomList(HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        return get("/get_custom_list", params, callback);
    }

    /**
     * No parameters; the key is whatever the endpoint answers.
     */
    public <T> HttpRequest<T> getEncodedKey(HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        return get("/get_encoded_key", params, callback);
    }

    /**
     * timestamp is a long and always sent.
     */
    public <T> HttpRequest<T> getEnterButtons(long timestamp, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "timestamp", timestamp);
        return get("/get_enter_buttons", params, callback);
    }

    /**
     * api is a String sent as a parameter, next to the symbol; nothing here builds a path from it.
     */
    public <T> HttpRequest<T> getF10Data(String symbol, String api, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "api", api);
        return get("/get_f10_data", params, callback);
    }

    public <T> HttpRequest<T> getF10Dividend(String symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return get("/get_f10_dividend", params, callback);
    }

    /**
     * symbol is an Object here, so a list of symbols would go as one comma value.
     */
    public <T> HttpRequest<T> getF10Industry(Object symbol, String key, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "key", key);
        return get("/get_f10_industry", params, callback);
    }

    /**
     * page_type is an int and always present.
     */
    public <T> HttpRequest<T> getF10Page(String symbol, int pageType, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "page_type", pageType);
        return get("/get_f10_page", params, callback);
    }

    public <T> HttpRequest<T> getF10ShareHolders(String symbol, String market, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "market", market);
        return get("/get_f10_share_holders", params, callback);
    }

    /**
     * The status id is a long and always sent.
     */
    public <T> HttpRequest<T> getFavoriteState(long statusId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "status_id", statusId);
        return get("/get_favorite_state", params, callback);
    }

    public <T> HttpRequest<T> getFeatureSwitches(HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        return get("/get_feature_switches", params, callback);
    }

    /**
     * page and count are ints and always present.
     */
    public <T> HttpRequest<T> getFeaturedTopics(int page, int count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "page", page);
        put(params, "count", count);
        return get("/get_featured_topics", params, callback);
    }

    /**
     * flag and type are always sent; report_name is a String and optional.
     */
    public <T> HttpRequest<T> getFinanceMainBusiness(String symbol, boolean flag, int type, String reportName, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "flag", flag);
        put(params, "type", type);
        put(params, "report_name", reportName);
        return get("/get_finance_main_business", params, callback);
    }

    /**
     * symbol, report_type and type are Objects and follow put's rules; type2 is an int and always
     * sent.
     */
    public <T> HttpRequest<T> getFinanceReport(Object symbol, Object reportType, Object type, int type2, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "report_type", reportType);
        put(params, "type", type);
        put(params, "type2", type2);
        return get("/get_finance_report", params, callback);
    }

    public <T> HttpRequest<T> getFollowInfo(String symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return get("/get_follow_info", params, callback);
    }

    /**
     * The user id is a long and always sent, next to the two paging ints.
     */
    public <T> HttpRequest<T> getFollowedTopics(long userId, int page, int pageSize, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "user_id", userId);
        put(params, "page", page);
        put(params, "page_size", pageSize);
        return get("/get_followed_topics", params, callback);
    }

    public <T> HttpRequest<T> getFollowedUsers(long userId, long groupId, int page, int pageSize, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "user_id", userId);
        put(params, "group_id", groupId);
        put(params, "page", page);
        put(params, "page_size", pageSize);
        // The token keeps ArrayList<User>, so the answer is read as a list of users, as in
        // fetchActiveFollowers.
        callback.setAnswerType(new com.google.gson.reflect.TypeToken<java.util.ArrayList<com.sollenex.android.community.model.User>>() {
        }.getType());
        return get("/get_followed_users", params, callback);
    }

    public <T> HttpRequest<T> getFriendshipGroups(long userId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "user_id", userId);
        // This token keeps List<FriendshipGroup>, the interface type, where the other list tokens
        // here use ArrayList; the answer is read as a list of friendship groups.
        callback.setAnswerType(new com.google.gson.reflect.TypeToken<java.util.List<com.sollenex.android.community.model.FriendshipGroup>>() {
        }.getType());
        return get("/get_friendship_groups", params, callback);
    }

    public <T> HttpRequest<T> getCapitalDistribution(String symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return get("/get_capital_distribution", params, callback);
    }

    public <T> HttpRequest<T> getCapitalFlow(String symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return get("/get_capital_flow", params, callback);
    }

    /**
     * count is an int and always sent next to the symbol.
     */
    public <T> HttpRequest<T> getCapitalHistory(String symbol, int count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "count", count);
        return get("/get_capital_history", params, callback);
    }

    /**
     * page and count are ints and always present.
     */
    public <T> HttpRequest<T> getStockBigDeals(String symbol, int page, int count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "page", page);
        put(params, "count", count);
        return get("/get_stock_big_deals", params, callback);
    }

    public <T> HttpRequest<T> getStockMarginTrading(String symbol, int page, int count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "page", page);
        put(params, "count", count);
        return get("/get_stock_margin_trading", params, callback);
    }

    /** The warrants of a market, of one underlying stock when symbol is given; isOption keeps the option kind. */
    public <T> HttpRequest<T> getWarrantList(String exchangeArea, String symbol, boolean isOption, int page, int count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "exchange_area", exchangeArea);
        // The symbol argument goes out under the key underlying_symbol; a null symbol leaves it
        // out.
        put(params, "underlying_symbol", symbol);
        // false is turned into null so put leaves is_option out; only true is sent, as true, so
        // the request never carries is_option=false.
        put(params, "is_option", isOption ? Boolean.TRUE : null);
        put(params, "page", page);
        put(params, "count", count);
        return get("/get_warrant_list", params, callback);
    }

    public <T> HttpRequest<T> getStockShareHolding(String symbol, int page, int count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "page", page);
        put(params, "count", count);
        return get("/get_stock_share_holding", params, callback);
    }

    /**
     * page and count are ints and always present.
     */
    public <T> HttpRequest<T> getUsShortSelling(String symbol, int page, int count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "page", page);
        put(params, "count", count);
        return get("/get_us_short_selling", params, callback);
    }

    public <T> HttpRequest<T> getFundDragonTigerList(String symbol, int page, int count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "page", page);
        put(params, "count", count);
        return get("/get_fund_dragon_tiger_list", params, callback);
    }

    /**
     * aid and tid are both optional strings.
     */
    public <T> HttpRequest<T> getFundInfo(String aid, String tid, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "aid", aid);
        put(params, "tid", tid);
        return get("/get_fund_info", params, callback);
    }

    /**
     * The int i goes out under the name i, always present.
     */
    public <T> HttpRequest<T> getFundNavHistory(String fundCode, int i, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "fund_code", fundCode);
        put(params, "i", i);
        return get("/get_fund_nav_history", params, callback);
    }

    /**
     * Same six-value map shape as fetchFundPortfolios, sent to its own path.
     */
    public <T> HttpRequest<T> getFundPortfolioList(Object parentType, int type, String orderBy, String order, int page, int pageSize, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "parent_type", parentType);
        put(params, "type", type);
        put(params, "order_by", orderBy);
        put(params, "order", order);
        put(params, "page", page);
        put(params, "page_size", pageSize);
        return get("/get_fund_portfolio_list", params, callback);
    }

    /**
     * The page length goes out as size here, not page_size as in the two fund portfolio reads.
     */
    public <T> HttpRequest<T> getFundRankList(Object parentType, int type, String sortType, String order, int page, int size, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "parent_type", parentType);
        put(params, "type", type);
        put(params, "sort_type", sortType);
        put(params, "order", order);
        put(params, "page", page);
        put(params, "size", size);
        return get("/get_fund_rank_list", params, callback);
    }

    /**
     * parent_type_id is an int and always sent.
     */
    public <T> HttpRequest<T> getFundTypes(int parentTypeId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "parent_type_id", parentTypeId);
        return get("/get_fund_types", params, callback);
    }

    public <T> HttpRequest<T> getGuideInterestStocks(HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        return get("/get_guide_interest_stocks", params, callback);
    }

    public <T> HttpRequest<T> getHKF10Dividend(String symbol, int page, int count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "page", page);
        put(params, "count", count);
        return get("/get_hkf10_dividend", params, callback);
    }

    /**
     * page_index and page are both sent, each an int and always present.
     */
    public <T> HttpRequest<T> getHKF10StockChange(String symbol, int pageIndex, int page, int count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "page_index", pageIndex);
        put(params, "page", page);
        put(params, "count", count);
        return get("/get_hkf10_stock_change", params, callback);
    }

    public <T> HttpRequest<T> getHeaderIcons(String symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return get("/get_header_icons", params, callback);
    }

    public <T> HttpRequest<T> getHoldDetail(String symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return get("/get_hold_detail", params, callback);
    }

    public <T> HttpRequest<T> getHoldList(String symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return get("/get_hold_list", params, callback);
    }

    public <T> HttpRequest<T> getIndustries(HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        return get("/get_industries", params, callback);
    }

    public <T> HttpRequest<T> getIndustryCompare(String symbol, String stockType, String source, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "stock_type", stockType);
        put(params, "source", source);
        return get("/get_industry_compare", params, callback);
    }

    /**
     * block_id is optional and sent as given.
     */
    public <T> HttpRequest<T> getIndustryFinancials(String symbol, String blockId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "block_id", blockId);
        return get("/get_industry_financials", params, callback);
    }

    public <T> HttpRequest<T> getInterestAssets(HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        return get("/get_interest_assets", params, callback);
    }

    public <T> HttpRequest<T> getKcbDeclareInfo(String symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return get("/get_kcb_declare_info", params, callback);
    }

    public <T> HttpRequest<T> getKcbFinanceIndicator(String symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return get("/get_kcb_finance_indicator", params, callback);
    }

    /**
     * status_id, page and type are always sent, and extended is always true or false.
     */
    public <T> HttpRequest<T> getLikedUsers(long statusId, int page, int type, boolean extended, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "status_id", statusId);
        put(params, "page", page);
        put(params, "type", type);
        put(params, "extended", extended);
        return get("/get_liked_users", params, callback);
    }

    /**
     * The second parameter is sent under indicator_type, the same name as the Java parameter.
     */
    public <T> HttpRequest<T> getMainIndicator(String symbol, String indicator_type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "indicator_type", indicator_type);
        return get("/get_main_indicator", params, callback);
    }

    /**
     * sort is the only parameter and is dropped when null.
     */
    public <T> HttpRequest<T> getMakingMoneyEffect(String sort, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "sort", sort);
        return get("/get_making_money_effect", params, callback);
    }

    public <T> HttpRequest<T> getManagerHoldingChanges(String symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return get("/get_manager_holding_changes", params, callback);
    }

    /**
     * query is an Object: a map is spread into its own parameters and a single value goes out
     * under query.
     */
    public <T> HttpRequest<T> getMarginCategoryList(Object query, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "query", query);
        return get("/get_margin_category_list", params, callback);
    }

    /**
     * Two overloads named getMarginList go to different paths: this one sends one paging_param, a
     * map of which is spread, while the other sends six named values to get_margin_list.
     */
    public <T> HttpRequest<T> getMarginList(Object pagingParam, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "paging_param", pagingParam);
        return get("/get_margin_trading_list", params, callback);
    }

    /**
     * page and page_size are ints and always present; the four strings are dropped when null.
     */
    public <T> HttpRequest<T> getMarginList(String exchangeArea, String sortKey, String sortOrder, int page, int pageSize, String type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "exchange_area", exchangeArea);
        put(params, "sort_key", sortKey);
        put(params, "sort_order", sortOrder);
        put(params, "page", page);
        put(params, "page_size", pageSize);
        put(params, "type", type);
        return get("/get_margin_list", params, callback);
    }

    /**
     * query is an Object and follows put's rules, so a map becomes separate parameters.
     */
    public <T> HttpRequest<T> getMarginStockList(Object query, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "query", query);
        return get("/get_margin_stock_list", params, callback);
    }

    /**
     * start_time and end_time are strings sent as given.
     */
    public <T> HttpRequest<T> getMarketChanges(String startTime, String endTime, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "start_time", startTime);
        put(params, "end_time", endTime);
        return get("/get_market_changes", params, callback);
    }

    /**
     * getOperationHistory and getOperationStyle below both send one branch_id to different paths.
     */
    public <T> HttpRequest<T> getOperationHistory(String branchId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "branch_id", branchId);
        return get("/get_operation_history", params, callback);
    }

    public <T> HttpRequest<T> getOperationStyle(String branchId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "branch_id", branchId);
        return get("/get_operation_style", params, callback);
    }

    /**
     * request_time and direction are Objects, so a time object is sent as its toString; type is an
     * optional string.
     */
    public <T> HttpRequest<T> getOptionalList(Object requestTime, Object direction, String type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "request_time", requestTime);
        put(params, "direction", direction);
        put(params, "type", type);
        return get("/get_optional_list", params, callback);
    }

    /** What the account may use for an order in the stock: its available balance and sellable shares. */
    public <T> HttpRequest<T> getOrderCondition(String tid, String aid, String symbol, HttpCallback<T> callback) {
        // tid, aid and symbol are all optional strings; nothing here requires any of them.
        Map<String, String> params = new HashMap<>();
        put(params, "tid", tid);
        put(params, "aid", aid);
        put(params, "symbol", symbol);
        return get("/get_order_condition", params, callback);
    }

    /**
     * service_no and trade_no are longs and always sent.
     */
    public <T> HttpRequest<T> getOrderStatus(long serviceNo, long tradeNo, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "service_no", serviceNo);
        put(params, "trade_no", tradeNo);
        return get("/get_order_status", params, callback);
    }

    public <T> HttpRequest<T> getOriginal(long id, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "id", id);
        return get("/get_original", params, callback);
    }

    /**
     * since and page are always sent, extended always true or false.
     */
    public <T> HttpRequest<T> getPagedComments(long statusId, long since, int page, boolean extended, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "status_id", statusId);
        put(params, "since", since);
        put(params, "page", page);
        put(params, "extended", extended);
        return get("/get_paged_comments", params, callback);
    }

    /**
     * buy_position and sell_position are Objects, so a number goes out as its digits and null
     * leaves it out.
     */
    public <T> HttpRequest<T> getPanKouDetail(Object symbol, Object buyPosition, Object sellPosition, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "buy_position", buyPosition);
        put(params, "sell_position", sellPosition);
        return get("/get_pan_kou_detail", params, callback);
    }

    /**
     * group_id is an int and user_id a long, both always present; param follows put's type rules.
     */
    public <T> HttpRequest<T> getPortfolioGroups(long userId, Object param, int groupId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "user_id", userId);
        put(params, "param", param);
        put(params, "group_id", groupId);
        return get("/get_portfolio_groups", params, callback);
    }

    /**
     * order2 is an Object next to the String order; page and page_size are always sent.
     */
    public <T> HttpRequest<T> getPortfolioList(String type, String market, Object param, String order, Object order2, int page, int pageSize, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        put(params, "market", market);
        put(params, "param", param);
        put(params, "order", order);
        put(params, "order2", order2);
        put(params, "page", page);
        put(params, "page_size", pageSize);
        return get("/get_portfolio_list", params, callback);
    }

    /**
     * address is a String sent as given.
     */
    public <T> HttpRequest<T> getPortfolioRecommendStocks(String address, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "address", address);
        return get("/get_portfolio_recommend_stocks", params, callback);
    }

    /**
     * Five numbers, all primitives, so every call sends all five.
     */
    public <T> HttpRequest<T> getPortfolioStocks(long userId, int id, int category, int page, int count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "user_id", userId);
        put(params, "id", id);
        put(params, "category", category);
        put(params, "page", page);
        put(params, "count", count);
        return get("/get_portfolio_stocks", params, callback);
    }

    /**
     * type and category are ints and always sent; type2 is an optional string.
     */
    public <T> HttpRequest<T> getPortfolios(int type, String type2, int category, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        put(params, "type2", type2);
        put(params, "category", category);
        return get("/get_portfolios", params, callback);
    }

    public <T> HttpRequest<T> getPromotionCommand(String code, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "code", code);
        return get("/get_promotion_command", params, callback);
    }

    /**
     * The keys array is joined with commas, e.g. two keys k1 and k2 give k1,k2.
     */
    public <T> HttpRequest<T> getPropertySettings(String[] pushSettingKeys, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "push_setting_keys", pushSettingKeys);
        return get("/get_property_settings", params, callback);
    }

    public <T> HttpRequest<T> getQuote(String symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return get("/get_quote", params, callback);
    }

    /**
     * symbols is one ready-made string, not joined here; extended is always sent.
     */
    public <T> HttpRequest<T> getQuotes(String symbols, boolean extended, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbols", symbols);
        put(params, "extended", extended);
        return get("/get_quotes", params, callback);
    }

    public <T> HttpRequest<T> getReceivedComments(long sinceId, long maxId, int count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "since_id", sinceId);
        put(params, "max_id", maxId);
        put(params, "count", count);
        // The token keeps ArrayList<Comment>, so the answer is read as a list of comments;
        // since_id, max_id and count are always sent.
        callback.setAnswerType(new com.google.gson.reflect.TypeToken<java.util.ArrayList<com.sollenex.android.community.model.Comment>>() {
        }.getType());
        return get("/get_received_comments", params, callback);
    }

    public <T> HttpRequest<T> getRecommendIndustries(HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        return get("/get_recommend_industries", params, callback);
    }

    public <T> HttpRequest<T> getRecommendUserGroups(HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        return get("/get_recommend_user_groups", params, callback);
    }

    /**
     * type and page are ints and always present.
     */
    public <T> HttpRequest<T> getRecommendUsers(int type, int page, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        put(params, "page", page);
        return get("/get_recommend_users", params, callback);
    }

    public <T> HttpRequest<T> getReportEarnings(String symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return get("/get_report_earnings", params, callback);
    }

    public <T> HttpRequest<T> getReportRates(String symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return get("/get_report_rates", params, callback);
    }

    /**
     * The signature takes count before page while the map puts page first; map order doesn't
     * matter, but callers must pass the two ints in signature order or they swap.
     */
    public <T> HttpRequest<T> getRewardList(long statusId, int count, int page, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "status_id", statusId);
        put(params, "page", page);
        put(params, "count", count);
        return get("/get_reward_list", params, callback);
    }

    /**
     * An empty map again; only the path differs from fetchRiseFallDistribution.
     */
    public <T> HttpRequest<T> getRiseFallDistribution(HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        return get("/get_rise_fall_distribution", params, callback);
    }

    public <T> HttpRequest<T> getSearchHots(HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        return get("/get_search_hots", params, callback);
    }

    /**
     * type is always sent; keyword is dropped when null.
     */
    public <T> HttpRequest<T> getSearchSuggestions(String keyword, int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "keyword", keyword);
        put(params, "type", type);
        return get("/get_search_suggestions", params, callback);
    }

    public <T> HttpRequest<T> getSearchTodayHots(HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        return get("/get_search_today_hots", params, callback);
    }

    /**
     * before is a String sent as given.
     */
    public <T> HttpRequest<T> getSettingList(String before, String type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "before", before);
        put(params, "type", type);
        return get("/get_setting_list", params, callback);
    }

    /**
     * count is a long in this overload and an int in the five-argument one; both go out as plain
     * digits.
     */
    public <T> HttpRequest<T> getShareContent(int page, long count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "page", page);
        put(params, "count", count);
        return get("/get_share_content", params, callback);
    }

    /**
     * topic_id and topic_title are Objects and are left out when null, so this overload with two
     * nulls sends the same map as the one above.
     */
    public <T> HttpRequest<T> getShareContent(int page, int count, Object topicId, Object topicTitle, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "page", page);
        put(params, "count", count);
        put(params, "topic_id", topicId);
        put(params, "topic_title", topicTitle);
        return get("/get_share_content", params, callback);
    }

    public <T> HttpRequest<T> getShareHolderChange(String symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return get("/get_share_holder_change", params, callback);
    }

    /**
     * type is optional here, next to the symbol.
     */
    public <T> HttpRequest<T> getShareHolderNumbers(String symbol, String type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "type", type);
        return get("/get_share_holder_numbers", params, callback);
    }

    /**
     * param follows put's type rules, next to the always-sent type.
     */
    public <T> HttpRequest<T> getShareHolders(String symbol, int type, Object param, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "type", type);
        put(params, "param", param);
        return get("/get_share_holders", params, callback);
    }

    /**
     * query_time is a long and type an int, both always sent; data_mode is dropped when null.
     */
    public <T> HttpRequest<T> getShortSellingProportion(String symbol, String dataMode, long queryTime, int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "data_mode", dataMode);
        put(params, "query_time", queryTime);
        put(params, "type", type);
        return get("/get_short_selling_proportion", params, callback);
    }

    public <T> HttpRequest<T> getSimulateAccounts(HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        return get("/get_simulate_accounts", params, callback);
    }

    /**
     * special_id is a long and always sent.
     */
    public <T> HttpRequest<T> getSpecialDetail(long specialId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "special_id", specialId);
        return get("/get_special_detail", params, callback);
    }

    /**
     * special_id, page and type are all primitives and always present.
     */
    public <T> HttpRequest<T> getSpecialStatuses(long specialId, int page, int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "special_id", specialId);
        put(params, "page", page);
        put(params, "type", type);
        return get("/get_special_statuses", params, callback);
    }

    /**
     * flag is always true or false; text and excerpt are strings that are dropped when null.
     */
    public <T> HttpRequest<T> getStatus(long statusId, boolean flag, String text, String excerpt, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "status_id", statusId);
        put(params, "flag", flag);
        put(params, "text", text);
        put(params, "excerpt", excerpt);
        return get("/get_status", params, callback);
    }

    /**
     * new_max_id and max_id are both longs and always sent, so both cursors travel in every
     * request.
     */
    public <T> HttpRequest<T> getStatusComments(long statusId, long newMaxId, long maxId, int count, int commentType, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "status_id", statusId);
        put(params, "new_max_id", newMaxId);
        put(params, "max_id", maxId);
        put(params, "count", count);
        put(params, "comment_type", commentType);
        return get("/get_status_comments", params, callback);
    }

    /**
     * param is an Object and follows put's rules; flag is always sent.
     */
    public <T> HttpRequest<T> getStatusDetail(long statusId, boolean flag, Object param, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "status_id", statusId);
        put(params, "flag", flag);
        put(params, "param", param);
        return get("/get_status_detail", params, callback);
    }

    /**
     * Four int selectors plus paging, all always sent; the overload near the end that takes longs
     * narrows them to int and comes here.
     */
    public <T> HttpRequest<T> getStatusList(String source, int type, int type2, int type3, int type4, int page, boolean flag, int count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "source", source);
        put(params, "type", type);
        put(params, "type2", type2);
        put(params, "type3", type3);
        put(params, "type4", type4);
        put(params, "page", page);
        put(params, "flag", flag);
        put(params, "count", count);
        return get("/get_status_list", params, callback);
    }

    /**
     * news_url is sent as a parameter value, not used as the request address.
     */
    public <T> HttpRequest<T> getStatusNews(String newsUrl, long statusId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "news_url", newsUrl);
        put(params, "status_id", statusId);
        return get("/get_status_news", params, callback);
    }

    /**
     * symbol is an Object here and source an optional string.
     */
    public <T> HttpRequest<T> getStockActiveFollowers(Object symbol, int page, int count, String source, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "page", page);
        put(params, "count", count);
        put(params, "source", source);
        return get("/get_stock_active_followers", params, callback);
    }

    public <T> HttpRequest<T> getStockFollowInfo(String stockSymbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "stock_symbol", stockSymbol);
        return get("/get_stock_follow_info", params, callback);
    }

    public <T> HttpRequest<T> getStockGestureSetting(String key, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "key", key);
        return get("/get_stock_gesture_setting", params, callback);
    }

    public <T> HttpRequest<T> getStockIndexSetting(String type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        return get("/get_stock_index_setting", params, callback);
    }

    public <T> HttpRequest<T> getStockLayoutSetting(String type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        return get("/get_stock_layout_setting", params, callback);
    }

    public <T> HttpRequest<T> getStockQuote(String symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return get("/get_stock_quote", params, callback);
    }

    /**
     * type is an int and always present.
     */
    public <T> HttpRequest<T> getStockReports(String symbol, int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "type", type);
        return get("/get_stock_reports", params, callback);
    }

    /**
     * param, symbol and last_status_id are Objects; page, count and extended are always sent; a
     * null last_status_id leaves the cursor out.
     */
    public <T> HttpRequest<T> getStockStatuses(Object param, Object symbol, String source, int page, int count, Object lastStatusId, String sort, boolean extended, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "param", param);
        put(params, "symbol", symbol);
        put(params, "source", source);
        put(params, "page", page);
        put(params, "count", count);
        put(params, "last_status_id", lastStatusId);
        put(params, "sort", sort);
        put(params, "extended", extended);
        return get("/get_stock_statuses", params, callback);
    }

    /**
     * All three selectors are Objects, so each is left out when null; time_in_millis goes out as
     * the digits of a Long.
     */
    public <T> HttpRequest<T> getSubscribableStocks(Object type, Object timeInMillis, Object type2, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        put(params, "time_in_millis", timeInMillis);
        put(params, "type2", type2);
        return get("/get_subscribable_stocks", params, callback);
    }

    /**
     * aid and tid are both optional strings.
     */
    public <T> HttpRequest<T> getSubscribeLimit(String aid, String tid, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "aid", aid);
        put(params, "tid", tid);
        return get("/get_subscribe_limit", params, callback);
    }

    /** The screening strategies offered for a market ("cn", "hk", "us"; empty for all). */
    public <T> HttpRequest<T> getStockSelectors(String market, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        // A null market leaves the parameter out of the request.
        put(params, "market", market);
        return get("/get_stock_selectors", params, callback);
    }

    /**
     * version is a String sent as given, next to the optional type.
     */
    public <T> HttpRequest<T> getSwitchSettings(String version, String type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "version", version);
        put(params, "type", type);
        return get("/get_switch_settings", params, callback);
    }

    /**
     * The query map is spread like getChartJson's, so its keys become the request's parameters.
     */
    public <T> HttpRequest<T> getTimeSharing(Map<String, String> query, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "query", query);
        return get("/get_time_sharing", params, callback);
    }

    /**
     * page and type are always sent; topic_category is dropped when null.
     */
    public <T> HttpRequest<T> getTodayTopics(int page, int type, String topicCategory, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "page", page);
        put(params, "type", type);
        put(params, "topic_category", topicCategory);
        return get("/get_today_topics", params, callback);
    }

    public <T> HttpRequest<T> getTopComments(long statusId, int page, int count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "status_id", statusId);
        put(params, "page", page);
        put(params, "count", count);
        return get("/get_top_comments", params, callback);
    }

    /**
     * param and current_page_size are Objects; page is an int and always sent.
     */
    public <T> HttpRequest<T> getTopList(String apiCategory, String apiSort, Object param, String sortColumn, String sortField, int page, Object currentPageSize, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "api_category", apiCategory);
        put(params, "api_sort", apiSort);
        put(params, "param", param);
        put(params, "sort_column", sortColumn);
        put(params, "sort_field", sortField);
        put(params, "page", page);
        put(params, "current_page_size", currentPageSize);
        return get("/get_top_list", params, callback);
    }

    /**
     * next_page and type are ints and always present.
     */
    public <T> HttpRequest<T> getTopicInfos(int nextPage, int type, Object param, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "next_page", nextPage);
        put(params, "type", type);
        put(params, "param", param);
        return get("/get_topic_infos", params, callback);
    }

    /**
     * since_id and max_id are longs and always sent; the request goes through the client's request
     * method with a parser, not through get.
     */
    public <T> HttpRequest<T> getTopicStatuses(String tag, long sinceId, long maxId, int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "tag", tag);
        put(params, "since_id", sinceId);
        put(params, "max_id", maxId);
        put(params, "type", type);
        // A topic's statuses come as a status group: the cursors of the newer and older pages
        // (the first and last status's ids) and whether older ones follow.
        return FoundationManager.getInstance().getHttpClient().request("/get_topic_statuses", params, callback, response -> {
            // The parser handed to request reads the answer itself as ArrayList<Status> using the
            // Gson-based parser.
            List<com.sollenex.android.community.model.Status> found = new com.sollenex.android.client.parser.GsonParser<List<com.sollenex.android.community.model.Status>>(
                    new com.google.gson.reflect.TypeToken<ArrayList<com.sollenex.android.community.model.Status>>() {
                    }.getType()).parse(response);
            com.sollenex.android.community.model.HomeTimelineStatusGroup group = new com.sollenex.android.community.model.HomeTimelineStatusGroup();
            group.addAll(found);
            // An empty page leaves both cursors as the new group holds them; otherwise ids 905,
            // 900 and 871 in that order give nextSinceId 905 and nextMaxId 871.
            if (!found.isEmpty()) {
                group.setNextSinceId(found.get(0).getStatusId());
                group.setNextMaxId(found.get(found.size() - 1).getStatusId());
            }
            // hasMore is true only when the parser returned a PagedGroup that reports more; any
            // other List gives false.
            group.setHasMore(found instanceof com.sollenex.android.client.parser.PagedGroup && ((com.sollenex.android.client.parser.PagedGroup) found).hasMore());
            // The cast to T is unchecked, so a caller whose type argument is not
            // HomeTimelineStatusGroup or one of its supertypes gets a ClassCastException where it
            // uses the result, not here.
            @SuppressWarnings("unchecked") T answer = (T) group;
            return answer;
        });
    }

    /**
     * symbol is an Object, so a list goes as one comma value; tid is an optional string.
     */
    public <T> HttpRequest<T> getTradableInfo(String tid, Object symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "tid", tid);
        put(params, "symbol", symbol);
        return get("/get_tradable_info", params, callback);
    }

    /**
     * start and end are longs and always sent, as is extended.
     */
    public <T> HttpRequest<T> getTradeCalendar(String key, long start, long end, boolean extended, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "key", key);
        put(params, "start", start);
        put(params, "end", end);
        put(params, "extended", extended);
        return get("/get_trade_calendar", params, callback);
    }

    /**
     * price is a double written by Double.toString, so 12.5 goes out as 12.5; quantity is always
     * sent; symbol is an Object.
     */
    public <T> HttpRequest<T> getTradeFee(String tid, double price, int quantity, String side, Object symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "tid", tid);
        put(params, "price", price);
        put(params, "quantity", quantity);
        put(params, "side", side);
        put(params, "symbol", symbol);
        return get("/get_trade_fee", params, callback);
    }

    /**
     * The key array is joined with commas into one key parameter.
     */
    public <T> HttpRequest<T> getTradeSettings(String[] key, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "key", key);
        return get("/get_trade_settings", params, callback);
    }

    public <T> HttpRequest<T> getTradeStatus(String tid, String aid, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "tid", tid);
        put(params, "aid", aid);
        return get("/get_trade_status", params, callback);
    }

    /**
     * Two overloads share this path; the other one adds start_idx, and this one never sends it.
     */
    public <T> HttpRequest<T> getTradeTicks(String cursor, long timelineId, int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "cursor", cursor);
        put(params, "timeline_id", timelineId);
        put(params, "type", type);
        return get("/get_trade_ticks", params, callback);
    }

    /**
     * start_idx is an int and always present in this overload.
     */
    public <T> HttpRequest<T> getTradeTicks(String cursor, long timelineId, int startIdx, int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "cursor", cursor);
        put(params, "timeline_id", timelineId);
        put(params, "start_idx", startIdx);
        put(params, "type", type);
        return get("/get_trade_ticks", params, callback);
    }

    public <T> HttpRequest<T> getUSF10CompanyHoldDetail(String symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return get("/get_usf10_company_hold_detail", params, callback);
    }

    public <T> HttpRequest<T> getUSF10CompanyLeaders(String symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return get("/get_usf10_company_leaders", params, callback);
    }

    /**
     * page_index and count are ints and always sent.
     */
    public <T> HttpRequest<T> getUSF10Dividend(String symbol, int pageIndex, int count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "page_index", pageIndex);
        put(params, "count", count);
        return get("/get_usf10_dividend", params, callback);
    }

    /**
     * list_type is an int and always present; mode is dropped when null.
     */
    public <T> HttpRequest<T> getUpDownBreakStocks(String mode, int listType, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "mode", mode);
        put(params, "list_type", listType);
        return get("/get_up_down_break_stocks", params, callback);
    }

    /**
     * page_index and page_size are always sent; the three strings are dropped when null.
     */
    public <T> HttpRequest<T> getUsExtRankList(String tabType, String sortColumn, String sortOrder, int pageIndex, int pageSize, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "tab_type", tabType);
        put(params, "sort_column", sortColumn);
        put(params, "sort_order", sortOrder);
        put(params, "page_index", pageIndex);
        put(params, "page_size", pageSize);
        return get("/get_us_ext_rank_list", params, callback);
    }

    /**
     * type is an int and always present.
     */
    public <T> HttpRequest<T> getUsHoldList(String symbol, int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "type", type);
        return get("/get_us_hold_list", params, callback);
    }

    /**
     * Same one-uid map as fetchUser, sent to get_user.
     */
    public <T> HttpRequest<T> getUser(String uid, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "uid", uid);
        return get("/get_user", params, callback);
    }

    /**
     * No parameters.
     */
    public <T> HttpRequest<T> getUserGroups(HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        return get("/get_user_groups", params, callback);
    }

    /** The users that a user follows, a page at a time (the profile screen's follows count). */
    public <T> HttpRequest<T> getUserFriends(long userId, int page, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        // The user's id goes out as owner_id, as in getUserFollowers and getUserCubes, while most
        // other user reads send user_id.
        put(params, "owner_id", userId);
        put(params, "page", page);
        return get("/get_user_friends", params, callback);
    }

    /** The users that follow a user, a page at a time. */
    public <T> HttpRequest<T> getUserFollowers(long userId, int page, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "owner_id", userId);
        put(params, "page", page);
        return get("/get_user_followers", params, callback);
    }

    /** The cubes that a user made. */
    public <T> HttpRequest<T> getUserCubes(long userId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "owner_id", userId);
        return get("/get_user_cubes", params, callback);
    }

    /** Sends a verification code to a phone number. */
    public <T> HttpRequest<T> sendPhoneCode(String phone, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        // The phone is sent as given by POST; no format check happens here.
        put(params, "phone", phone);
        return post("/send_phone_code", params, callback);
    }

    /** Binds a phone number to the signed-in account with the code sent to it. */
    public <T> HttpRequest<T> bindPhone(String phone, String code, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        // Both phone and code are optional through put, so a null code still sends a POST carrying
        // only the phone.
        put(params, "phone", phone);
        put(params, "code", code);
        return post("/bind_phone", params, callback);
    }

    /**
     * user_id is a long and always present.
     */
    public <T> HttpRequest<T> getUserInfo(long userId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "user_id", userId);
        return get("/get_user_info", params, callback);
    }

    /**
     * The user id is an int here, not a long as in most methods; all three values are always sent.
     */
    public <T> HttpRequest<T> getUserList(int userId, int count, int page, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "user_id", userId);
        put(params, "count", count);
        put(params, "page", page);
        return get("/get_user_list", params, callback);
    }

    public <T> HttpRequest<T> getUserSettings(HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        return get("/get_user_settings", params, callback);
    }

    /**
     * user_id, page and type are always sent.
     */
    public <T> HttpRequest<T> getUserStatuses(long userId, int page, int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "user_id", userId);
        put(params, "page", page);
        put(params, "type", type);
        return get("/get_user_statuses", params, callback);
    }

    /**
     * symbol is the only value that can be left out.
     */
    public <T> HttpRequest<T> getUserStatusesBySymbol(String symbol, long userId, int page, int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "user_id", userId);
        put(params, "page", page);
        put(params, "type", type);
        return get("/get_user_statuses_by_symbol", params, callback);
    }

    /**
     * user_ids is an Object, so a list of ids is joined with commas.
     */
    public <T> HttpRequest<T> getUsers(Object userIds, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "user_ids", userIds);
        return get("/get_users", params, callback);
    }

    /**
     * All three are ints and always present.
     */
    public <T> HttpRequest<T> getUsersByIndustry(int industryId, int type, int page, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "industry_id", industryId);
        put(params, "type", type);
        put(params, "page", page);
        return get("/get_users_by_industry", params, callback);
    }

    public <T> HttpRequest<T> getUsersByOffset(int count, int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "count", count);
        put(params, "type", type);
        return get("/get_users_by_offset", params, callback);
    }

    /**
     * status is a String and dropped when null; type and page are always sent.
     */
    public <T> HttpRequest<T> getUsersByStatus(int type, int page, String status, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        put(params, "page", page);
        put(params, "status", status);
        return get("/get_users_by_status", params, callback);
    }

    /**
     * start and end are longs and always sent, as in fetchWinnersList.
     */
    public <T> HttpRequest<T> getWinnersListDates(String market, long start, long end, boolean extended, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "market", market);
        put(params, "start", start);
        put(params, "end", end);
        put(params, "extended", extended);
        return get("/get_winners_list_dates", params, callback);
    }

    /**
     * likeComment and unlikeComment further down send the same comment_id map by POST to two
     * paths.
     */
    public <T> HttpRequest<T> likeComment(long commentId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "comment_id", commentId);
        return post("/like_comment", params, callback);
    }

    /**
     * The status id is a long and always present.
     */
    public <T> HttpRequest<T> likeStatus(long statusId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "status_id", statusId);
        return post("/like_status", params, callback);
    }

    /**
     * page and page_size are ints and always present.
     */
    public <T> HttpRequest<T> loadAhTopList(String marketCode, String sortKey, String sortOrder, int page, int pageSize, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "market_code", marketCode);
        put(params, "sort_key", sortKey);
        put(params, "sort_order", sortOrder);
        put(params, "page", page);
        put(params, "page_size", pageSize);
        return get("/load_ah_top_list", params, callback);
    }

    public <T> HttpRequest<T> loadFinanceReports(String symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return get("/load_finance_reports", params, callback);
    }

    /**
     * symbols is one ready-made string, not joined here.
     */
    public <T> HttpRequest<T> loadFunds(String symbols, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbols", symbols);
        return get("/load_funds", params, callback);
    }

    /**
     * group_id and id are longs, type, page and count ints; all five are always sent.
     */
    public <T> HttpRequest<T> loadPortfolioStocks(long groupId, long id, int type, int page, int count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "group_id", groupId);
        put(params, "id", id);
        put(params, "type", type);
        put(params, "page", page);
        put(params, "count", count);
        return get("/load_portfolio_stocks", params, callback);
    }

    /**
     * batch is sent as given and flagged is always true or false.
     */
    public <T> HttpRequest<T> loadQuotes(String batch, boolean flagged, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "batch", batch);
        put(params, "flagged", flagged);
        return get("/load_quotes", params, callback);
    }

    /**
     * request_symbol is an Object and follows put's type rules.
     */
    public <T> HttpRequest<T> loadStockStatuses(Object requestSymbol, String source, int page, int count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "request_symbol", requestSymbol);
        put(params, "source", source);
        put(params, "page", page);
        put(params, "count", count);
        return get("/load_stock_statuses", params, callback);
    }

    /**
     * type and filter_id are always sent.
     */
    public <T> HttpRequest<T> loadWinnerList(int type, long filterId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        put(params, "filter_id", filterId);
        return get("/load_winner_list", params, callback);
    }

    /**
     * ad_id is a long here; reportAdExposure takes it as an Object instead.
     */
    public <T> HttpRequest<T> markAdClicked(long adId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "ad_id", adId);
        return post("/mark_ad_clicked", params, callback);
    }

    /**
     * type and status_id are both primitives and always present.
     */
    public <T> HttpRequest<T> markStatus(int type, long statusId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        put(params, "status_id", statusId);
        return post("/mark_status", params, callback);
    }

    /**
     * status_ids is one ready-made string, not joined here.
     */
    public <T> HttpRequest<T> markStatusesRead(String statusIds, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "status_ids", statusIds);
        return post("/mark_statuses_read", params, callback);
    }

    /**
     * Twelve values: price goes through Double.toString, quantity and type are always sent, code
     * and etype are Objects, and each string, write_token included, is dropped when null.
     */
    public <T> HttpRequest<T> placeHkConnectOrder(String tid, String aid, String side, Object code, String priceType, double price, int quantity, String writeToken, Object etype, String hkTradeableAccountId, String hkExchange, int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "tid", tid);
        put(params, "aid", aid);
        put(params, "side", side);
        put(params, "code", code);
        put(params, "price_type", priceType);
        put(params, "price", price);
        put(params, "quantity", quantity);
        put(params, "write_token", writeToken);
        put(params, "etype", etype);
        put(params, "hk_tradeable_account_id", hkTradeableAccountId);
        put(params, "hk_exchange", hkExchange);
        put(params, "type", type);
        return post("/place_hk_connect_order", params, callback);
    }

    /**
     * Same order fields as placeHkConnectOrder but with a String symbol and exchange in place of
     * code, etype and the two hk values.
     */
    public <T> HttpRequest<T> placeOrder(String tid, String aid, String side, String symbol, String priceType, double price, int quantity, String writeToken, String exchange, int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "tid", tid);
        put(params, "aid", aid);
        put(params, "side", side);
        put(params, "symbol", symbol);
        put(params, "price_type", priceType);
        put(params, "price", price);
        put(params, "quantity", quantity);
        put(params, "write_token", writeToken);
        put(params, "exchange", exchange);
        put(params, "type", type);
        return post("/place_order", params, callback);
    }

    /**
     * id and position are always sent.
     */
    public <T> HttpRequest<T> postCommentAction(long id, int position, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "id", id);
        put(params, "position", position);
        return post("/post_comment_action", params, callback);
    }

    /**
     * type is an Object and follows put's type rules.
     */
    public <T> HttpRequest<T> postEventLog(String key, Object type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "key", key);
        put(params, "type", type);
        return post("/post_event_log", params, callback);
    }

    /**
     * POSTs the parameters to a path that the server named (a callback path of an earlier answer).
     */
    public <T> HttpRequest<T> postPath(String callbackPath, Map<String, String> params, HttpCallback<T> callback) {
        // The path goes to post unchanged with no slash added, so it must already be in the form
        // the client expects, as the fixed paths here all start with one.
        return post(callbackPath, params, callback);
    }

    /**
     * A comment on a status, or a reply to one of its comments; "is_repost" also reposts it, and
     * a paid answer says whether the red packet is refused (and refunded).
     */
    public <T> HttpRequest<T> postComment(long statusId, long replyCommentId, String text, boolean isRepost,
                                          Map<String, String> answer, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "status_id", statusId);
        // Only a positive id adds reply_comment_id, so 0 or a negative value sends no reply id at
        // all.
        if (replyCommentId > 0) {
            put(params, "reply_comment_id", replyCommentId);
        }
        put(params, "text", text);
        put(params, "is_repost", isRepost);
        // The answer map is put last and spread, so an entry named status_id, text or is_repost
        // would replace the value above; a null answer adds nothing.
        put(params, "answer", answer);
        return post("/post_comment", params, callback);
    }

    /** Reposts a status with the reposter's words ("is_modified": 1 when they wrote their own). */
    public <T> HttpRequest<T> repostStatus(long statusId, String text, int isModified, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        // The status id goes out as retweet_status_id, not status_id.
        put(params, "retweet_status_id", statusId);
        put(params, "text", text);
        // is_modified is an int and always present.
        put(params, "is_modified", isModified);
        return post("/repost_status", params, callback);
    }

    /**
     * param, param2 and param3 are Objects and follow put's rules; content and type are dropped
     * when null.
     */
    public <T> HttpRequest<T> postStatus(Object param, String content, String type, Object param2, Object param3, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "param", param);
        put(params, "content", content);
        put(params, "type", type);
        put(params, "param2", param2);
        put(params, "param3", param3);
        return post("/post_status", params, callback);
    }

    /**
     * type and status_id are always sent; setStatusTop further down builds the same map for its
     * own path.
     */
    public <T> HttpRequest<T> promoteStatus(int type, long statusId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        put(params, "status_id", statusId);
        return post("/promote_status", params, callback);
    }

    /**
     * One long id, always present, sent by POST.
     */
    public <T> HttpRequest<T> pushStatusToFans(long statusId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "status_id", statusId);
        return post("/push_status_to_fans", params, callback);
    }

    /**
     * request_id is an Object; page and count are always sent.
     */
    public <T> HttpRequest<T> queryAccountStocks(Object requestId, int page, int count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "request_id", requestId);
        put(params, "page", page);
        put(params, "count", count);
        return get("/query_account_stocks", params, callback);
    }

    public <T> HttpRequest<T> queryExtraFields(String symbols, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbols", symbols);
        return get("/query_extra_fields", params, callback);
    }

    /**
     * All five are primitives, so every call sends all of them.
     */
    public <T> HttpRequest<T> queryPortfolioStocks(long requestId, long id, int syncMode, int page, int count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "request_id", requestId);
        put(params, "id", id);
        put(params, "sync_mode", syncMode);
        put(params, "page", page);
        put(params, "count", count);
        return get("/query_portfolio_stocks", params, callback);
    }

    /**
     * symbols and index_types are ready-made strings, not joined here.
     */
    public <T> HttpRequest<T> queryPriceTrends(String symbols, String indexTypes, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbols", symbols);
        put(params, "index_types", indexTypes);
        return get("/query_price_trends", params, callback);
    }

    /**
     * is_flagged is always true or false.
     */
    public <T> HttpRequest<T> queryQuoteDetails(String subList, boolean isFlagged, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "sub_list", subList);
        put(params, "is_flagged", isFlagged);
        return get("/query_quote_details", params, callback);
    }

    public <T> HttpRequest<T> queryQuotes(String symbolBatch, boolean isFlagged, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol_batch", symbolBatch);
        put(params, "is_flagged", isFlagged);
        return get("/query_quotes", params, callback);
    }

    /**
     * queryQuotesFlagged and queryQuotesPlain below send the same sub_list map to two paths.
     */
    public <T> HttpRequest<T> queryQuotesFlagged(String subList, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "sub_list", subList);
        return get("/query_quotes_flagged", params, callback);
    }

    public <T> HttpRequest<T> queryQuotesPlain(String subList, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "sub_list", subList);
        return get("/query_quotes_plain", params, callback);
    }

    /**
     * sub_symbols is a list joined with commas, e.g. S1 and S2 become S1,S2.
     */
    public <T> HttpRequest<T> queryQuotesV4(List<String> subSymbols, Object param, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "sub_symbols", subSymbols);
        put(params, "param", param);
        return get("/query_quotes_v4", params, callback);
    }

    /**
     * An empty POST; reduceRecommend below sends one too.
     */
    public <T> HttpRequest<T> reduceHotStatusRecommend(HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        return post("/reduce_hot_status_recommend", params, callback);
    }

    public <T> HttpRequest<T> reduceRecommend(HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        return post("/reduce_recommend", params, callback);
    }

    /**
     * status_id is a long and always sent.
     */
    public <T> HttpRequest<T> removeFavorite(long statusId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "status_id", statusId);
        return post("/remove_favorite", params, callback);
    }

    /**
     * code is an Object, so a list of codes is joined with commas.
     */
    public <T> HttpRequest<T> removeStock(Object code, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "code", code);
        return post("/remove_stock", params, callback);
    }

    /**
     * codes is an Object and id a long; id is always present.
     */
    public <T> HttpRequest<T> removeStocksFromPortfolio(Object codes, long id, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "codes", codes);
        put(params, "id", id);
        return post("/remove_stocks_from_portfolio", params, callback);
    }

    /**
     * All three ids are optional strings.
     */
    public <T> HttpRequest<T> removeTradeAccount(String aid, String tid, String mobileId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "aid", aid);
        put(params, "tid", tid);
        put(params, "mobile_id", mobileId);
        return post("/remove_trade_account", params, callback);
    }

    /**
     * user_id and status_id are always sent; channel and position are dropped when null.
     */
    public <T> HttpRequest<T> reportAdEvent(long userId, String channel, String position, long statusId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "user_id", userId);
        put(params, "channel", channel);
        put(params, "position", position);
        put(params, "status_id", statusId);
        return post("/report_ad_event", params, callback);
    }

    /**
     * ad_id is an Object here, while user_id is a long and always sent.
     */
    public <T> HttpRequest<T> reportAdExposure(Object adId, long userId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "ad_id", adId);
        put(params, "user_id", userId);
        return post("/report_ad_exposure", params, callback);
    }

    /**
     * feedback is a String and dropped when null.
     */
    public <T> HttpRequest<T> reportAdFeedback(long id, String feedback, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "id", id);
        put(params, "feedback", feedback);
        return post("/report_ad_feedback", params, callback);
    }

    /**
     * report_spam_id, report_spam_type and type are always sent; the two strings are optional.
     */
    public <T> HttpRequest<T> reportSpam(long reportSpamId, int reportSpamType, int type, String irrelevantSymbol, String type2, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "report_spam_id", reportSpamId);
        put(params, "report_spam_type", reportSpamType);
        put(params, "type", type);
        put(params, "irrelevant_symbol", irrelevantSymbol);
        put(params, "type2", type2);
        return post("/report_spam", params, callback);
    }

    /**
     * url_format is sent as a parameter value; nothing here builds an address from it.
     */
    public <T> HttpRequest<T> requestFinanceData(Object symbol, String urlFormat, Object type, String key, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "url_format", urlFormat);
        put(params, "type", type);
        put(params, "key", key);
        return get("/request_finance_data", params, callback);
    }

    /**
     * updated_time is a long and always present.
     */
    public <T> HttpRequest<T> requestGet(String type, long updatedTime, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        put(params, "updated_time", updatedTime);
        return get("/request_get", params, callback);
    }

    /**
     * symbol, api_path and type are Objects; type2 is an int and always sent.
     */
    public <T> HttpRequest<T> requestIndicator(Object symbol, Object apiPath, Object type, int type2, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "api_path", apiPath);
        put(params, "type", type);
        put(params, "type2", type2);
        return get("/request_indicator", params, callback);
    }

    /**
     * Same values as getFinanceMainBusiness, but the last goes out as report_type instead of
     * report_name and to another path.
     */
    public <T> HttpRequest<T> requestMainBusiness(String symbol, boolean flag, int type, String reportType, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "flag", flag);
        put(params, "type", type);
        put(params, "report_type", reportType);
        return get("/request_main_business", params, callback);
    }

    public <T> HttpRequest<T> requestPaToken(String aid, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "aid", aid);
        return get("/request_pa_token", params, callback);
    }

    /**
     * ind_class is an Object; the request policy is forwarded and null gives the plain GET.
     */
    public <T> HttpRequest<T> requestPlateList(int page, int count, Object indClass, String type, String source, SNBFRequestPolicy requestPolicy, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "page", page);
        put(params, "count", count);
        put(params, "ind_class", indClass);
        put(params, "type", type);
        put(params, "source", source);
        return get("/request_plate_list", params, requestPolicy, callback);
    }

    /**
     * hk_codes is one ready-made string; extended is always sent.
     */
    public <T> HttpRequest<T> requestQuoteUpdates(String hkCodes, boolean extended, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "hk_codes", hkCodes);
        put(params, "extended", extended);
        return get("/request_quote_updates", params, callback);
    }

    public <T> HttpRequest<T> requestQuotes(String symbolPage, boolean extended, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol_page", symbolPage);
        put(params, "extended", extended);
        return get("/request_quotes", params, callback);
    }

    /**
     * param follows put's rules; page and count are always present.
     */
    public <T> HttpRequest<T> requestRank(String type, String market, Object param, String orderBy, String order, int page, int count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        put(params, "market", market);
        put(params, "param", param);
        put(params, "order_by", orderBy);
        put(params, "order", order);
        put(params, "page", page);
        put(params, "count", count);
        return get("/request_rank", params, callback);
    }

    public <T> HttpRequest<T> requestSettingList(String key, String type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "key", key);
        put(params, "type", type);
        return get("/request_setting_list", params, callback);
    }

    /**
     * bonus_amount is a long and always sent, as digits with no decimal point.
     */
    public <T> HttpRequest<T> requestShareContent(int type, String userName, long bonusAmount, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        put(params, "user_name", userName);
        put(params, "bonus_amount", bonusAmount);
        return get("/request_share_content", params, callback);
    }

    public <T> HttpRequest<T> requestStockEtfData(String symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return get("/request_stock_etf_data", params, callback);
    }

    public <T> HttpRequest<T> requestStockQuoteList(String codes, boolean extended, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "codes", codes);
        put(params, "extended", extended);
        return get("/request_stock_quote_list", params, callback);
    }

    /**
     * value is an int and always present.
     */
    public <T> HttpRequest<T> saveCommentConfig(long statusId, int value, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "status_id", statusId);
        put(params, "value", value);
        return post("/save_comment_config", params, callback);
    }

    /**
     * portfolio_id is an Integer, so null leaves it out, while type is always sent and the list is
     * comma-joined.
     */
    public <T> HttpRequest<T> savePortfolioStocks(List<String> symbols, Integer portfolioId, int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbols", symbols);
        put(params, "portfolio_id", portfolioId);
        put(params, "type", type);
        return post("/save_portfolio_stocks", params, callback);
    }

    /**
     * type, page and page_size are always sent; keyword and sort are optional.
     */
    public <T> HttpRequest<T> search(String keyword, int type, String sort, int page, int pageSize, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "keyword", keyword);
        put(params, "type", type);
        put(params, "sort", sort);
        put(params, "page", page);
        put(params, "page_size", pageSize);
        // The answer type is set on the callback before sending, so the answer is read as
        // SearchInfo.
        callback.setAnswerType(com.sollenex.android.common.model.SearchInfo.class);
        return get("/search", params, callback);
    }

    /**
     * account_id is an Object and left out when null.
     */
    public <T> HttpRequest<T> searchStock(String str, int page, int count, Object accountId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "str", str);
        put(params, "page", page);
        put(params, "count", count);
        put(params, "account_id", accountId);
        return get("/search_stock", params, callback);
    }

    public <T> HttpRequest<T> searchStockStatuses(String keyword, String symbol, String source, int page, int type, String sortOrder, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "keyword", keyword);
        put(params, "symbol", symbol);
        put(params, "source", source);
        put(params, "page", page);
        put(params, "type", type);
        put(params, "sort_order", sortOrder);
        // The search screen reads the page as a status group: its statuses and whether more follow.
        return FoundationManager.getInstance().getHttpClient().request("/search_stock_statuses", params, callback, response -> {
            // Parsed the same way as in getTopicStatuses, by the parser handed to request.
            List<com.sollenex.android.community.model.Status> found = new com.sollenex.android.client.parser.GsonParser<List<com.sollenex.android.community.model.Status>>(
                    new com.google.gson.reflect.TypeToken<ArrayList<com.sollenex.android.community.model.Status>>() {
                    }.getType()).parse(response);
            com.sollenex.android.community.model.HomeTimelineStatusGroup group = new com.sollenex.android.community.model.HomeTimelineStatusGroup();
            group.addAll(found);
            // Unlike getTopicStatuses, no cursors are set here; the group carries only the
            // statuses and the hasMore flag, which is true only for a PagedGroup that reports
            // more.
            group.setHasMore(found instanceof com.sollenex.android.client.parser.PagedGroup && ((com.sollenex.android.client.parser.PagedGroup) found).hasMore());
            @SuppressWarnings("unchecked") T answer = (T) group;
            return answer;
        });
    }

    /** Topics whose tag or title holds the keyword. */
    public <T> HttpRequest<T> searchTopics(String keyword, int page, int count, HttpCallback<T> callback) {
        // page and count are always present.
        Map<String, String> params = new HashMap<>();
        put(params, "keyword", keyword);
        put(params, "page", page);
        put(params, "count", count);
        return get("/search_topics", params, callback);
    }

    /**
     * user_id, page and type are always sent; keyword is dropped when null.
     */
    public <T> HttpRequest<T> searchUserStatuses(String keyword, long userId, int page, int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "keyword", keyword);
        put(params, "user_id", userId);
        put(params, "page", page);
        put(params, "type", type);
        return get("/search_user_statuses", params, callback);
    }

    /**
     * Two overloads share this path but name the text differently: this one sends key, the other
     * keyword.
     */
    public <T> HttpRequest<T> searchUsers(String key, int page, int count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "key", key);
        put(params, "page", page);
        put(params, "count", count);
        return get("/search_users", params, callback);
    }

    /**
     * Four int selectors, all always sent, next to the paging ints.
     */
    public <T> HttpRequest<T> searchUsers(String keyword, int page, int count, int type, int type2, int type3, int type4, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "keyword", keyword);
        put(params, "page", page);
        put(params, "count", count);
        put(params, "type", type);
        put(params, "type2", type2);
        put(params, "type3", type3);
        put(params, "type4", type4);
        return get("/search_users", params, callback);
    }

    /**
     * Sends a prepared request as it is: its address, method ("GET" puts the body's values in the
     * query, anything else posts them) and headers.
     */
    public <T> HttpRequest<T> send(String fullUrl, String method, Map<String, String> reqBody, Map<String, String> finalHeaders, HttpCallback<T> callback) {
        // equalsIgnoreCase is called on the literal, so get and GET both take this branch and a
        // null method falls through to POST; the URL, body and headers go to the client as given.
        if ("GET".equalsIgnoreCase(method)) {
            return FoundationManager.getInstance().getHttpClient().getWithHeaders(fullUrl, reqBody, finalHeaders, callback, null);
        }
        // Every other method string, including PUT or DELETE, is sent as a POST with the given
        // headers.
        return FoundationManager.getInstance().getHttpClient().postWithHeaders(fullUrl, reqBody, finalHeaders, callback, null);
    }
    public <T> HttpRequest<T> setStatusTop(int type, long statusId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        put(params, "status_id", statusId);
        return post("/set_status_top", params, callback);
    }

    /**
     * group_ids is a list joined with commas; user_id is always present.
     */
    public <T> HttpRequest<T> setUserGroups(long userId, List<?> groupIds, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "user_id", userId);
        put(params, "group_ids", groupIds);
        return post("/set_user_groups", params, callback);
    }

    /**
     * names and values are joined into two separate comma lists; nothing here checks that they
     * have the same length.
     */
    public <T> HttpRequest<T> setUserSettings(String[] names, String[] values, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "names", names);
        put(params, "values", values);
        return post("/set_user_settings", params, callback);
    }

    /**
     * ids is an Object, so a list of ids becomes one comma value.
     */
    public <T> HttpRequest<T> sortPortfolioGroups(Object ids, int groupType, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "ids", ids);
        put(params, "group_type", groupType);
        return post("/sort_portfolio_groups", params, callback);
    }

    /**
     * The query map is spread, so the POST carries its own keys; submitJoinSplitOrder and
     * submitTradeOrder below do the same for their paths.
     */
    public <T> HttpRequest<T> submitBonusOrder(Map<String, String> query, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "query", query);
        return post("/submit_bonus_order", params, callback);
    }

    public <T> HttpRequest<T> submitJoinSplitOrder(Map<String, String> query, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "query", query);
        return post("/submit_join_split_order", params, callback);
    }

    /**
     * stockCode, quantity, price, priceType and direction are Objects, so each is left out when
     * null, unlike the primitive prices of placeOrder.
     */
    public <T> HttpRequest<T> submitOrder(String tid, String aid, Object stockCode, Object quantity, Object price, Object priceType, Object direction, String writeToken, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "tid", tid);
        put(params, "aid", aid);
        put(params, "stock_code", stockCode);
        put(params, "quantity", quantity);
        put(params, "price", price);
        put(params, "price_type", priceType);
        put(params, "direction", direction);
        put(params, "write_token", writeToken);
        return post("/submit_order", params, callback);
    }

    /**
     * An empty POST.
     */
    public <T> HttpRequest<T> submitRecommendations(HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        return post("/submit_recommendations", params, callback);
    }

    public <T> HttpRequest<T> submitTradeOrder(Map<String, String> query, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "query", query);
        return post("/submit_trade_order", params, callback);
    }

    /**
     * request_body is a String sent as one parameter value, not as the request's body.
     */
    public <T> HttpRequest<T> subscribeNewStocks(String tid, String aid, Object writeToken, String requestBody, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "tid", tid);
        put(params, "aid", aid);
        put(params, "write_token", writeToken);
        put(params, "request_body", requestBody);
        return post("/subscribe_new_stocks", params, callback);
    }

    public <T> HttpRequest<T> unfavoriteStatus(long statusId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "status_id", statusId);
        return post("/unfavorite_status", params, callback);
    }

    /**
     * unfollow posts user_id, the mirror of follow.
     */
    public <T> HttpRequest<T> unfollow(long userId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "user_id", userId);
        return post("/unfollow", params, callback);
    }

    /**
     * symbol is an Object and follows put's type rules.
     */
    public <T> HttpRequest<T> unfollowCube(Object symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return post("/unfollow_cube", params, callback);
    }

    public <T> HttpRequest<T> unfollowStock(String stockSymbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "stock_symbol", stockSymbol);
        return post("/unfollow_stock", params, callback);
    }

    public <T> HttpRequest<T> unfollowStockSymbol(String symbol, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return post("/unfollow_stock_symbol", params, callback);
    }

    /**
     * author_id is always present; the answer type is set before sending, as in followUser.
     */
    public <T> HttpRequest<T> unfollowUser(long authorId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "author_id", authorId);
        // A callback made without its type argument gets the plain result.
        callback.setAnswerType(com.sollenex.gear.common.bean.ApiResponse.class);
        return post("/unfollow_user", params, callback);
    }

    public <T> HttpRequest<T> unlikeComment(long commentId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "comment_id", commentId);
        return post("/unlike_comment", params, callback);
    }

    public <T> HttpRequest<T> unlikeStatus(long statusId, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "status_id", statusId);
        return post("/unlike_status", params, callback);
    }

    /**
     * list is joined with commas, e.g. a, b gives a,b.
     */
    public <T> HttpRequest<T> updateAlgorithmSettings(String type, List<?> list, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "type", type);
        put(params, "list", list);
        return post("/update_algorithm_settings", params, callback);
    }

    /**
     * type and device_model are Objects; the four strings are dropped when null.
     */
    public <T> HttpRequest<T> updateMobileClientSettings(String sessionToken, String deviceId, String versionName, String channelString, Object type, Object deviceModel, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "session_token", sessionToken);
        put(params, "device_id", deviceId);
        put(params, "version_name", versionName);
        put(params, "channel_string", channelString);
        put(params, "type", type);
        put(params, "device_model", deviceModel);
        return post("/update_mobile_client_settings", params, callback);
    }

    /**
     * id and type are always sent; new_name is dropped when null.
     */
    public <T> HttpRequest<T> updatePortfolioGroup(long id, String newName, int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "id", id);
        put(params, "new_name", newName);
        put(params, "type", type);
        return post("/update_portfolio_group", params, callback);
    }

    /**
     * setting_data is one string sent as given.
     */
    public <T> HttpRequest<T> updateSettingList(String uid, String type, String settingData, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "uid", uid);
        put(params, "type", type);
        put(params, "setting_data", settingData);
        return post("/update_setting_list", params, callback);
    }

    /**
     * Same two-array shape as setUserSettings, sent to its own path.
     */
    public <T> HttpRequest<T> updateSettings(String[] names, String[] values, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "names", names);
        put(params, "values", values);
        return post("/update_settings", params, callback);
    }

    /**
     * Takes no callback and returns nothing: the POST goes out with a LoggingCallback named after
     * this method, so a failure shows only in the log.
     */
    public void updateStockGestureSetting(String uid, String s) {
        Map<String, String> params = new HashMap<>();
        put(params, "uid", uid);
        put(params, "s", s);
        // The request handle is dropped, so the caller has no way to follow this request.
        post("/update_stock_gesture_setting", params, new LoggingCallback("updateStockGestureSetting"));
    }

    public <T> HttpRequest<T> updateStockGroups(int category, Object type, String[] groupNames, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "category", category);
        put(params, "type", type);
        put(params, "group_names", groupNames);
        return post("/update_stock_groups", params, callback);
    }

    /**
     * Fire-and-forget like updateStockGestureSetting, with its own log label.
     */
    public void updateStockIndexSetting(String uid, String s) {
        Map<String, String> params = new HashMap<>();
        put(params, "uid", uid);
        put(params, "s", s);
        post("/update_stock_index_setting", params, new LoggingCallback("updateStockIndexSetting"));
    }

    /**
     * Fire-and-forget again; only the path and log label differ from the two above.
     */
    public void updateStockLayoutSetting(String uid, String s) {
        Map<String, String> params = new HashMap<>();
        put(params, "uid", uid);
        put(params, "s", s);
        post("/update_stock_layout_setting", params, new LoggingCallback("updateStockLayoutSetting"));
    }

    /**
     * symbols is joined with commas; gid and type are always sent.
     */
    public <T> HttpRequest<T> updateStockOrder(List<String> symbols, int gid, int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbols", symbols);
        put(params, "gid", gid);
        put(params, "type", type);
        return post("/update_stock_order", params, callback);
    }

    /**
     * remark is sent as given and dropped when null.
     */
    public <T> HttpRequest<T> updateStockRemark(String symbol, String remark, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "remark", remark);
        return post("/update_stock_remark", params, callback);
    }

    /**
     * The id array is joined with commas into stock_ids.
     */
    public <T> HttpRequest<T> updateStocks(String[] stockIds, int type, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "stock_ids", stockIds);
        put(params, "type", type);
        return post("/update_stocks", params, callback);
    }

    /**
     * settings is an Object: a map is spread into its own parameters and a list would be joined.
     */
    public <T> HttpRequest<T> updateSwitchSettings(String uid, String type, Object settings, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "uid", uid);
        put(params, "type", type);
        put(params, "settings", settings);
        return post("/update_switch_settings", params, callback);
    }

    /**
     * hour_offset is an int and always sent, so -5 goes out as -5.
     */
    public <T> HttpRequest<T> updateTimezone(int hourOffset, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "hour_offset", hourOffset);
        return post("/update_timezone", params, callback);
    }

    /**
     * The image bytes become one Base64 value through put; a null image leaves it out.
     */
    public <T> HttpRequest<T> uploadPhoto(byte[] image, String fileName, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "image", image);
        put(params, "file_name", fileName);
        // The answer type is set on the callback before sending, so the answer is read as
        // PhotoUploadResult.
        callback.setAnswerType(com.sollenex.android.common.model.PhotoUploadResult.class);
        return post("/upload_photo", params, callback);
    }

    // --- the quote endpoints that the stock module asks for (StockHttpService)

    @Override
    public HttpRequest<JsonObject> fetchQuoteDetail(String symbol, Integer extend, HttpCallback<JsonObject> callback) {
        // extend is an Integer, so null leaves it out and only symbol is sent.
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "extend", extend);
        return get("/fetch_quote_detail", params, callback);
    }

    @Override
    public HttpRequest<ArrayList<QuoteSnapshot>> fetchQuoteList(String market, int extend, HttpCallback<ArrayList<QuoteSnapshot>> callback) {
        // extend is an int here and always present.
        Map<String, String> params = new HashMap<>();
        put(params, "market", market);
        put(params, "extend", extend);
        return get("/fetch_quote_list", params, callback);
    }

    @Override
    public HttpRequest<JsonObject> fetchPankou(String symbol, boolean isRealtime, HttpCallback<JsonObject> callback) {
        // is_realtime is always true or false.
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        put(params, "is_realtime", isRealtime);
        return get("/fetch_pankou", params, callback);
    }

    @Override
    public HttpRequest<JsonObject> fetchBrokers(String symbol, HttpCallback<JsonObject> callback) {
        // One symbol, dropped when null.
        Map<String, String> params = new HashMap<>();
        put(params, "symbol", symbol);
        return get("/fetch_brokers", params, callback);
    }

    @Override
    public HttpRequest<ArrayList<QuoteSnapshot>> fetchQuotesBatch(String symbols, HttpCallback<ArrayList<QuoteSnapshot>> callback) {
        Map<String, String> params = new HashMap<>();
        // The symbols string goes out unchanged under the key symbol.
        put(params, "symbol", symbols);
        return get("/fetch_quotes_batch", params, callback);
    }

    // --- community: the likes and mentions that the signed-in user received
    public <T> HttpRequest<T> getReceivedLikes(int page, int count, HttpCallback<T> callback) {
        // The token keeps ArrayList<LikeReceive>, so the answer is read as a list of received
        // likes.
        Map<String, String> params = new HashMap<>();
        put(params, "page", page);
        put(params, "count", count);
        callback.setAnswerType(new com.google.gson.reflect.TypeToken<java.util.ArrayList<com.sollenex.android.community.model.LikeReceive>>() {
        }.getType());
        return get("/get_received_likes", params, callback);
    }

    /**
     * page and count are always sent; the token reads the answer as a list of Status.
     */
    public <T> HttpRequest<T> getMentionedStatuses(int page, int count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "page", page);
        put(params, "count", count);
        callback.setAnswerType(new com.google.gson.reflect.TypeToken<java.util.ArrayList<com.sollenex.android.community.model.Status>>() {
        }.getType());
        return get("/get_mentioned_statuses", params, callback);
    }

    /** The counts of a user's unread talks, mentions, likes, follows and notices (community2). */
    public <T> HttpRequest<T> getUnreadCounts(long userId, HttpCallback<T> callback) {
        // user_id is a long and always present.
        Map<String, String> params = new HashMap<>();
        put(params, "user_id", userId);
        return get("/get_unread_counts", params, callback);
    }

    /** Checks the code sent to the account's phone before the account changes. */
    public <T> HttpRequest<T> verifyAccount(String account, String code, HttpCallback<T> callback) {
        // account and code are both optional strings sent by POST.
        Map<String, String> params = new HashMap<>();
        put(params, "account", account);
        put(params, "code", code);
        return post("/verify_account", params, callback);
    }

    // --- market: status lists by source (news, notice, report pages), cube rankings
    public <T> HttpRequest<T> getStatusList(String source, long type, long type2, int type3, long type4, int page, boolean flag, int count, HttpCallback<T> callback) {
        // The (int) casts keep only the low 32 bits: 7 stays 7, but 4294967297 becomes 1.
        return getStatusList(source, (int) type, (int) type2, type3, (int) type4, page, flag, count, callback);
    }

    /**
     * market is optional; page and count are always sent.
     */
    public <T> HttpRequest<T> getCubeTopList(String market, int page, int count, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "market", market);
        put(params, "page", page);
        put(params, "count", count);
        return get("/get_cube_top_list", params, callback);
    }

    // --- stockviews: the new-stock calendar of a market
    public <T> HttpRequest<T> getNewStockCalendar(String market, HttpCallback<T> callback) {
        Map<String, String> params = new HashMap<>();
        put(params, "market", market);
        // The token keeps ArrayList<NewStock>, so the answer is read as a list of new stocks.
        callback.setAnswerType(new com.google.gson.reflect.TypeToken<java.util.ArrayList<com.sollenex.android.stock.model.NewStock>>() {
        }.getType());
        return get("/get_new_stock_calendar", params, callback);
    }

    // --- common: the users that the user guide recommends for the stocks just imported
    public <T> HttpRequest<T> getRecommendUsersByStocks(String symbols, HttpCallback<T> callback) {
        // symbols is one ready-made string, not joined here.
        Map<String, String> params = new HashMap<>();
        put(params, "symbols", symbols);
        return get("/get_recommend_users_by_stocks", params, callback);
    }
}
