// Stand-in for Play Games' players client (only named as a type).
package com.google.android.gms.games;

public class PlayersClient {
}
