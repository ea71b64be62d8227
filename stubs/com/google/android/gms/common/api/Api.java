// Stand-in for Play services' API token, such as Games.API.
package com.google.android.gms.common.api;

public final class Api {
}
