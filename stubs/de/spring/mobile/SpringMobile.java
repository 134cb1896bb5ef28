package de.spring.mobile;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the TNS/Kantar spring measurement SDK, which is not served. It sends nothing:
 * each commit is written to the Android log (tag "spring") with cn, va and its parameters.
 */
public class SpringMobile {

	private final String cn;
	private final String va;

	public SpringMobile(String cn, String va, Context context) {
		this.cn = cn;
		this.va = va;
	}

	public void commit(Map<String, Object> params) {
		Log.i("spring", "cn=" + cn + " va=" + va + " " + new TreeMap<String, Object>(params));
	}
}
