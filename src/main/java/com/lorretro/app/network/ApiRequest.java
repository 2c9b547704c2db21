/*
 * A callback that builds a GsonRequest from a caller-supplied parameter map.
 */
package com.lorretro.app.network;

import java.util.HashMap;

public interface ApiRequest {
	public GsonRequest Sendrequest(HashMap<String, String> map);
}
