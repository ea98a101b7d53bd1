/*
 * Holds the RestAdapter that subclasses use to create their Retrofit service proxies.
 */
package com.dratevio.jietiwuyou.HTTPHelpers.models;

import retrofit.RestAdapter;

public class BaseModel {

    protected RestAdapter mRestAdapter;

    public BaseModel(RestAdapter mRestAdapter){
        this.mRestAdapter = mRestAdapter;
    }
}
