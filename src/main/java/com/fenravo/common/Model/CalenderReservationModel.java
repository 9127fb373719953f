package com.fenravo.common.Model;

import com.fenravo.common.Model.calender.CalenderModel;

/**
 * A day of the reservations calendar.
 */
public class CalenderReservationModel extends CalenderModel {
}
