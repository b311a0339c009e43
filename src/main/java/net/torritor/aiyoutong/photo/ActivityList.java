/*
 * Static, application-wide list of Activity instances, shared by any code through activityList.
 */
package net.torritor.aiyoutong.photo;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityList {

    public static List<Activity> activityList = new ArrayList<Activity>();
}
