/*
 * Plain holder for one alarm's text, scheduled start, fire time and type id.
 */
package com.pelvelix.ane.alarm;

import java.util.Date;

public class AlarmEvent {
	public static final int NO_TYPE = -10000;
	public String title;
	public String message;
	public Date timeToStart;
	public Date whenFired;
	public boolean fired;
	public int type;
}
