// Stand-in for the OpenTok (Vonage Video) SDK: no media, only the calls this app makes.
package com.opentok.android;

/** A participant's link to a session. */
public class Connection {
}
