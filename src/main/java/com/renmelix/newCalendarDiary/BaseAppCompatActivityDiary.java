package com.renmelix.newCalendarDiary;

/**
 * Base of the gallery screens: the same lock, refresh and permission handling as BaseActivityDiary.
 */
public class BaseAppCompatActivityDiary extends BaseActivityDiary {
}
