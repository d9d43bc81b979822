package com.sollenex.gear.common.bean;

import com.sollenex.gear.common.model.ApiResult;

/**
 * The answer of a call that returns no data, under the name the column page reads it by.
 */
public class ApiResponse extends ApiResult {
}
