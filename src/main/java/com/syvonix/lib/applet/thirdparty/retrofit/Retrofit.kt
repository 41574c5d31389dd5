/*
 * Retrofit's call types under this package's names.
 */
package com.syvonix.lib.applet.thirdparty.retrofit

typealias Call<T> = retrofit2.Call<T>
typealias Callback<T> = retrofit2.Callback<T>
typealias Response<T> = retrofit2.Response<T>
