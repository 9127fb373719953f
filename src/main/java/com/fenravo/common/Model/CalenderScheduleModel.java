package com.fenravo.common.Model;

import com.fenravo.common.Model.calender.CalenderModel;

/**
 * A day of a teacher's schedule calendar.
 */
public class CalenderScheduleModel extends CalenderModel {
}
