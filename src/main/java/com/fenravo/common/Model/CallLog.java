package com.fenravo.common.Model;

import java.io.Serializable;

/**
 * The call of a Session. Serializable because Session is written with Java serialization.
 */
public class CallLog implements Serializable {
}
