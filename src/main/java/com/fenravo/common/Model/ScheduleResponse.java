package com.fenravo.common.Model;

/**
 * Body of POST get-teacher-schedule.
 */
public class ScheduleResponse extends BaseResponse {
}
