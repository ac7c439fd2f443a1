/* Stand-in for Google Play Games services' entry point: the Games API and its leaderboards. */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
	public static final Api API = new Api();
	public static final Leaderboards Leaderboards = new Leaderboards();
}
